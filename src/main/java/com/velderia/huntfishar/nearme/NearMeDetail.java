/*
 * Shows the details of one map item as a list, loaded from an XML feed for the item's ID and the
 * user's position, both passed in through intent extras. A background task parses the feed with
 * LocationDetailHandler into a string map and builds the adapter; afterwards, on the UI thread,
 * the list is wired up. When the Google Maps library class is present, tapping the "distance" row
 * opens NearMeMap for this item.
 */
package com.velderia.huntfishar.nearme;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.adapter.NearMeDetailAdapter;
import com.velderia.huntfishar.data.LocationDetailHandler;
import com.velderia.huntfishar.object.MapItem;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NearMeDetail extends DGIFActivity
{
	private Location currentLocation;
	private ListView lvNearMeItems;
	private MapItem mapItem;
	private NearMeDetailAdapter adapter;
	/**
	 * Checked in onCreate by loading the Maps activity class; this decides whether the adapter and
	 * the click handler offer the map view.
	 */
	private Boolean mapsAvailable = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		setContentView(R.layout.nearmedetail);
        
		super.onCreate(savedInstanceState);
		
        TextView tvHeaderName = (TextView)findViewById(R.id.headerName);
        tvHeaderName.setText(R.string.headerNearMeDetail);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Both extras use keys made from the PackagePrefix string plus a fixed suffix. Without
			// extras, mapItem stays null and the later feed load fails inside its catch.
			mapItem = (MapItem) extras.getParcelable(getString(R.string.PackagePrefix) + "mapItem");
			currentLocation = (Location) extras.getParcelable(getString(R.string.PackagePrefix) + "location");
		}
		
		lvNearMeItems = (ListView) findViewById(R.id.lvNearMeList);
		
		try {
			Class.forName("com.google.android.maps.MapActivity"); 
		} catch (Exception e) {
			mapsAvailable = false;
		}
		
		new ProgressTask(this).execute();
	}
	
	/**
	 * Runs off the UI thread. Any exception, including a null mapItem or a parse error, is logged
	 * and returns false, leaving adapter null.
	 */
	private boolean loadFeedData()
	{
		boolean success = false;
		
        try {
        	// Create a URL for the desired page
        	double lat = 34.7464;
        	double lng = -92.2894;
        	
        	if (currentLocation != null) {
        		lat = currentLocation.getLatitude();
        		lng = currentLocation.getLongitude();
        	}
        	
        	URL url = new URL(getString(R.string.NearMeDetailUrl) + "&lat=" + lat + "&lon=" + lng + "&id=" + mapItem.getID());
        	SAXParserFactory spf = SAXParserFactory.newInstance();
    		SAXParser sp = spf.newSAXParser();
    		XMLReader xr = sp.getXMLReader();
    		try {
    			// Turns off external entity resolution; a parser that lacks these features throws
    			// here and parsing continues with its defaults.
    			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		} catch (SAXException e) {
    			// parser does not support these features
    		}
    		LocationDetailHandler myMapHandler = new LocationDetailHandler();
    		xr.setContentHandler(myMapHandler);
    		// The stream is closed after parsing, even if the parse throws.
    		try (InputStream in = url.openStream()) {
    			xr.parse(new InputSource(in));
    		}
    		Map<String,String> items =  myMapHandler.getParsedData();
    		adapter = new NearMeDetailAdapter(this, items, mapsAvailable);
    		success = true;
        } catch (Exception e) {
            Log.e("NEARME", "NEARME Error", e);
        }
        return success;
    }
	
    /**
     * Called whatever the load result was, so a failed load sets a null adapter.
     */
    private void displayFeedData() {
    	try {
    		lvNearMeItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				try {
    					// List items are string keys from the parsed map, which is why the row is
    					// matched by its key.
    					String key = (String)parent.getItemAtPosition(position);
        				if (mapsAvailable && key.equalsIgnoreCase("distance")) {
        					Intent myIntent = new Intent(NearMeDetail.this, NearMeMap.class);
        					// Wraps the single item in an ArrayList because the extra must be an
        					// ArrayList of parcelables.
        					myIntent.putParcelableArrayListExtra(getString(R.string.PackagePrefix) + "mapItems", new ArrayList<MapItem>(Collections.singletonList(mapItem)));
        					startActivity(myIntent);
        				}
        			} catch(Exception e) {
        			}
    			}
      		});
    		
    		lvNearMeItems.setAdapter(adapter);
        } catch (Exception e) {
            Log.e("NEARME", "NEARME Error", e);
        }
    }
    
	private class ProgressTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog dialog;  
		private Context context;

		public ProgressTask(DGIFActivity activity) { 
			context = activity; 
			dialog = new ProgressDialog(context); 
		} 

		@Override 
		protected void onPreExecute() {
			WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
			// With CENTER gravity, this offsets the dialog by -40 pixels from the centre.
			WMLP.y=-40;
			dialog.setMessage("Loading...");
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.getWindow().setAttributes(WMLP);
			dialog.show();
		}  

		@Override
		protected void onPostExecute(final Boolean success) {
			// The list is filled before the dialog is dismissed, and the success flag is not
			// checked.
			displayFeedData();
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} 

		@Override
		protected Boolean doInBackground(final String... args) {
			return loadFeedData();
		}
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }
}
