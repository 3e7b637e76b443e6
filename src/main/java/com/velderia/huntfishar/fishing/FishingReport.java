/*
 * Loads the fishing report list from a remote feed and opens FishingReportDetail for the tapped
 * report. ProgressTask shows a Loading dialog, then parses the feed named by the FishingReport
 * string resource and builds the adapter on a worker thread. On the main thread it either attaches
 * the adapter or hides the list and shows an error, and then closes the dialog. The data class
 * shares this activity's simple name, so it is always written with its full package name.
 */
package com.velderia.huntfishar.fishing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.adapter.FishingReportAdapter;
import com.velderia.huntfishar.data.FishingReportParser;

import java.util.List;

public class FishingReport extends DGIFActivity {

    private ListView lvFishingReport;
    private List<com.velderia.huntfishar.object.FishingReport> fishReportItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fishingreport);
        super.onCreate(savedInstanceState);
        
        ((TextView)findViewById(R.id.headerName)).setText(R.string.fishingReport);
        
        lvFishingReport = (ListView)findViewById(R.id.lvFishingReport);
        
        new ProgressTask(this).execute();
        
    	lvFishingReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			try{
    				Object objItem = parent.getItemAtPosition(position);
    				
    				Intent myIntent = new Intent(FishingReport.this, FishingReportDetail.class);
					com.velderia.huntfishar.object.FishingReport rpt = (com.velderia.huntfishar.object.FishingReport)objItem;
					// FishingReportDetail reads this back with getSerializable under the same
					// prefixed "item" key.
					myIntent.putExtra(getString(R.string.PackagePrefix) + "item", rpt);
    				FishingReport.this.startActivity(myIntent);
    			}
    			catch(Exception ex){ }
    		}
    	});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    changeOrientation(newConfig);
	}
	
	private void changeOrientation(Configuration configuration){
	}	
	
	private class ProgressTask extends AsyncTask<String, Void, Boolean> {
	    private Context context;
	    private ProgressDialog dialog;
	    private FishingReportAdapter adapter;
	    
	    public ProgressTask(DGIFActivity activity){
	      context = activity;
	      // The dialog is built with the activity as its context, so it is shown over this screen.
	      dialog = new ProgressDialog(context);
	    }

	    protected void onPreExecute() {
	      this.dialog.setMessage("Loading...");
	      this.dialog.show();
	    }

	    protected void onPostExecute(final Boolean success) {
	    	// Unlike FishingRecords, a failed load hides the list entirely instead of leaving it
	    	// empty.
	    	if (success == true) {
	    		lvFishingReport.setAdapter(adapter);
	    	}
	    	else {
	    		lvFishingReport.setVisibility(View.GONE);
	    		error(context, "No Internet connection.");
	    	}

	    	if (this.dialog.isShowing()) {
	    		this.dialog.dismiss();
	    	}
	    }

	    /**
	     * Runs off the main thread, so it touches no views. Any Throwable, including errors from
	     * parsing, is logged and becomes a false result.
	     */
	    protected Boolean doInBackground(final String... args) {
	      try
	      {          
	    	FishingReportParser parser = new FishingReportParser(getString(R.string.FishingReport));
	    	fishReportItems  = parser.parse();
	    	adapter = new FishingReportAdapter(this.context, fishReportItems);

	    	return true;
	      } 
	      catch (Throwable t)
	      {
	        Log.e("rss error", t.getMessage(), t);
	      }
	      return false;
	    }
	  }
}
