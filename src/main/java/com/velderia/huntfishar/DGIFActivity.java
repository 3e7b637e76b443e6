/*
 * Base activity that wires up the common screen behaviour. It hooks up an optional back button
 * that finishes the activity, and a root-layout touch listener that hides the soft keyboard. It
 * highlights the bottom menu toggle for the current section and forwards menu and navigation
 * clicks to iMenu.Impl. It also shows a badge with the number of incomplete game checks.
 * Subclasses must call setContentView before super.onCreate, because onCreate looks up btnBack and
 * llMain by id, and onStart looks up the menu toggles and badge. It also offers small database,
 * cursor, error-dialog and DatePicker helpers.
 */
package com.velderia.huntfishar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velderia.huntfishar.data.DataBaseHelper;

import java.util.Calendar;

/** A base activity. */
public class DGIFActivity extends Activity implements iMenu {
	
	/**
	 * Null when the layout has no btnBack view; then no back handling is attached.
	 */
	private Button btnBack;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// set the transition anim
    	getWindow().setWindowAnimations(240);
    	
    	// find the back button and set it
		this.btnBack = (Button)findViewById(R.id.btnBack);
		
    	if(btnBack != null){
    		
    		btnBack.setOnClickListener(
    			new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				}
    		);
    	}
    	
    	// add onTouch to listen for touch events; used for
    	// dismissing the keyboard when touching anywhere
    	// on the screen
		View llMain = findViewById(R.id.llMain);
		
		if(llMain != null){
			llMain.setOnTouchListener(
				new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						//hide the keyboard when touching anything in this layout
						
						boolean retVal = false;
						
						// Returns true, consuming the touch, only when some view held focus and
						// the keyboard hide was requested; otherwise the event passes on.
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						
						if(getCurrentFocus() != null){
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
							
							retVal = true;
						}
						
						
						return retVal;
					}
				}
			);
		}
    }
	
    @Override
    public void onStart() {
    	super.onStart();
    	
    	ToggleButton home = (ToggleButton)findViewById(R.id.btnMenuHome);
    	ToggleButton hunt = (ToggleButton)findViewById(R.id.btnMenuHunt);
    	ToggleButton fish = (ToggleButton)findViewById(R.id.btnMenuFish);
    	ToggleButton trophy = (ToggleButton)findViewById(R.id.btnMenuTrophy);
    	ToggleButton nearme = (ToggleButton)findViewById(R.id.btnMenuNearMe);
    	
    	// ensure the menu button of the current section is highlighted/depressed
    	if(home != null
    			&& hunt != null
    			&& fish != null
    			&& trophy != null
    			&& nearme != null){
    		
    		if(getClass() == Main.class)
	    		home.setSelected(true);
    		
    		// Sections are matched by package suffix, so any activity in a ".hunting" package
    		// lights the Hunt toggle.
    		if( getClass().getPackage().getName().endsWith(".hunting") )
    			hunt.setSelected(true);
    		
    		if( getClass().getPackage().getName().endsWith(".fishing") )
    			fish.setSelected(true);
    		
    		if( getClass().getPackage().getName().endsWith(".trophy") )
    			trophy.setSelected(true);
    		
    		if( getClass().getPackage().getName().endsWith(".nearme") )
    			nearme.setSelected(true);
    	}
    	
    	// check to see if there are pending game checks to notify the user
    	this.refreshPendingGameCheckNotication();
    }

    /**
     * Overload, not an override: it calls Activity.onCreate directly, so it sets only the window
     * animation and skips the back-button and keyboard-dismiss wiring done by onCreate(Bundle).
     */
    public void onCreate(Bundle savedInstanceState, int transition) {
    	super.onCreate(savedInstanceState);
    	
    	// set the transition anim
    	getWindow().setWindowAnimations(transition);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		iMenu.Impl.setMenu(menu);
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        iMenu.Impl.onOptionsItemSelected(item, this);
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Public void methods taking a View, so layouts can name them as onClick handlers for the
	 * bottom menu.
	 */
	public void Home(View view) {
		iMenu.Impl.goHome(this);
	}

	public void Hunting(View view) {
		iMenu.Impl.goHunting(this);
	}

	public void Fishing(View view) {
		iMenu.Impl.goFishing(this);
	}

	public void Trophies(View view) {
		iMenu.Impl.goTrophies(this);
	}

	public void NearMe(View view) {
		iMenu.Impl.goNearMe(this);
	}
	
	/**
	 * A quick way to create and display an error dialog
	 * 
	 * @param c
	 * @param message
	 */
	protected void error(Context c, String message){
		// The dialog is built and shown at once; the single OK button only dismisses it.
		new AlertDialog.Builder(c)
    	.setIcon(android.R.drawable.ic_dialog_alert)
    	.setTitle("Error")
    	.setMessage(message)
    	.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
    	})
    	.show();
	}
	
	/**
	 * Gets a database for writing.
	 * 
	 * @return
	 */
	public SQLiteDatabase getDb(){
		// Each call asks the helper from DataBaseHelper.getInstance for a writable database;
		// callers close cursors, not the database.
		return DataBaseHelper.getInstance(this).getWritableDatabase();
	}
	
	/**
	 * Expect this to be called as the last step in a query
	 * 
	 * @param c
	 */
	public void closeCursor(Cursor c){
		if(c != null){
			// A failure while closing is logged under the tag "TEST" and swallowed, so it never
			// hides an exception already leaving a finally block.
			try{
				c.close();
			}catch(Exception e){
				Log.e("TEST", e.getMessage(), e);
			}
		}
	}
	
	public void refreshPendingGameCheckNotication(){
		
		TextView gameCheckCount = (TextView)findViewById(R.id.pendingGameCheck);
		
		// Layouts without a pendingGameCheck view skip the database query entirely.
		if(gameCheckCount != null){
			int count = getPendingGameCheckCount();
			
			// Zero hides the badge with GONE, so it takes no space; e.g. a count of 3 shows "3".
			if(count > 0){
				gameCheckCount.setText(String.valueOf(count));
				
				gameCheckCount.setVisibility(View.VISIBLE);
			}else{
				gameCheckCount.setVisibility(View.GONE);
			}
		}
	}
	
	public int getPendingGameCheckCount(){
		int count = 0;

		Cursor cur = null;

		try{
			// Counts gamecheck rows whose type is null, empty, Deer or Turkey and whose
			// confirmation_number is null or empty. count(*) always yields exactly one row, so
			// moveToFirst and getInt(0) read 0 when nothing matches.
			cur = getDb().query(
				"gamecheck",
				new String[]{ "count(*) AS count" },
				"(type is null or type in('', 'Deer', 'Turkey')) and (confirmation_number is null or length(confirmation_number)<1)",
				null, null, null, null
			);

			cur.moveToFirst();
			count = cur.getInt(0);

		}finally{

			// Runs even when the query throws; the exception still propagates to the caller after
			// the cursor is closed.
			closeCursor(cur);
		}
		
		return count;
	}
	
	/**
	 * Gets a Calendar initialized from a DatePicker.
	 * 
	 * @param datePicker
	 * @return
	 */
	protected Calendar getDateFromPicker(DatePicker datePicker){
		Calendar calendar = Calendar.getInstance();
		
		// Non-lenient, so an impossible field combination makes the calendar throw
		// IllegalArgumentException when it is next read, instead of rolling over.
		calendar.setLenient(false);

		// Clears the current date and zeroes the time of day, so the result is midnight of the
		// picked date.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		calendar.set(
			Calendar.YEAR,
			datePicker.getYear()
		);
		
		// DatePicker months are zero-based like Calendar's, so they pass through unchanged; e.g.
		// 2012, 1, 29 gives 29 February 2012 00:00.
		calendar.set(
			Calendar.MONTH,
			datePicker.getMonth()
		);
		
		calendar.set(
			Calendar.DAY_OF_MONTH,
			datePicker.getDayOfMonth()
		);
		
		return calendar;
	}
}
