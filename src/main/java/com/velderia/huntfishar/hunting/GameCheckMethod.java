/*
 * Asks which of four hunting methods was used for the Gamecheck passed in the extras. All four
 * radio buttons and Continue share one listener, which validates, sets the checked method, saves
 * the Gamecheck and opens GameCheckCounty with both objects. onResume reloads the Gamecheck and
 * checks the button for the method already stored, so returning to this screen shows the earlier
 * choice.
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

public class GameCheckMethod extends DGIFActivity {
    private RadioButton rdArchery;
    private RadioButton rdCrossbow;
    private RadioButton rdMuzzleloader;
    private RadioButton rdModernGun;
    private Gamecheck gamecheck;
    private Hunter hunter;
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
	protected void onResume() {
        super.onResume();
        // onCreate has run by now, so gamecheck is the object from the extras, reloaded here
        // before its method flags are read.
        DataBaseHelper.getInstance(this).refresh(gamecheck);
        
        // These calls only ever check a button and never clear one, so a button can be checked by
        // the stored value or by the user.
        if ( gamecheck.isMethodArchery() ) {
        	rdArchery.setChecked(true);
        }
        if ( gamecheck.isMethodCrossbow() ) {
        	rdCrossbow.setChecked(true);
        }
        if ( gamecheck.isMethodMuzzleLoader() ) {
        	rdMuzzleloader.setChecked(true);
        }
        if ( gamecheck.isMethodModernGun() ) {
        	rdModernGun.setChecked(true);
        }
        
        
        
    }
    
	public void onCreate( Bundle savedInstanceState ) {
		setContentView(R.layout.gamecheckmethod);
        super.onCreate( savedInstanceState );
        
        ((TextView)findViewById(R.id.headerName)).setText(R.string.headerGameCheckMethod);
		  
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			gamecheck = (Gamecheck)extras.getSerializable(getString(R.string.PackagePrefix)+"gamecheck");
			hunter = (Hunter)extras.getSerializable(getString(R.string.PackagePrefix)+"hunter");
		}
		
		rdArchery = (RadioButton)findViewById(R.id.rdArchery);
		rdCrossbow = (RadioButton)findViewById(R.id.rdCrossbow);
		rdMuzzleloader = (RadioButton)findViewById(R.id.rdMuzzleloader);
		rdModernGun = (RadioButton)findViewById(R.id.rdModernGun);
		
		// Because the radio buttons share the Continue listener, tapping a method validates, saves
		// and moves to the next screen at once.
		rdArchery.setOnClickListener(finished);
		rdCrossbow.setOnClickListener(finished);
		rdMuzzleloader.setOnClickListener(finished);
		rdModernGun.setOnClickListener(finished);
		
		Button cont = (Button)findViewById(R.id.btnContinue);
        cont.setOnClickListener(finished );
 		
	}
	
    protected void save() {
		// Each setter is called only for a checked button, and none of them takes an argument; an
		// unchecked method is left as it was.
		if ( rdArchery.isChecked() ) gamecheck.setMethodArchery();
		if ( rdCrossbow.isChecked() ) gamecheck.setMethodCrossbow();
		if ( rdMuzzleloader.isChecked() ) gamecheck.setMethodMuzzleLoader();
		if ( rdModernGun.isChecked() ) gamecheck.setMethodModernGun();
		
		DataBaseHelper.getInstance(this).saveOrUpdate(gamecheck);
	}

    protected boolean validate(View v) {
    	boolean isValid = true;
    	
    	// Fails only when no method is checked, which can happen when Continue is pressed before
    	// any choice.
    	if ( ! rdArchery.isChecked() &&
    			! rdCrossbow.isChecked() &&
    			! rdMuzzleloader.isChecked() &&
    			! rdModernGun.isChecked() ) {
    		error(v.getContext(), "Please select Method");
    		isValid = false;
    	}
    	
    	return isValid;
    }
    
    /**
     * The one click handler for every control on this screen, so a tap on a button and on Continue
     * go through the same check.
     */
    private class Finished implements View.OnClickListener {

		public void onClick(View v) {
			process(v);
		}
		
		private void process(View v) {
			
        	if ( validate(v) ) {
        		save();
        		
        		Intent myIntent = new Intent(GameCheckMethod.this, GameCheckCounty.class);
            	myIntent.putExtra(getString(R.string.PackagePrefix)+"gamecheck", gamecheck);
        		myIntent.putExtra(getString(R.string.PackagePrefix)+"hunter", hunter);
            	startActivity(myIntent);
        	}
		}
    	

    }
    /**
     * Field initializers run when the activity object is built, before onCreate, so this listener
     * exists when the buttons are wired up.
     */
    private final Finished finished = new Finished();
}
