/*
 * Dialog that shows a submission error message with a Close button and, unless hideButtons is set,
 * Phone and Web buttons. The constructor only stores the message and the flag, and onCreate
 * inflates the layout, wires the buttons and shows the message. Phone opens the dialer with a
 * number from resources and Web opens an address from resources, both through ACTION_VIEW intents.
 * Each dismisses the dialog after launching.
 */
package com.velderia.huntfishar.hunting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velderia.huntfishar.R;

public class SubmitError extends Dialog {

	private String error;
	/**
	 * When true, the Phone and Web buttons are removed from the layout with GONE and get no
	 * listeners, leaving only Close.
	 */
	private boolean hideButtons;
	
	private TextView tvErrorMessage;
	
    public SubmitError(Context context, String error, boolean hideButtons) {
        super(context);

        this.error = error;
        this.hideButtons = hideButtons;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_submit_error);
        
        //close
        Button btnClose = (Button) findViewById(R.id.btnCancel);
        btnClose.setOnClickListener(new CloseListener());
        
        //phone
        Button btnPhone = (Button) findViewById(R.id.btnPhone);
        if(hideButtons){
        	btnPhone.setVisibility(View.GONE);
        }else{
	        btnPhone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tel: URI with ACTION_VIEW opens the dialer with the number filled in
					// rather than placing the call.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+getContext().getString(R.string.AGFCGamecheckPhone)));
                    SubmitError.this.getContext().startActivity(browserIntent);
                    dismiss();
				}
			});
        }
        
        //web
        Button btnWeb = (Button) findViewById(R.id.btnWeb);
        if(hideButtons){
        	btnWeb.setVisibility(View.GONE);
        }else{
        	btnWeb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.AGFCGamecheckUrl)));
                    SubmitError.this.getContext().startActivity(browserIntent);
					dismiss();
				}
			});
        }
        
        //message
		tvErrorMessage = (TextView)findViewById(R.id.tvErrorMsg);
		// The message is set once, when the dialog is first created, from the value given to the
		// constructor.
		tvErrorMessage.setText(error);
    }
	
	/**
	 * OnClickListener : Button Close
	 **/
	 private class CloseListener implements View.OnClickListener
	 {
	  public void onClick(View v)
	  {
	   // Closing only dismisses the dialog and takes no other action.
	   SubmitError.this.dismiss();
	  }
	 }
}
