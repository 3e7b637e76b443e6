/*
 * Collects the hunter's name, phone, email and date of birth, prefilled from the Hunter passed in
 * the intent extras, and passes the result on to the next game-check step. On Continue the form is
 * validated, copied into the Hunter and saved, then mirrored into the Gamecheck with the Hunter's
 * key and saved. Both objects are then handed to GameCheckCID under the same extra keys they
 * arrived with. onResume reloads both objects from the database, and an inner TextWatcher rewrites
 * the phone field as the user types.
 */
package com.velderia.huntfishar.hunting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.Hunter;

import java.sql.Date;
import java.util.Calendar;

public class GameCheckHunterProfile extends DGIFActivity {
	
    private EditText edFName;
    private EditText edLName;
    private EditText edPhone;
    private DatePicker edDOB;
    private EditText edEmail;
    private Gamecheck gamecheck;
    private Hunter hunter;
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
	protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so these are the objects read from the extras, reloaded
        // from the database each time the screen comes back to the front.
        DataBaseHelper.getInstance(this).refresh(gamecheck);
        DataBaseHelper.getInstance(this).refresh(hunter);
    }

	public void onCreate( Bundle savedInstanceState ) {
    	setContentView(R.layout.gamecheckhunterprofile);
        super.onCreate( savedInstanceState );
        
        ((TextView)findViewById(R.id.headerName)).setText(R.string.headerGameCheckHunterProfile);
		  
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			// Keys are the PackagePrefix string plus a fixed suffix; the Continue handler writes
			// the objects under the same keys for the next screen.
			gamecheck = (Gamecheck)extras.getSerializable(getString(R.string.PackagePrefix)+"gamecheck");
			hunter = (Hunter)extras.getSerializable(getString(R.string.PackagePrefix)+"hunter");
		}
		
		// With no Hunter in the extras a new one is used, so the getters below and save() always
		// have an object to work on.
		if ( hunter == null )
			hunter = new Hunter();
		
		// Rejects input containing characters other than letters, digits, apostrophes, underscores, dots and whitespace
		InputFilter nameFilter = new InputFilter() {
			// Returning "" drops the whole inserted chunk and returning null keeps it as typed:
			// "O'Neil" passes, but pasting "a-b" inserts nothing because '-' is outside the
			// allowed class.
			public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	    		for(int i=start;i<end;i++){
	    			if ( ! source.subSequence(start, end).toString().matches("^[0-9a-zA-Z'_.\\s]*$") ) {
	    				return "";
	    			}
	    		}
	    		return null;
			}
		};
		
        edFName = (EditText)findViewById(R.id.edFName);
        edFName.setFilters(new InputFilter[]{nameFilter});
        edLName = (EditText)findViewById(R.id.edLName);
        edLName.setFilters(new InputFilter[]{nameFilter});
        edPhone = (EditText)findViewById(R.id.edPhone);
    	// The watcher is attached before the setText call below, so a stored phone number is
    	// reformatted as soon as it is loaded.
    	edPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    	edDOB = (DatePicker)findViewById(R.id.edDOB);
    	edEmail = (EditText)findViewById(R.id.edEmail);

    	edFName.setText(hunter.getFirstName());
    	edLName.setText(hunter.getLastName());
    	edPhone.setText(hunter.getPhone());
    	edEmail.setText(hunter.getEmail());
    	
    	// Calendar.MONTH is zero-based, which is the month form DatePicker.updateDate expects, so
    	// no adjustment is needed.
    	if ( hunter.getDob() != null ) {
    		Calendar cal = Calendar.getInstance();
			cal.setTime(hunter.getDob());
    		edDOB.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    	} else {
    		Calendar today = Calendar.getInstance();
    		// With no stored birth date the picker opens on the same month and day fifteen years
    		// before today.
    		edDOB.updateDate(today.get(Calendar.YEAR)-15, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    	}
    	
    	Button cont = (Button)findViewById(R.id.btnContinue);
        cont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
            	// Only the first failing check is reported, and nothing is saved or opened unless
            	// all checks pass.
            	if ( validate(v) ) {
            		save();

                	Intent myIntent = new Intent(GameCheckHunterProfile.this, GameCheckCID.class);
                	myIntent.putExtra(getString(R.string.PackagePrefix)+"gamecheck", gamecheck);
            		myIntent.putExtra(getString(R.string.PackagePrefix)+"hunter", hunter);
                	startActivity(myIntent);
            	}
            }
        });

	}
	
    protected void save() {
		hunter.setFirstName(edFName.getText().toString());
		hunter.setLastName(edLName.getText().toString());
		hunter.setPhone(edPhone.getText().toString());
		hunter.setEmail(edEmail.getText().toString());
		// The picker's Calendar is turned into epoch milliseconds and then into a java.sql.Date
		// for storage.
		hunter.setDob(new java.sql.Date(getDateFromPicker(edDOB).getTime().getTime()));
		DataBaseHelper.getInstance(this).saveOrUpdate(hunter);
		
		// The Hunter is saved first, so the profile id copied here is its key as read after that
		// save.
		gamecheck.setFirstName(hunter.getFirstName());
		gamecheck.setLastName(hunter.getLastName());
		gamecheck.setPhone(hunter.getPhone());
		gamecheck.setEmail(hunter.getEmail());
		gamecheck.setProfileId(hunter.getPk());
		gamecheck.setDob(hunter.getDob());
		DataBaseHelper.getInstance(this).saveOrUpdate(gamecheck);
	}

    protected boolean validate(View v) {
    	boolean isValid = false;
    	
    	if ( edFName.getText().toString().trim().length() == 0 ) {
            error(v.getContext(), "Please enter First Name");
        } else if ( edLName.getText().toString().trim().length() == 0 ) {
            error(v.getContext(), "Please enter Last Name");
        } else {
        	String email = edEmail.getText().toString();
        	if ( email.length() > 0 && ! Patterns.EMAIL_ADDRESS.matcher(email).matches() ) {
        		error(v.getContext(), "Please enter a valid email address");
        	} else {
        		Calendar dob = getDateFromPicker(edDOB);
        		Calendar today = Calendar.getInstance();
        		// Today is cut to midnight, so any birth date on or after the start of today gives
        		// compareTo >= 0 and is rejected.
        		today.set(Calendar.HOUR_OF_DAY, 0);
        		today.set(Calendar.MINUTE, 0);
        		today.set(Calendar.SECOND, 0);
        		today.set(Calendar.MILLISECOND, 0);
        		if ( dob.compareTo(today) >= 0 ) {
        			error(v.getContext(), "Date of Birth cannot be future date." );
        		} else {
					isValid = true;
        		}
        	}
        }
    	
    	return isValid;
    }

	private class PhoneNumberFormattingTextWatcher implements TextWatcher {

        /**
         * Set while afterTextChanged rewrites the text, so the change events that rewrite itself
         * fires return early instead of formatting again.
         */
        private boolean mFormatting;
        private boolean mDeletingHyphen;
        private int mHyphenStart;
        private boolean mDeletingBackward;

        public PhoneNumberFormattingTextWatcher() {
        }

		public void beforeTextChanged(CharSequence s, int start, int count,
		        int after) {
		    if (mFormatting) { return; }
		
		    // Make sure user is deleting one char, without a selection
		    final int selStart = Selection.getSelectionStart(s);
		    final int selEnd = Selection.getSelectionEnd(s);
		    // Records a plain single-character deletion of a hyphen with no selection, so
		    // afterTextChanged can also remove the digit next to it.
		    if (s.length() > 1                              // Can delete another character
		            && count == 1                           // Deleting only one character
		            && after == 0                           // Deleting
		            && s.charAt(start) == '-'               // a hyphen
		            && selStart == selEnd) {                // no selection
		        mDeletingHyphen = true;
		        mHyphenStart = start;
		
		        // A cursor just after the hyphen means a backspace, and any other cursor position
		        // means a forward delete.
		        if (selStart == start + 1) {
		            mDeletingBackward = true;
		        } else {
		            mDeletingBackward = false;
		        }
		    } else {
		        mDeletingHyphen = false;
		    }
		}
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		public synchronized void afterTextChanged(Editable text) {
		    if (mFormatting) {
		            return;
		    }
		
		    mFormatting = true;
		
		    // Reformatting would put a deleted hyphen straight back, so the digit before it
		    // (backspace) or after it (forward delete) is removed instead. A hyphen at position 0
		    // is left alone.
		    if (mDeletingHyphen && mHyphenStart > 0) {
		        if (mDeletingBackward) {
		            if (mHyphenStart - 1 < text.length()) {
		                text.delete(mHyphenStart - 1, mHyphenStart);
		            }
		        } else if (mHyphenStart < text.length()) {
		            text.delete(mHyphenStart, mHyphenStart + 1);
		        }
		    }
		    // Only digits are kept and the layout is rebuilt: "555" stays "555", "5551" becomes
		    // "(555) 1", and "5551234567" becomes "(555) 123-4567"; digits past the sixth all
		    // follow the hyphen.
		    String s = text.toString().replaceAll("[^0-9]", "");  
		    StringBuffer buf = new StringBuffer();
		    
		    if ( s.length() <= 3 ) {
		    	buf.append(s);
		    } else {
		    	buf.append("(");
		    	buf.append(s.substring(0,3));
		    	buf.append(") ");
		    	if ( s.length() > 6 ) {
		    		buf.append(s.substring(3,6));
		    		buf.append("-");
		    		buf.append(s.substring(6));			    		
		    	} else {
		    		buf.append(s.substring(3));
		    	}
		    }
		    
		    // The whole content is replaced rather than edited in place, so the result never
		    // depends on where the user typed.
		    text.clear();
		    text.insert(0, buf);
		    
		    mFormatting = false;
		}
    }
	
}
