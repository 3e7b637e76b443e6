/*
 * A step of the game check that records the deer's sex and, for an antlered deer, its number of
 * points on the Gamecheck record. It then passes the record and the Hunter to GameCheckMethod.
 * onResume refreshes the record from the database and checks the matching radio button, and save
 * writes the checked choice back and stores it. Picking Button Buck or Doe continues at once,
 * while Antlered only reveals the points spinner and waits for Continue.
 */
package com.velderia.huntfishar.hunting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.Hunter;

public class GameCheckDeer extends DGIFActivity {
	private Gamecheck gamecheck;
	private Hunter hunter;
	private RadioButton rdAntlered;
	private RadioButton rdButtonBuck;
	private RadioButton rdDoe;
	private Spinner spPoints;

	private final Finished finished = new Finished();
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataBaseHelper.getInstance(this).refresh (gamecheck);
		// Hidden first, so it stays hidden unless the record is antlered.
		findViewById(R.id.llPoints).setVisibility(View.GONE);
		if(gamecheck.isDeerAntlered()) {
			rdAntlered.setChecked(true);
			findViewById(R.id.llPoints).setVisibility(View.VISIBLE);
			if(gamecheck.getDeerPoints() != null) { 
				// The stored points are the spinner position saved in save, so position 3 is
				// stored as 3.0 and restored to position 3.
				spPoints.setSelection(gamecheck.getDeerPoints().intValue()); 
			}
		}
		if(gamecheck.isDeerButtonBuck()) {
			rdButtonBuck.setChecked(true);
		}
		if(gamecheck.isDeerDoe()) {
			rdDoe.setChecked(true);
		}
	}
	
	// Load view 
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.gamecheckdeer);
		super.onCreate(savedInstanceState);
		((TextView) this.findViewById(R.id.headerName)).setText(R.string.headerGameCheckDeer);

		// Unwrap the data
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			gamecheck = (Gamecheck) extras.getSerializable(getString(R.string.PackagePrefix) + "gamecheck");
			hunter = (Hunter) extras.getSerializable(getString(R.string.PackagePrefix) + "hunter");
		}		
		rdAntlered = (RadioButton) findViewById(R.id.rdAntlered);
		rdButtonBuck = (RadioButton) findViewById(R.id.rdButtonBuck);
		rdDoe = (RadioButton) findViewById(R.id.rdDoe);
		spPoints = (Spinner) findViewById(R.id.spPoints);
		rdAntlered.setOnClickListener(finished);
		rdButtonBuck.setOnClickListener(finished);
		rdDoe.setOnClickListener(finished);
		((Button) this.findViewById(R.id.btnContinue)).setOnClickListener(finished);
	}

	protected void save() {
		if(rdAntlered.isChecked()) {
			gamecheck.setDeerAntlered();
			// The points are the spinner's selected position, not the item's text, wrapped in a
			// Double.
			gamecheck.setDeerPoints(new Double(spPoints.getSelectedItemPosition()));
		}
		if(rdButtonBuck.isChecked()) {
			gamecheck.setDeerButtonBuck();
			// Button bucks and does carry no points, so any earlier antlered count is cleared.
			gamecheck.setDeerPoints(null);
		}
		if(rdDoe.isChecked()) {
			gamecheck.setDeerDoe();
			gamecheck.setDeerPoints(null);
		}
		// The title is rebuilt from the record's description after the deer fields are set.
		gamecheck.setTitle(gamecheck.getDescription().toString());
		DataBaseHelper.getInstance(this).saveOrUpdate(gamecheck);
	}
		
	protected boolean validate(View v) {
		boolean valid = true;
		if( !(rdAntlered.isChecked() || rdButtonBuck.isChecked() || rdDoe.isChecked()) ){
			valid = false;
			error(v.getContext(),"Please select Deer Sex");
		}
		return valid;
	}
	
	private class Finished implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Keeps the points row in step with the Antlered button on every click, including
			// Continue.
			if(rdAntlered.isChecked()) {
				findViewById(R.id.llPoints).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.llPoints).setVisibility(View.GONE);
			}
			// antlered needs the points chosen first, so it does not continue right away
			if(v != rdAntlered) {
				// The Continue button also reaches this call, so an antlered deer is saved with
				// whatever spinner position is selected at that moment.
				process(v);
			}
		}

		private void process(View v) {
			if(validate(v)) {
				save();
				Intent myIntent = new Intent(GameCheckDeer.this, GameCheckMethod.class);
		        myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", gamecheck);
		        myIntent.putExtra(getString(R.string.PackagePrefix) + "hunter", hunter);
		        GameCheckDeer.this.startActivity(myIntent);
			}
		}
	}
}
