/*
 * Loads the fishing records list from a remote feed and opens FishingRecordDetail for the tapped
 * record. onCreate starts ProgressTask, which shows a Loading dialog and parses the feed named by
 * the FishingRecords string on a worker thread. It builds the adapter there too. Back on the main
 * thread it attaches the adapter, reports any failure and closes the dialog. The chosen record
 * itself travels as an extra, so the detail screen needs no second fetch.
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
import com.velderia.huntfishar.adapter.FishingRecordAdapter;
import com.velderia.huntfishar.data.FishingRecordsParser;
import com.velderia.huntfishar.object.FishingRecord;

import java.util.List;

public class FishingRecords extends DGIFActivity {

    private ListView lvFishingRecords;
	private List<FishingRecord> fishRecordItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fishingrecords);
        super.onCreate(savedInstanceState);
        
        ((TextView)findViewById(R.id.headerName)).setText(R.string.headerFishingRecords);
        
        lvFishingRecords = (ListView)findViewById(R.id.lvFishingRecords);     
        
        // The click listener below is set after the task starts, but taps are only possible once
        // onPostExecute attaches the adapter.
        new ProgressTask(this).execute();
        
    	lvFishingRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			try{
    				Object objItem = parent.getItemAtPosition(position);
    				
    				Intent myIntent = new Intent(FishingRecords.this, FishingRecordDetail.class);
					FishingRecord record = (FishingRecord)objItem;
					// FishingRecordDetail reads this object back with getSerializable under the
					// same prefixed "item" key.
					myIntent.putExtra(getString(R.string.PackagePrefix) + "item", record);
    				FishingRecords.this.startActivity(myIntent);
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
	    private FishingRecordAdapter adapter;
	    
	    public ProgressTask(DGIFActivity activity){
	      context = activity;
	      dialog = new ProgressDialog(context);
	    }

	    protected void onPreExecute() {
	      this.dialog.setMessage("Loading...");
	      this.dialog.show();
	    }

	    protected void onPostExecute(final Boolean success) {
    		// Runs on the main thread. After a failed load, adapter is still null, so the list is
    		// left with no adapter before the error is shown.
    		lvFishingRecords.setAdapter(adapter);
    		if (!success) {
    			error(context, "No Internet connection.");
    		}

	    	// The isShowing check skips dismiss when the dialog is already gone.
	    	if (this.dialog.isShowing()) {
	    		this.dialog.dismiss();
	    	}
	    }

	    /**
	     * Runs off the main thread and touches no views. Any Throwable from parsing or adapter
	     * setup is logged and becomes a false result, which onPostExecute reports as no Internet
	     * connection.
	     */
	    protected Boolean doInBackground(final String... args) {
	      try
	      {          
	    	FishingRecordsParser parser = new FishingRecordsParser(getString(R.string.FishingRecords));
	    	fishRecordItems  = parser.parse();
	    	adapter = new FishingRecordAdapter(this.context, fishRecordItems);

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
