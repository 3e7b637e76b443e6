/*
 * A step of the game check that records the harvest date and leads on to GameCheckGameType.
 * onResume loads the record and shows its stored date in the picker. Continue checks that the date
 * is not in the future, saves it as a java.sql.Date at local midnight, and starts the next screen
 * with the record and the Hunter.
 */
package com.velderia.huntfishar.hunting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.Hunter;

import java.sql.Date;
import java.util.Calendar;

public class GameCheckHarvestDate extends DGIFActivity {
	private Gamecheck gamecheck;
	private Hunter hunter;
	private DatePicker edHarvestDate;
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataBaseHelper.getInstance(this).refresh (gamecheck);
		// With no stored date, the picker keeps whatever date it starts with.
		if(gamecheck.getDate() != null){
			Calendar cal = Calendar.getInstance();
			cal.setTime(gamecheck.getDate());
			// Calendar and DatePicker both use zero-based months, so the fields pass over
			// unchanged.
			edHarvestDate.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		}
	}
	
	// Load view 
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.gamecheckharvestdate);
		super.onCreate(savedInstanceState);
		((TextView) this.findViewById(R.id.headerName)).setText(R.string.headerGameCheckHarvestDate);
		
		// Unwrap the data
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			gamecheck = (Gamecheck) extras.getSerializable(getString(R.string.PackagePrefix) + "gamecheck");
			hunter = (Hunter) extras.getSerializable(getString(R.string.PackagePrefix) + "hunter");
		}		
		edHarvestDate = (DatePicker) findViewById(R.id.edHarvestDate);
		((Button) this.findViewById(R.id.btnContinue)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validate(v)) {
					save();
					Intent myIntent = new Intent(GameCheckHarvestDate.this, GameCheckGameType.class);
			        myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", gamecheck);
			        myIntent.putExtra(getString(R.string.PackagePrefix) + "hunter", hunter);
			        GameCheckHarvestDate.this.startActivity(myIntent);
				}
			}
		});
	}

	protected void save() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, 0);
		// Zeroing the time fields makes the saved value local midnight of the picked day, so two
		// saves of the same day give equal values.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// These overwrite the day and month set above. A Calendar resolves its fields only at
		// getTime, so the final value comes from the picker's year, month and day.
		cal.set(Calendar.YEAR, edHarvestDate.getYear());
		cal.set(Calendar.MONTH, edHarvestDate.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, edHarvestDate.getDayOfMonth());
		// Stored as a java.sql.Date built from the epoch milliseconds of that midnight.
		gamecheck.setDate(new Date(cal.getTime().getTime()));
		DataBaseHelper.getInstance(this).saveOrUpdate(gamecheck);
	}

	protected boolean validate(View v) {
		boolean valid = false;
        Calendar harvestDate = this.getDateFromPicker(edHarvestDate);
		// start of tomorrow; anything from there on is a future date
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		today.add(Calendar.DAY_OF_MONTH, 1);
		// Picking today gives a time before tomorrow's midnight and passes. Picking tomorrow
		// equals or passes that bound and is rejected.
		if(harvestDate.compareTo(today) >= 0) {
			error(
				v.getContext()
				, "Date of Harvest cannot be future date."
			);
		} else {
			valid = true;
		}
		return valid;
	}
}
