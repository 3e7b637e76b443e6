/*
 * A step of the game check that records the hunter's CID number (the customer ID on the hunting
 * license) on the Gamecheck record. GameCheckHunterProfile starts it, and it is the only way on to
 * GameCheckHarvestDate. onResume reloads the record and shows a stored number. Continue checks that
 * a number was entered, saves it and starts the harvest-date step with the record and the Hunter.
 */
package com.velderia.huntfishar.hunting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.Hunter;

public class GameCheckCID extends DGIFActivity {
	private Gamecheck gamecheck;
	private Hunter hunter;
	private EditText edCID;

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataBaseHelper.getInstance(this).refresh(gamecheck);
		// With no stored number, the field keeps what it holds.
		if(gamecheck.getCidNum() != null) {
			edCID.setText(gamecheck.getCidNum());
		}
	}

	// Load view
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.gamecheckcid);
		super.onCreate(savedInstanceState);
		((TextView) this.findViewById(R.id.headerName)).setText(R.string.headerGameCheckCid);

		// Unwrap the data
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			gamecheck = (Gamecheck) extras.getSerializable(getString(R.string.PackagePrefix) + "gamecheck");
			hunter = (Hunter) extras.getSerializable(getString(R.string.PackagePrefix) + "hunter");
		}
		edCID = (EditText) findViewById(R.id.edCID);
		((Button) this.findViewById(R.id.btnContinue)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validate(v)) {
					save();
					Intent myIntent = new Intent(GameCheckCID.this, GameCheckHarvestDate.class);
					myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", gamecheck);
					myIntent.putExtra(getString(R.string.PackagePrefix) + "hunter", hunter);
					GameCheckCID.this.startActivity(myIntent);
				}
			}
		});
	}

	protected void save() {
		gamecheck.setCidNum(edCID.getText().toString().trim());
		DataBaseHelper.getInstance(this).saveOrUpdate(gamecheck);
	}

	protected boolean validate(View v) {
		boolean valid = false;
		if(edCID.getText().toString().trim().length() == 0) {
			error(v.getContext(), "Please enter CID Number");
		} else {
			valid = true;
		}
		return valid;
	}
}
