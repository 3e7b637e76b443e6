/*
 * Finds map items near the device and lists them, with a radius filter of 10, 20, 50 or all (999).
 * onCreate asks MyLocation for a fix. If that succeeds, ProgressTaskGetLocation waits up to 30
 * seconds for the locationResult callback and then loads with radius 10. If it fails, a dialog
 * offers to show all results. setRadius starts every reload, but only once gotLocationCalled is
 * true; it runs ProgressTask, which calls loadFeedData off the UI thread and then displayFeedData
 * on it. The steps share mapItems, adapter, currentLocation, selectedRadius and gotLocationCalled.
 */
package com.velderia.huntfishar.nearme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.adapter.MapItemAdapter;
import com.velderia.huntfishar.data.MapHandler;
import com.velderia.huntfishar.object.MapItem;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NearMeList extends DGIFActivity {
    private Button btnMap;
    /**
     * Filled by loadFeedData on a background thread, rebuilt into an adapter by displayFeedData
     * and sent to NearMeMap as a parcelable list extra.
     */
    ArrayList<MapItem> mapItems;
    private ListView lvNearMeItems;
    private LinearLayout nmlLLNoResults;
    private MapItemAdapter adapter;
    private Button nmlBtnMap10;
    private Button nmlBtnMap20;
    private Button nmlBtnMap50;
    private Button nmlBtnMapAll;
    /**
     * One of 10, 20, 50 or 999; 999 means the distance parameter is left out of the feed URL.
     */
    private int selectedRadius;
    private Location currentLocation;
    /**
     * Gate that setRadius checks before loading; it is set by the location callback, the
     * no-provider dialog or the end of the location wait. It is volatile because the wait loop
     * reads it from a background thread.
     */
    private volatile Boolean gotLocationCalled;
    MyLocation myLocation = new MyLocation();
    private Boolean mapsAvailable = true;
    
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.nearmelist);
        super.onCreate(savedInstanceState);
        
        TextView tvHeaderName = (TextView) findViewById(R.id.headerName);
        tvHeaderName.setText(R.string.headerNearMeList);
        lvNearMeItems = (ListView) findViewById(R.id.lvNearMeList);
        nmlLLNoResults = (LinearLayout) findViewById(R.id.nmlLLNoResults);
        btnMap = (Button)findViewById(R.id.btnMap);
        nmlBtnMap10 = (Button)findViewById(R.id.nmlBtnMap10);
        nmlBtnMap20 = (Button)findViewById(R.id.nmlBtnMap20);
        nmlBtnMap50 = (Button)findViewById(R.id.nmlBtnMap50);
        nmlBtnMapAll = (Button)findViewById(R.id.nmlBtnMapAll);
        // Radius changes when a button gains focus, not when it is clicked, so focusing one button
        // starts a reload.
        nmlBtnMap10.setOnFocusChangeListener(this.btnDistanceListener);
        nmlBtnMap20.setOnFocusChangeListener(this.btnDistanceListener);
        nmlBtnMap50.setOnFocusChangeListener(this.btnDistanceListener);
        nmlBtnMapAll.setOnFocusChangeListener(this.btnDistanceListener);
        selectedRadius = 10;
        nmlBtnMap10.setSelected(true);
        nmlBtnMap10.setFocusable(true);
        
        //the map button needs the Google Maps library
        try {
			// Throws when the Maps classes are not on the device; the catch then hides the map
			// button and clears mapsAvailable.
			Class.forName("com.google.android.maps.MapActivity");
        } catch (Exception e) {
        	btnMap.setVisibility(View.GONE);	
        	mapsAvailable = false;
        }
        
        if (mapsAvailable) {
	        btnMap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
		            	Intent myIntent = new Intent(NearMeList.this, NearMeMap.class);
		            	myIntent.putParcelableArrayListExtra(getString(R.string.PackagePrefix)+"mapItems", mapItems);
		            	startActivity(myIntent);
					}
					catch(Exception e) {
						Log.e("TEST", e.getMessage());
					}
				}
			});
			// Stays disabled until displayFeedData finds at least one item, so the map is never
			// opened with an empty or null list.
			btnMap.setEnabled(false);
        }
		
		gotLocationCalled = false;
		// A false return means no provider could be used; in that case no wait task runs and only
		// the All button stays enabled.
		boolean getLocationSuccess = myLocation.getLocation(this, locationResult);
		
		if(!getLocationSuccess) {
			nmlBtnMap10.setSelected(false);
			nmlBtnMap10.setFocusable(false);
			nmlBtnMap10.setEnabled(false);
			nmlBtnMap20.setSelected(false);
			nmlBtnMap20.setFocusable(false);
			nmlBtnMap20.setEnabled(false);
			nmlBtnMap50.setSelected(false);
			nmlBtnMap50.setFocusable(false);
			nmlBtnMap50.setEnabled(false);
			
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	//set gotLocationCalled so setRadius loads data from now on
			    	gotLocationCalled = true;
			    	
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			            //Yes button clicked
			        	setRadius(999);
			            break;
	
			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			            lvNearMeItems.setVisibility(View.GONE);
			            nmlBtnMapAll.setSelected(false);
			            nmlBtnMapAll.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								setRadius(999);
							}
						});
			            break;
			        }
	
			        dialog.dismiss();
			    }
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("No GPS or network provider. Display all results?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();			
		} else {
	        //wait for a location, then start loading data
	        new ProgressTaskGetLocation(this).execute();	
		}
    }
    
    /**
     * Runs on the ProgressTask background thread and returns true only after the download and
     * parse finish. Any exception is logged and clears adapter, which displayFeedData treats as no
     * results.
     */
    private boolean loadFeedData(){
        boolean success = false;
        
        try {
        	double latDouble;
    		double lonDouble;
            
            if (currentLocation != null) {
            	latDouble = currentLocation.getLatitude();
            	lonDouble = currentLocation.getLongitude();
            } else {
            	// Fixed coordinates used when there is no fix, for example after the 30-second
            	// wait times out or when the user chose to display all results.
            	latDouble = 34.7464;
                lonDouble = -92.2894;
            }
            
            String distance = "";
            // For example, radius 20 gives "&distance=20", while 999 leaves the string empty so
            // the feed is not filtered by distance.
            if (selectedRadius != 999)
            	distance = "&distance=" + selectedRadius;
                           
            // The result is the NearMeURL resource followed by, for example,
            // "&lat=..&lon=..&distance=20&out=xml"; the doubles print in Java's default decimal
            // form.
            URL url = new URL(getString(R.string.NearMeURL) + "&lat=" + latDouble + "&lon=" + lonDouble + distance + "&out=xml");
                        
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            
            //don't resolve external entities from the downloaded feed
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                //parser doesn't support these features
            }
            
            MapHandler myMapHandler = new MapHandler();
            xr.setContentHandler(myMapHandler);
            // try-with-resources closes the stream even when parse throws.
            try (InputStream in = url.openStream()) {
                xr.parse(new InputSource(in));
            }
            
            mapItems = (ArrayList<MapItem>)myMapHandler.getParsedData();
            
            // A non-null adapter marks success for displayFeedData; the count it reports decides
            // between the list and the no-results view.
            adapter = new MapItemAdapter(this, mapItems);
            
            success = true;
        } catch (Exception e) {
            Log.e("NEARME", "NEARME Error", e);
            adapter = null;
        }
        
        return success;
    }
    
    /**
     * Runs on the UI thread from ProgressTask.onPostExecute. Each call rewires the item click,
     * which opens NearMeDetail with the tapped item and currentLocation (null when there was no
     * fix). It then shows either the list or the no-results layout, and enables the map button
     * only when there are items.
     */
    private void displayFeedData(){
        try {
        	lvNearMeItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			try {
        				//get selected item
            			Object objItem = parent.getItemAtPosition(position);            			
            			MapItem thisItem = (MapItem)objItem;
            			
            			Intent myIntent = new Intent(NearMeList.this, NearMeDetail.class);
            			myIntent.putExtra(getString(R.string.PackagePrefix)+"mapItem", thisItem);
            			myIntent.putExtra(getString(R.string.PackagePrefix)+"location", currentLocation);
                    	startActivity(myIntent);
        			} catch (Exception e) {
        				Log.e("NEARME", "NEARME displayFeedData onClick Error", e);
        			}
        		}
       		});
        	
        	// A null adapter means loadFeedData failed, and a count of 0 means the feed returned
        	// no items; both show the same no-results view.
        	if (adapter == null || adapter.getCount() == 0) {
        		lvNearMeItems.setVisibility(View.GONE);
        		nmlLLNoResults.setVisibility(View.VISIBLE);
        		
        		if (mapsAvailable)
        			btnMap.setEnabled(false);
        	}
        	else
        	{
        		// The adapter is rebuilt from mapItems before it is attached, so the list shows
        		// the latest parse.
        		adapter = new MapItemAdapter(this, mapItems);
        		lvNearMeItems.setAdapter(adapter);
        		nmlLLNoResults.setVisibility(View.GONE);
        		lvNearMeItems.setVisibility(View.VISIBLE);
        		
        		if (mapsAvailable)
        			btnMap.setEnabled(true);
        	}
        } catch (Exception e) {
            Log.e("NEARME", "NEARME Error", e);
        }
    }
    
    /**
     * Maps the focused button's id to a radius; an id not listed keeps the default of 10.
     */
    private View.OnFocusChangeListener btnDistanceListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus){
            	int radius = 10;
            	if (v.getId() == R.id.nmlBtnMap10){
            		radius = 10;
            	} else if (v.getId() == R.id.nmlBtnMap20){
            		radius = 20;
            	} else if (v.getId() == R.id.nmlBtnMap50){
            		radius = 50;
            	} else if (v.getId() == R.id.nmlBtnMapAll){
            		radius = 999;
            	}
            	setRadius(radius);
            }
        }
    };
    
    /**
     * Before gotLocationCalled is set, this only stores the radius. The location task then calls
     * setRadius(10) when it finishes, so the first load after the wait uses 10 whichever button
     * was focused meanwhile.
     */
    private void setRadius(int radius){
    	selectedRadius = radius;
    	if (gotLocationCalled)
    		new ProgressTask(this).execute();
    }
    
    /**
     * Shows a "Loading..." dialog, loads the feed in the background, then displays the result and
     * dismisses the dialog.
     */
    private class ProgressTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog;
        
        private Context context;
        
        public ProgressTask(DGIFActivity activity){         
            this.context = activity;
            dialog = new ProgressDialog(context);
        }
        
        protected void onPreExecute() {
        	WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();

			// Moves the centred dialog 40 pixels up from centre, measured in window-layout pixels.
			WMLP.y = -40;   //y position
			
            this.dialog.setMessage("Loading...");
            this.dialog.getWindow().setGravity(Gravity.CENTER);
            this.dialog.getWindow().setAttributes(WMLP);
            this.dialog.show();
        }
        
        protected void onPostExecute(final Boolean success) {
            displayFeedData();
            
            // isShowing guards the dismiss in case the dialog is already gone.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        protected Boolean doInBackground(final String... args) {
            // The network download and parse must stay off the UI thread, which is why the load
            // runs here.
            return loadFeedData();
        }
        
    }
    
    /**
     * Shows "Retrieving Location..." while waiting for the location callback. When the wait ends,
     * with or without a fix, it starts the first feed load.
     */
    private class ProgressTaskGetLocation extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog;
        
        private Context context;
        private DGIFActivity activity;
        
        public ProgressTaskGetLocation(DGIFActivity activity){         
            this.activity = activity;
            this.context = activity;
            this.dialog = new ProgressDialog(context);
        }
        
        protected void onPreExecute() {
        	WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();

			WMLP.y = -40;   //y position
			
            this.dialog.setMessage("Retrieving Location...");
            this.dialog.getWindow().setGravity(Gravity.CENTER);
            this.dialog.getWindow().setAttributes(WMLP);
            this.dialog.show();
        }
        
        protected void onPostExecute(final Boolean success) {
        	//with or without a fix, setRadius loads data from now on
        	gotLocationCalled = true;
        	// Starts the first load through setRadius with the default radius of 10.
        	setRadius(10);
        	            
        	if (dialog.isShowing()) {
        		dialog.dismiss();
            }
        }

        /**
         * Polls once a second up to 30 times, so at most about 30 seconds. It stops early when the
         * callback sets gotLocationCalled or the thread is interrupted. It always returns true,
         * and onPostExecute ignores the value.
         */
        protected Boolean doInBackground(final String... args) {
        	this.context = this.activity;
        	final int totalProgressTime = 30;
    		int jumpTime = 0;
            
    		while (jumpTime < totalProgressTime) {
    			//if a location was already received, break out of loop
    			if (gotLocationCalled)
    				break;
    			try {
    				Thread.sleep(1000);
    				jumpTime += 1;	            			
    			} catch (InterruptedException e) {
    				break; 
    			}
    		}
        	
        	return true;
        }
        
    }
    
    /**
     * Called when MyLocation has a location; it stores the location and opens the gate so radius
     * changes trigger loads.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
	    
		@Override
		public void gotLocation(Location location) {
			//Got the location!
			gotLocationCalled=true;
			currentLocation = location;			
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	}
}
