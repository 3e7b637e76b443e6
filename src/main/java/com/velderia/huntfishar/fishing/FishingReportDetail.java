/*
 * Shows one fishing report, passed from FishingReport as a serializable extra under the
 * PackagePrefix plus "item" key. It fills in the date, lake and report text and uses the lake name
 * as the screen header.
 */
package com.velderia.huntfishar.fishing;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;

public class FishingReportDetail extends DGIFActivity {
    /**
     * Stays null when the screen is opened without extras or without that key; the views then keep
     * their layout contents.
     */
    private com.velderia.huntfishar.object.FishingReport report;
    private TextView headerName;
    private TextView tvDate;
    private TextView tvLake;
    private TextView tvDescription;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fishingreportdetail);
        super.onCreate(savedInstanceState);
        
        headerName = (TextView)findViewById(R.id.headerName);
        tvDate = (TextView)findViewById(R.id.tvDate);
        tvLake = (TextView)findViewById(R.id.tvLake);
        tvDescription = (TextView)findViewById(R.id.tvDescription);
        
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
           report = (com.velderia.huntfishar.object.FishingReport)extras.getSerializable(getString(R.string.PackagePrefix) + "item");
        }
        
        if (report!= null){
        	headerName.setText(report.getLake());
        	// Same MM/dd/yyyy pattern as FishingRecordDetail: two-digit month, two-digit day,
        	// four-digit year.
        	tvDate.setText(DateFormat.format("MM/dd/yyyy", report.getDate())); 
        	tvLake.setText(report.getLake());
        	tvDescription.setText(report.getReport());
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    changeOrientation(newConfig);
	}
	
	private void changeOrientation(Configuration configuration){
	}	
}
