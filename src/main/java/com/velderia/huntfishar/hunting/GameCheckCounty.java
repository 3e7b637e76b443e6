/*
 * One step of the game check form: it lists the counties as radio buttons and stores the chosen
 * county on the Gamecheck record. The record arrives with the Hunter in the intent extras, and
 * both are passed on to GameCheckZone. Each time the screen resumes, it reloads the record from
 * the database and rebuilds the list in a background task. That task reads local County rows and
 * falls back to a server reload when none are stored. The single Finished instance both records a
 * checked county and, on a click or the Continue button, validates, saves and moves on.
 */
package com.velderia.huntfishar.hunting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.object.County;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.Hunter;

import java.util.ArrayList;
import java.util.List;

public class GameCheckCounty extends DGIFActivity {
	private Gamecheck gamecheck;
	private Hunter hunter;
	private List<County> counties = new ArrayList<County>();
	private RadioGroup rgCounty;
	/**
	 * One shared listener, so the same object can be detached and reattached around each rebuild
	 * of the list.
	 */
	private final Finished finished = new Finished();

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataBaseHelper.getInstance(this).refresh (gamecheck);
		// Detached while the list is rebuilt, because checking the stored county in onPostExecute
		// would otherwise fire onCheckedChanged and clear the saved zone.
		rgCounty.setOnCheckedChangeListener(null);
		new ProgressTask(this).execute();
	}
	
	// Load view 
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.gamecheckcounty);
		super.onCreate(savedInstanceState);
		((TextView) this.findViewById(R.id.headerName)).setText(R.string.headerGameCheckCounty);
		
		// Unwrap the data
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			gamecheck = (Gamecheck) extras.getSerializable(getString(R.string.PackagePrefix) + "gamecheck");
			hunter = (Hunter) extras.getSerializable(getString(R.string.PackagePrefix) + "hunter");
		}		
		rgCounty = (RadioGroup) findViewById(R.id.rgCounty);
		((Button) this.findViewById(R.id.btnContinue)).setOnClickListener(finished);
	}

	protected void save() {
		DataBaseHelper.getInstance(this).saveOrUpdate(gamecheck);
	}
		
	protected boolean validate(View v) {
		boolean valid = true;
		// A null id and a zero or negative id both count as no county selected.
		if(!( gamecheck.getCountyId() != null && gamecheck.getCountyId() > 0)) {
			valid = false;
			error(
				v.getContext()
				, "Please select county where the harvest took place."
			);
		}
		return valid;
	}
	
	private class Finished implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

		@Override
		public void onClick(View v) {
			process(v);
		}

		private void process(View v) {
			if(validate(v)) {
				save();
				Intent myIntent = new Intent(GameCheckCounty.this, GameCheckZone.class);
		        myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", gamecheck);
		        myIntent.putExtra(getString(R.string.PackagePrefix) + "hunter", hunter);
		        GameCheckCounty.this.startActivity(myIntent);
			}
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton selected = (RadioButton) GameCheckCounty.this.findViewById(group.getCheckedRadioButtonId());
			// The tag holds the county's primary key, set when the button was inflated, so this
			// cast relies on getPk returning a Long.
			gamecheck.setCountyId((Long) selected.getTag());
			gamecheck.setCountyName(String.valueOf(selected.getText()));
			// A new county clears the zone, so the zone has to be chosen again on the next screen.
			gamecheck.setZoneId(null);
		}
	}

	private class ProgressTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog dialog;
		private Context context;
		public ProgressTask(DGIFActivity activity) {
			context = activity;
			dialog = new ProgressDialog(context);   
		}
		@Override
		protected void onProgressUpdate(Void... values) {
	        dialog.setMessage("Loading...");
	        dialog.show();
		}
		@Override
		protected void onPostExecute(Boolean valid) {
	        // The dialog is only shown when the server reload ran, so it may not be showing here.
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
			rgCounty.removeAllViews();
			// The Boolean from doInBackground is not looked at. An empty list, whether the load
			// threw or nothing came back, is what shows the error.
			if(counties.isEmpty()){
				error(context,"Could not load Counties. Please verify if you have Internet connectivity.");
			} else {
				for(County c : counties) {
					RadioButton rd = (RadioButton)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gamecheckcountyitem, null);
					rd.setText(c.getName());
					rd.setTag(c.getPk());
					rgCounty.addView(rd);
					// Checking the stored county happens while no checked-change listener is
					// attached, so it does not reset the zone.
					if(c.getPk().equals(gamecheck.getCountyId())) {
						rd.setChecked(true);
					}
					// Clicking a button both checks it, which updates the record through
					// onCheckedChanged, and runs process. The button toggles before its click
					// listener runs, so validate already sees the new county id.
					rd.setOnClickListener(finished);
				}
			}
			rgCounty.setOnCheckedChangeListener(finished);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				// counties is shared with onPostExecute, which only reads it after this method has
				// returned.
				counties.clear();
				Cursor cursor = null;
				try {
					cursor = getDb().query(new County().getTable(), null, null, null, null, null, null);
					while (cursor.moveToNext()) {
						County county = new County();
						county.initFromCursor(cursor);
						counties.add(county);
					}
				}finally{
					// Closed in finally, so the cursor is released even when reading a row throws.
					closeCursor(cursor);
				}
				// nothing stored locally yet: show progress and reload from the server
				if(counties.isEmpty()){
					// Triggers onProgressUpdate on the UI thread, which is the only place the
					// loading dialog is shown.
					publishProgress();
					counties.addAll(DataBaseHelper.getInstance(GameCheckCounty.this).reloadCountiesZones(getString(R.string.CountiesZonesUpdateUrl)));
				}
				return true;
			}catch(Throwable t){
				Log.e("rss error", t.getMessage(),t);
				return false;
			}
		}
	}
	
}
