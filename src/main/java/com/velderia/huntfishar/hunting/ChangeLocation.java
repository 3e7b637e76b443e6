/*
 * Shows a dialog where the user picks a date and chooses between the current location and a typed
 * city, then hands those choices to a ReadyListener. The constructor only stores the initial
 * values, and onCreate copies them into the radio buttons, city field and date picker once the
 * views exist. The touch and click listeners keep exactly one radio button checked, and touching
 * the city field counts as choosing a city. Pressing the close button reads the widgets back,
 * calls the listener once and dismisses the dialog.
 */
package com.velderia.huntfishar.hunting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.velderia.huntfishar.R;

import java.util.Date;

public class ChangeLocation extends Dialog 
{
	private RadioButton rbCurrentLoc;//radio button for "Current Location"
	private RadioButton rbSelectCity;//radio button for "Select a City"	
	private DatePicker datePicker; 
	private EditText etCity;
	private Date inDate;
	private Boolean inIsCurrentLocation;
	private String inCityText;
    private ReadyListener readyListener;
    
    //when the EditText is touched, clear the current location radio button and set the 
    //select city radio button
    private View.OnTouchListener etCityTouchedListener = new View.OnTouchListener() 
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) 
        {
        	rbCurrentLoc.setChecked(false);
        	rbSelectCity.setChecked(true);

        	// Returning false leaves the touch unconsumed, so the EditText still takes focus and
        	// shows its cursor as usual.
        	return false;
        }
    };

	//function to handle the radio button click when the radio button is clicked
    //directly (as opposed to the EditText being clicked)
    private View.OnClickListener radio_listener = new View.OnClickListener() 
	{
	    public void onClick(View v) 
	    {                   
	        RadioButton rb = (RadioButton) v;
	        
	        // Both buttons are set on every click from one comparison, so exactly one ends up
	        // checked whichever was pressed.
	        rbCurrentLoc.setChecked(rb == rbCurrentLoc);  
	        rbSelectCity.setChecked(rb == rbSelectCity);  

	    }
    };

    //constructor
	public ChangeLocation(Context context, Date InitialDate, Boolean IsCurrentLocation, String CityText, ReadyListener readyListener) {
        super(context);
        this.readyListener = readyListener;
    	// IsCurrentLocation is unboxed in onCreate, so it has to be non-null.
    	inIsCurrentLocation = IsCurrentLocation;
    	inCityText = CityText;
    	inDate = InitialDate;
    }
	
	//generated on the create of the dialog
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.changelocation);
        
        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new CloseListener());
        
        rbCurrentLoc = (RadioButton) findViewById(R.id.rbLocOption1);
        rbSelectCity = (RadioButton)  findViewById(R.id.rbLocOption2);
        etCity = (EditText) findViewById(R.id.etChangeLocationCity);
    	
    	rbCurrentLoc.setOnClickListener(radio_listener);
    	rbSelectCity.setOnClickListener(radio_listener);
    	
        //set initial values
    	rbCurrentLoc.setChecked(inIsCurrentLocation);
    	rbSelectCity.setChecked(!inIsCurrentLocation);
    	etCity.setText(inCityText);
        
        //handle when the EditText is touched (directly)
        etCity.setOnTouchListener(etCityTouchedListener);
        
        datePicker = (DatePicker) findViewById(R.id.dpPickDate);
        
        try
        { 
        	// Date.getYear counts years from 1900, hence the added 1900. Both Date and DatePicker
        	// number months from zero, so the month passes straight through. A null InitialDate
        	// throws here and is only logged, which leaves the picker on its default date.
        	datePicker.init(inDate.getYear()+1900, inDate.getMonth(), inDate.getDate(), null);
        }
        catch(Exception e)
        	{Log.e("ERROR", "DP Error", e);}
    }
    
    //dialog close listener
    private class CloseListener implements android.view.View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			//pass the selected date and location choice back to the listener and close the dialog
			Date selectedDate = new Date(datePicker.getYear()-1900, datePicker.getMonth(), datePicker.getDayOfMonth());
			
			String location = "Current Location";
			
			// The city text is passed whichever radio button is checked, so isCurrentLoc is what
			// tells the two cases apart.
			readyListener.ready(selectedDate, location, rbCurrentLoc.isChecked(), etCity.getText().toString());
			
	        ChangeLocation.this.dismiss();
		}
	}
    
    //interface for passing values back to the caller
    public interface ReadyListener {
        public void ready(Date selectedDate, String location, Boolean isCurrentLoc, String cityName);
    }
}
