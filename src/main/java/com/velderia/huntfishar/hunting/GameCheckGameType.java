/*
 * A step of the game check where the user picks deer or turkey. The choice is saved on the
 * Gamecheck record and decides whether GameCheckDeer or GameCheckTurkey comes next. onResume
 * reloads the record and checks the stored type. A click on either radio button or on Continue
 * validates, saves and moves on.
 */
package com.velderia.huntfishar.hunting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.Hunter;

public class GameCheckGameType extends DGIFActivity {
	private Gamecheck gamecheck;
	private Hunter hunter;
	private RadioButton rdDeer;
	private RadioButton rdTurkey;

	private final Finished finished = new Finished();
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataBaseHelper.getInstance(this).refresh (gamecheck);
		// Restores the stored type on returning from a later step, so pressing Continue without a
		// new click keeps it.
		if(gamecheck.isTypeDeer()) {
			rdDeer.setChecked(true);
		}
		if(gamecheck.isTypeTurkey()) {
			rdTurkey.setChecked(true);
		}
	}
	
	// Load view 
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.gamecheckgametype);
		super.onCreate(savedInstanceState);
		((TextView) this.findViewById(R.id.headerName)).setText(R.string.headerGameCheckType);
		
		// Unwrap the data
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			gamecheck = (Gamecheck) extras.getSerializable(getString(R.string.PackagePrefix) + "gamecheck");
			hunter = (Hunter) extras.getSerializable(getString(R.string.PackagePrefix) + "hunter");
		}		
		rdDeer = (RadioButton) findViewById(R.id.rdDeer);
		rdTurkey = (RadioButton) findViewById(R.id.rdTurkey);
		rdTurkey.setOnClickListener(finished);
		rdDeer.setOnClickListener(finished);
		((Button) this.findViewById(R.id.btnContinue)).setOnClickListener(finished);
	}

	protected void save() {
		if(rdDeer.isChecked()) {
			gamecheck.setTypeDeer();
		}
		if(rdTurkey.isChecked()) {
			gamecheck.setTypeTurkey();
		}
		// The title is rebuilt from the description once the type is set.
		gamecheck.setTitle(gamecheck.getDescription().toString());
		DataBaseHelper.getInstance(this).saveOrUpdate(gamecheck);
	}
		
	protected boolean validate(View v) {
		boolean valid = true;
		if( !(rdDeer.isChecked() || rdTurkey.isChecked()) ){
			valid = false;
			error(v.getContext(),"Please select Game Type");
		}
		return valid;
	}
	
	private class Finished implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicking a game type continues immediately; there is no separate confirm step.
			process(v);
		}

		/**
		 * Synchronized on the one Finished instance that all three views share.
		 */
		private synchronized void process(View v) {
			if(validate(v)) {
				save();
				Intent myIntent;
				// Read from the record just saved rather than from the buttons; any record that is
				// not deer goes to the turkey screen.
				if(gamecheck.isTypeDeer()) {
					myIntent = new Intent(GameCheckGameType.this, GameCheckDeer.class);
				} else {
					myIntent = new Intent(GameCheckGameType.this, GameCheckTurkey.class);
				}
		        myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", gamecheck);
		        myIntent.putExtra(getString(R.string.PackagePrefix) + "hunter", hunter);
		        GameCheckGameType.this.startActivity(myIntent);
			}
		}
	}
}
