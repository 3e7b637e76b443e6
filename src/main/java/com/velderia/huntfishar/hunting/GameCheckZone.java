/*
 * Lets the user pick the county zone where a game check harvest took place, then moves to the
 * review step. onCreate takes the Gamecheck and Hunter from the intent extras. onResume refreshes
 * the record, queries the zones for its county and fills the radio group with one button per zone.
 * A single Finished instance handles the Finished button, clicks on each zone button and the
 * group's checked-change events. Checked changes copy the zone id and name into the record, and
 * clicks run validate, save and start GameCheckReview with both objects.
 */
package com.velderia.huntfishar.hunting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.Hunter;
import com.velderia.huntfishar.object.Zone;

import java.util.ArrayList;
import java.util.List;

public class GameCheckZone extends DGIFActivity {
	
	private Gamecheck gamecheck;
	private Hunter hunter;

	private RadioGroup rgZone;
	
	/**
	 * Rebuilt from the database on each resume and used only to create the zone buttons.
	 */
	private List<Zone> zones = new ArrayList<Zone>();
	
	private final Finished finished = new Finished();
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		
		DataBaseHelper.getInstance(this).refresh(gamecheck);

		// The listener is removed while the buttons are rebuilt and the saved zone is re-checked,
		// so restoring the selection does not write to the record. It is attached again once the
		// group is filled.
		rgZone.setOnCheckedChangeListener(null);
		rgZone.removeAllViews();
		
		zones.clear();
		Cursor cursor = null;
		try{
			// Selects zones in the record's county whose name does not start with the other
			// species. A deer check excludes names beginning with "Turkey", and any other type
			// excludes names beginning with "Deer".
			cursor = getDb().query(
				new Zone().getTable(), 
				null, 
				"county_pk=? AND name NOT LIKE ?||'%'",
				new String[]{
					String.valueOf(gamecheck.getCountyId()),
					(gamecheck.isTypeDeer()?"Turkey":"Deer")},
				null, null, null);
			while(cursor.moveToNext()){
				Zone z = new Zone();
				z.initFromCursor(cursor);
				zones.add(z);
			}
		}finally{
			// Runs in finally so the cursor is closed even if the query or reading a row throws.
			closeCursor(cursor);
		}
		
		if(zones.isEmpty()){
			error(this,"Could not load Zones.");
		}else{
			for(Zone z : zones){
				RadioButton rd = (RadioButton)((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gamecheckzoneitem, null);
				rd.setText(z.getName());
				// The zone's primary key is kept in the tag, and onCheckedChanged reads it back as
				// a Long.
				rd.setTag(z.getPk());
				
				rgZone.addView(rd);
				if(z.getPk().equals(gamecheck.getZoneId()))
					rd.setChecked(true);
				// Each zone button also gets the click listener. A tap first checks the zone,
				// which records it through onCheckedChanged, and then tries to continue to review.
				rd.setOnClickListener(finished);
			}
		}
		
		rgZone.setOnCheckedChangeListener(finished);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.gamecheckzone);
		super.onCreate(savedInstanceState);

		TextView tv = (TextView)findViewById(R.id.headerName);
		tv.setText(R.string.headerGameCheckZone);
		
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			gamecheck = (Gamecheck) b.getSerializable(getString(R.string.PackagePrefix)+"gamecheck");
			hunter = (Hunter) b.getSerializable(getString(R.string.PackagePrefix)+"hunter");
		}
		
		rgZone = (RadioGroup)findViewById(R.id.rgZone);

		//FINISHED BUTTON
		Button btnFinished = (Button)findViewById(R.id.btnContinue);
		btnFinished.setOnClickListener(finished);
	}
	
	
	/**
	 * Save changes
	 */
	protected void save(){
		DataBaseHelper.getInstance(this).saveOrUpdate(gamecheck);
	}
	
	/**
	 * Validate that a zone has been selected
	 */
	protected boolean validate(View v){
		boolean valid=false;
		// A missing id and an id of zero or less both count as no zone selected.
		if(gamecheck.getZoneId() == null || gamecheck.getZoneId() <= 0l){
			valid=false;
			error(v.getContext(),"Please select zone where the harvest took place.");
		}else{
			valid=true;
		}
		return valid;
	}
	
	
	
	private class Finished implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	
		@Override
		public void onClick(View v) {
			process(v);
		}

		private void process(View v){
			if(validate(v)){
				save();
				Intent myIntent = new Intent(GameCheckZone.this, GameCheckReview.class);
				myIntent.putExtra(getString(R.string.PackagePrefix)+"gamecheck", gamecheck);
				myIntent.putExtra(getString(R.string.PackagePrefix)+"hunter", hunter);
				startActivity(myIntent);
			}
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Looks up the now-checked button and copies its tagged id and its label into the
			// record. Nothing is saved until process runs.
			RadioButton selected = (RadioButton)findViewById(group.getCheckedRadioButtonId());
			gamecheck.setZoneId((Long)selected.getTag());
			gamecheck.setZoneName(String.valueOf(selected.getText()));
		}
	}
}
