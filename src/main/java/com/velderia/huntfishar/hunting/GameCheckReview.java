/*
 * Shows one stored game check for review and lets the user delete it, send it back for editing,
 * leave for the main screen, or submit it to the server. onCreate reads the Gamecheck and Hunter
 * from the launching intent's extras, binds the views and wires the buttons. onResume reloads the
 * check from the local database, then refresh() fills the fields and shows or hides the action
 * buttons depending on whether a confirmation number exists. Submit runs ProgressTask, which posts
 * the check with its zone off the UI thread and then either stores the returned confirmation
 * number or shows the server's errors. An invalid-county error instead starts
 * ReloadCountiesZonesTask, which reloads the county and zone lists and sends the user back to
 * county selection.
 */
package com.velderia.huntfishar.hunting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.Main;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.data.GamecheckSubmit;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.Hunter;
import com.velderia.huntfishar.object.Zone;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCheckReview extends DGIFActivity {
	private Button btnQuit;
	private Button btnBack;
	private Button btnDelete;
	private Button btnEdit;
	private Button btnSubmit;
	private Gamecheck gamecheck;
	private Hunter hunter;
	
	private TextView tvCid;
	private TextView tvCounty;
	private TextView tvDescr;
	private TextView tvDob;
	private TextView tvHarvestDate;
	private TextView tvMethod;
    private TextView tvName;
    private TextView tvType;
    private TextView tvZone;
    private TextView tvStatus;
    private TextView tvConfirmationNumber;
	private TextView tvReviewVerbiage;
    
    /**
     * Cleared by the submit button before ProgressTask starts and set again at the end of its
     * onPostExecute, so taps made while a submit is running are ignored.
     */
    private boolean allowSubmit = true;
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
	public void onBackPressed() {
    	// Back does not pop to the previous screen; it always goes to Main, clearing any
    	// activities above it.
    	Intent myIntent = new Intent(GameCheckReview.this,Main.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
    
    protected void onResume() {
    	super.onResume();
    	// Reloads the check's stored fields before drawing, so changes saved by other screens
    	// appear here; gamecheck must already have been set by onCreate.
    	DataBaseHelper.getInstance(this).refresh(gamecheck);
        refresh();
    }
    
    private void refresh() {
    	tvCid.setText(gamecheck.getCidNum());
    	tvCounty.setText(gamecheck.getCountyName());
    	tvDescr.setText(gamecheck.getSubDescription());
    	tvDob.setText(DateFormat.format("MM/dd/yyyy", gamecheck.getDob()));
    	tvHarvestDate.setText(DateFormat.format("MM/dd/yyyy", gamecheck.getDate()));
    	tvMethod.setText(gamecheck.getMethod());
    	tvName.setText(gamecheck.getFirstName() + " " + gamecheck.getLastName());
    	tvType.setText(gamecheck.getType());
    	tvZone.setText(gamecheck.getZoneName());
    	 // A non-empty confirmation number, even "N/A", marks the check as submitted. The screen
    	 // then becomes read-only, with submit, edit and delete hidden.
    	 if(gamecheck.getConfirmationNumber() != null && gamecheck.getConfirmationNumber().length() != 0){
      	   tvStatus.setText("COMPLETE");
      	   tvStatus.setTextColor(Color.GREEN);
      	   btnSubmit.setVisibility(View.GONE);
      	   btnEdit.setVisibility(View.GONE);
      	   btnDelete.setVisibility(View.GONE);
      	   // Back stays visible only when the intent carries a wentFromTrophy extra. This needs
      	   // the launching intent to have extras.
      	   if(getIntent().getExtras().getSerializable(getString(R.string.PackagePrefix) + "wentFromTrophy") == null){
      		 btnBack.setVisibility(View.GONE);
      	   }
      	   tvReviewVerbiage.setVisibility(View.GONE);
      	   tvConfirmationNumber.setText(gamecheck.getConfirmationNumber());
      	   ((LinearLayout)findViewById(R.id.confirmationNumberLayout)).setVisibility(View.VISIBLE);
         }else{
      	   tvStatus.setText("INCOMPLETE");
      	   tvStatus.setTextColor(Color.RED);
      	   btnSubmit.setVisibility(View.VISIBLE);
      	   btnEdit.setVisibility(View.VISIBLE);
      	   btnDelete.setVisibility(View.VISIBLE);
      	 tvReviewVerbiage.setVisibility(View.VISIBLE);
         }
    }
	
	public void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.gamecheckreview);
	    super.onCreate(savedInstanceState);
	    
	    
	    // Both objects arrive serialized under package-prefixed keys. The gamecheck extra must be
	    // present, because the code below and refresh() dereference it without a null check.
	    Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gamecheck = (Gamecheck)extras.getSerializable(getString(R.string.PackagePrefix) + "gamecheck");
            hunter = (Hunter) extras.getSerializable(getString(R.string.PackagePrefix) + "hunter");
        }
	    
        btnDelete = (Button)findViewById(R.id.btnDelete);
        btnEdit = (Button)findViewById(R.id.btnEdit);
        btnQuit = (Button)findViewById(R.id.btnQuit);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        btnBack = (Button)findViewById(R.id.btnBack);
        ((TextView)findViewById(R.id.headerName)).setText(R.string.headerGameCheckReview);
        
        tvCid = (TextView)findViewById(R.id.tvCid);
        tvCounty = (TextView)findViewById(R.id.tvCounty);
        tvDescr = (TextView)findViewById(R.id.tvDescr);
        tvDob = (TextView)findViewById(R.id.tvDob);
        tvHarvestDate = (TextView)findViewById(R.id.tvHarvestDate);
        tvMethod = (TextView)findViewById(R.id.tvMethod);
        tvName = (TextView)findViewById(R.id.tvName);
        tvType = (TextView)findViewById(R.id.tvType);
        tvZone = (TextView)findViewById(R.id.tvZone);
        tvStatus = (TextView)findViewById(R.id.tvStatus);
        tvConfirmationNumber = (TextView)findViewById(R.id.tvConfirmationNumber);
	    tvReviewVerbiage = (TextView) findViewById(R.id.tvReviewVerbiage);
        String confNum = gamecheck.getConfirmationNumber();
        // The confirmation row is shown only for a non-empty number other than "N/A", compared
        // case-insensitively. refresh(), called from onResume, sets this row again afterwards.
        if(confNum != null && confNum.length() > 0 && !"N/A".equalsIgnoreCase(confNum)) {
            tvConfirmationNumber.setText(confNum);
            ((LinearLayout)findViewById(R.id.confirmationNumberLayout)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout)findViewById(R.id.confirmationNumberLayout)).setVisibility(View.GONE);
        }
        btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				try{
					// Yes deletes the check from the database and returns to GameCheckStart with
					// FLAG_ACTIVITY_CLEAR_TOP. No just closes the dialog.
					new AlertDialog.Builder(arg0.getContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Delete Gamecheck").setMessage("Do you really want to delete this check?").setPositiveButton("Yes", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							DataBaseHelper.getInstance(GameCheckReview.this).delete(gamecheck);
	
							Intent myIntent = new Intent(GameCheckReview.this,GameCheckStart.class);
							myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(myIntent);
						
						}
					}).setNegativeButton("No", null).show();
				}catch(Exception ex){
					Log.e("TEST", ex.getMessage());
				}
			}
        });
        
        btnQuit.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		Intent myIntent = new Intent(GameCheckReview.this,Main.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
        	}
        });
        
        btnEdit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Editing restarts the flow at hunter selection and carries the current check
				// along.
				Intent myIntent = new Intent(GameCheckReview.this,GameCheckSelectHunter.class);
            	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", gamecheck);
				startActivity(myIntent);
			
			}
        	
        });
        
        btnSubmit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// guard against submitting the same check twice while a submit is running
				synchronized (GameCheckReview.this) {
					if(allowSubmit) {
						allowSubmit = false;
						new ProgressTask(GameCheckReview.this).execute();
					}
				}
			}
        	
        });
	}

	/**
	 * Submits the check off the UI thread behind a progress dialog. doInBackground returns the
	 * confirmation number, or null after filling errors, and onPostExecute branches on whether
	 * errors is set.
	 */
	private class ProgressTask extends AsyncTask<String, Void, String> {
	    private ProgressDialog dialog;
	    /**
	     * Set only by doInBackground when submission fails, so null means success. It is read in
	     * onPostExecute, which runs after the background step has finished.
	     */
	    String[] errors = null;
	    private Context context;
	 
	    public ProgressTask(DGIFActivity activity) {
	        context = activity;
	        dialog = new ProgressDialog(context);
	    }
	 
	    protected void onPreExecute() {
	    	super.onPreExecute();
            this.dialog.setMessage("Submitting Game Check...");
            this.dialog.show();
	    }

	    @Override
	    protected void onPostExecute(final String confirmationNumber) {
	        if (this.dialog.isShowing()) {
	            this.dialog.dismiss();
	        }
	        
	        if(errors != null) {
	        	boolean invalidCounty = false;
	        	boolean notSeason = false;
	        	StringBuffer buf = new StringBuffer();
	        	// Matching is case-insensitive. A "may not be checked at this time" line marks the
	        	// out-of-season case for SubmitError, and "invalid county" lines are left out of
	        	// the text. For example, errors {"Invalid county", "Bad zone"} sets invalidCounty
	        	// and makes buf "Bad zone\n".
	        	for(int i=0; i<errors.length; i++) {
	        		if(errors[i].toLowerCase().contains("may not be checked at this time")) {
	        			notSeason = true;
	        		}
	        		if(errors[i].toLowerCase().contains("invalid county")) {
	        			invalidCounty = true;
	        		} else {
	        			buf.append(errors[i]);
	        			buf.append("\n");
	        		}
	        	}
	        	// Any invalid-county line takes precedence: the other collected messages are not
	        	// shown, and the county and zone lists are reloaded instead.
	        	if(invalidCounty) {
	        		new ReloadCountiesZonesTask(GameCheckReview.this).execute();
	        	} else {
                    SubmitError dialog = new SubmitError(GameCheckReview.this, buf.toString(), notSeason);
                    dialog.setTitle("Error");
	                dialog.show();
	        	}
	        } else {
	        	// Storing and saving the number is what makes refresh() switch the screen to its
	        	// completed state when the user taps OK.
	        	gamecheck.setConfirmationNumber(confirmationNumber);
	        	DataBaseHelper.getInstance(GameCheckReview.this).saveOrUpdate(gamecheck);
	        	new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setTitle("Success").setMessage("You have successfully submitted this game check. Your confirmation number is " + confirmationNumber + ". Please write it on your confirmation tag.").setNeutralButton("OK", new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						refresh();
						dialog.dismiss();
					}}).show();
	        	// This runs as soon as the dialog is shown, without waiting for OK.
	        	refreshPendingGameCheckNotication();
	        }
	        // Reset on every path, including the reload path, where ReloadCountiesZonesTask may
	        // still be running.
	        allowSubmit = true;
	    }

	    @Override
	    protected String doInBackground(final String... args) {
	        GamecheckSubmit submit = new GamecheckSubmit(getString(R.string.GamecheckSubmitUrl));
	        // The zone is built from its primary key and loaded from the database, because
	        // submit.send takes the full zone together with the check.
	        Zone zone = new Zone();
	        zone.setPk(gamecheck.getZoneId());
	        DataBaseHelper.getInstance(GameCheckReview.this).refresh(zone);
	        String confirmation = null;
	        try {
	        	JSONObject result = submit.send(gamecheck, zone);
	        	confirmation = result.getString("confirmationNumber");
	        	// An empty confirmationNumber counts as a rejection. confirmationError then holds
	        	// the messages separated by "|", so "A|B" becomes {"A", "B"}.
	        	if(confirmation == null || confirmation.length()<=0) {
	        		errors = result.getString("confirmationError").split("\\|");
	        		confirmation = null;
	        	}
	        } catch (IOException e) {
	        	errors = new String[] {"Error communicating with server. Please check your Internet connection and/or try later."};
	        	confirmation = null;
	        } catch (JSONException e) {
	        	errors = new String[] {"Error communicating with server. Please check your Internet connection and/or try later."};
	        	confirmation = null;
			}
	        return confirmation;
	 	}
	}
	
	/**
	 * Refreshes the local county and zone tables from the server after the server rejects the
	 * check's county. doInBackground returns true on failure.
	 */
	private class ReloadCountiesZonesTask extends AsyncTask<String, Void, Boolean> {
	    private ProgressDialog dialog;
	    private Context context;
	 
	    public ReloadCountiesZonesTask(DGIFActivity activity) {
	        context = activity;
	        dialog = new ProgressDialog(context);
	    }
	 
	    protected void onPreExecute() {
	    	super.onPreExecute();
            this.dialog.setMessage("Loading Zones...");
            this.dialog.show();
	    }

	    @Override
	    protected void onPostExecute(final Boolean error) {
	        if (this.dialog.isShowing()) {
	            this.dialog.dismiss();
	        }
	        
	        // On failure the user sees the generic connection error and stays here. On success
	        // they must choose the county and zone again.
	        if(error) {
        		SubmitError dialog = new SubmitError(GameCheckReview.this, "Error communicating with server. Please check your Internet connection and/or try later.", false);
	            dialog.setTitle("Error");
                dialog.show();
	        } else {
				new AlertDialog.Builder(GameCheckReview.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Error").setMessage("The county and zone you selected are based on an outdated list. A new list of hunting zones has been loaded. Please edit your game check to select the appropriate county and zone.").setNeutralButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
		                // Returns to county selection with both the check and the hunter, and
		                // FLAG_ACTIVITY_CLEAR_TOP removes activities above it if it is already on
		                // the stack.
		                Intent myIntent = new Intent(GameCheckReview.this,GameCheckCounty.class);
		                myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", gamecheck);
		                myIntent.putExtra(getString(R.string.PackagePrefix) + "hunter", hunter);
		                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                startActivity(myIntent);
					}}).show();
	        }
	    }

		@Override
		protected Boolean doInBackground(String... params) {
			// Only a JSONException is caught and reported as failure. Any other exception from
			// reloadCountiesZones propagates.
			try {
				DataBaseHelper.getInstance(GameCheckReview.this).reloadCountiesZones(getString(R.string.CountiesZonesUpdateUrl));
			} catch (JSONException e) {
				return true;
			}
			return false;
		}
	}
}
