/*
 * Collects a harvested turkey's sex and age for a game check record, then passes the record on to
 * the method step. onCreate reads the Gamecheck and Hunter from the intent extras and binds the
 * four radio buttons. onResume refreshes the record and checks the buttons whose flags are set.
 * The Continue button runs validate, then save, then starts GameCheckMethod carrying both objects.
 * The gamecheck field is shared state: it is refreshed on every resume and written back on every
 * successful continue.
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

public class GameCheckTurkey extends DGIFActivity {

	private Gamecheck gamecheck;
	private Hunter hunter;
	
	private RadioButton rdMale;
	private RadioButton rdFemale;
	private RadioButton rdAdult;
	private RadioButton rdJuvenile;
		
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		
		// This runs on first display and on each return to this screen, so the buttons are
		// restored from the refreshed record rather than only from the copy passed in the intent.
		DataBaseHelper.getInstance(this).refresh(gamecheck);

		// Buttons are only ever checked here, never cleared, so a flag that is false leaves its
		// button as it already was.
		if(gamecheck.isTurkeyAdult()) rdAdult.setChecked(true);
		if(gamecheck.isTurkeyFemale()) rdFemale.setChecked(true);
		if(gamecheck.isTurkeyJuvenile()) rdJuvenile.setChecked(true);
		if(gamecheck.isTurkeyMale()) rdMale.setChecked(true);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.gamecheckturkey);
		super.onCreate(savedInstanceState);

		TextView tv = (TextView)findViewById(R.id.headerName);
		tv.setText(R.string.headerGameCheckTurkey);
		
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			gamecheck = (Gamecheck) b.getSerializable(getString(R.string.PackagePrefix)+"gamecheck");
			hunter = (Hunter) b.getSerializable(getString(R.string.PackagePrefix)+"hunter");
		}
		
		rdMale = (RadioButton)findViewById(R.id.rdMale);
		rdFemale = (RadioButton)findViewById(R.id.rdFemale);
		rdAdult = (RadioButton)findViewById(R.id.rdAdult);
		rdJuvenile = (RadioButton)findViewById(R.id.rdJuvenile);

		//CONTINUE BUTTON
		Button btnContinue = (Button)findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Saving and navigating happen only when both a sex and an age are selected.
				if(validate(v)){
					save();
					Intent myIntent = new Intent(GameCheckTurkey.this, GameCheckMethod.class);
					myIntent.putExtra(getString(R.string.PackagePrefix)+"gamecheck", gamecheck);
					myIntent.putExtra(getString(R.string.PackagePrefix)+"hunter", hunter);
					startActivity(myIntent);
				}
			}
		});	
	}
	

	protected void save(){
		
		// Only checked buttons are written, and an unchecked button calls no setter.
		if(rdAdult.isChecked()) gamecheck.setTurkeyAdult();
		if(rdFemale.isChecked()) gamecheck.setTurkeyFemale();
		if(rdJuvenile.isChecked()) gamecheck.setTurkeyJuvenile();
		if(rdMale.isChecked()) gamecheck.setTurkeyMale();

		// The title is rebuilt from the description after the turkey flags are set, so it reflects
		// the new choices before the record is saved.
		gamecheck.setTitle(gamecheck.getDescription().toString());
		
		DataBaseHelper.getInstance(this).saveOrUpdate(gamecheck);
	}
	
	protected boolean validate(View v){
		boolean valid=false;
		// Sex is tested before age, so with nothing selected only the sex message appears.
		// Choosing Male alone then yields the age message.
		if(!rdMale.isChecked() && !rdFemale.isChecked()){
			error(v.getContext(),"Please select Turkey Sex");
		}else if(!rdAdult.isChecked() && !rdJuvenile.isChecked()){
			error(v.getContext(),"Please select Turkey Age");
		}else{
			valid=true;
		}
		return valid;
	}
}
