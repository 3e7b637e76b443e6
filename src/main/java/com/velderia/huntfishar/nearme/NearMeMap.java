/*
 * Shows the items sent by NearMeList as markers on a Google map and fits the view to them.
 * onCreate reads the parcelable list extra and builds one MapOverlayItem per item into an
 * ItemizedOverlay, tracking min/max latitude and longitude in microdegrees. It then zooms and
 * centres on those bounds and adds a my-location overlay on top. That overlay is enabled and added
 * in onCreate and onRestart, and disabled and removed in onStop and onBackPressed, so each restart
 * adds it back once.
 */
package com.velderia.huntfishar.nearme;

import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.velderia.huntfishar.DGIFMapActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.object.MapItem;

import java.util.ArrayList;
import java.util.List;

public class NearMeMap extends DGIFMapActivity {
		
	private MapView mapView;
	private MyLocationOverlay myLocationOverlay;
	private ItemizedOverlay itemizedOverlay;
	
	MyLocation myLocation = new MyLocation();
	
	@Override
    protected boolean isRouteDisplayed() {
            return false;
    }
	
	public void onBackPressed() {
		// Stops location updates before finishing; onStop repeats the removal, and removing an
		// overlay that is already gone leaves the list unchanged.
		myLocationOverlay.disableMyLocation();
		mapView.getOverlays().remove(myLocationOverlay);
		this.finish();
	}
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.nearmemap);
        
        TextView tvHeaderName = (TextView) findViewById(R.id.headerName);
        tvHeaderName.setText(R.string.headerNearMeMap);
        
        Button btnBack = (Button)findViewById(R.id.btnBack);
		if (btnBack != null){
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NearMeMap.this.finish();
				}
			});	
		}
        
        Bundle extras = getIntent().getExtras(); 
		// Defaults to an empty list when the intent has no extras, so the loop adds nothing and no
		// zoom happens.
		ArrayList<MapItem> mapitems = new ArrayList<MapItem>();
		if(extras !=null)
		{
			mapitems = extras.getParcelableArrayList(getString(R.string.PackagePrefix)+"mapItems");		
		}
		
        mapView = (MapView) findViewById(R.id.mvNearMeMap);
        List<Overlay> listOfOverlays = mapView.getOverlays();
        listOfOverlays.clear();
        
        // Sentinel bounds; the first item replaces both the min and the max values.
        int minLatitude = Integer.MAX_VALUE;
        int maxLatitude = Integer.MIN_VALUE;

        int minLongitude = Integer.MAX_VALUE;
        int maxLongitude = Integer.MIN_VALUE;
        
        Drawable marker=getResources().getDrawable(R.drawable.marker);
        int markerWidth = marker.getIntrinsicWidth();
        int markerHeight = marker.getIntrinsicHeight();
        marker.setBounds(0, markerHeight, markerWidth, 0);
       
        itemizedOverlay = new ItemizedOverlay(marker, mapView);
        
        // Becomes true only when there is at least one item, so an empty list adds no marker
        // overlay and leaves the map's own zoom and centre.
        Boolean addOverlay = false;
        
        for (int x = 0; x < mapitems.size(); x++)
        {
        	addOverlay = true;
        	
			GeoPoint gp = mapitems.get(x).getGeoLocation();
        
			// Coordinates are integer microdegrees; for example, 12.5 degrees becomes 12500000.
			int lat = gp.getLatitudeE6();
			int lon = gp.getLongitudeE6();
			
			String descrip = "";
			
			String uriPath = mapitems.get(x).getURL();
			MapOverlayItem overlayItem = new MapOverlayItem(gp, mapitems.get(x).getName(), descrip);
			overlayItem.setUriPath(uriPath);
			
			maxLatitude = Math.max(lat, maxLatitude);
			minLatitude = Math.min(lat, minLatitude);

			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude);
			
			itemizedOverlay.addOverlay(overlayItem);
        }
        
        //if they exist, add item to map.
        if (addOverlay) {
	        listOfOverlays.add(itemizedOverlay);
	        
	        mapView.invalidate();    
	        mapView.setBuiltInZoomControls(true);
	        
	        // With several items, the zoom covers the latitude and longitude spans between them. A
	        // single item has zero span, so a fixed zoom level of 13 is used.
	        if (mapitems.size() > 1)
	        	mapView.getController().zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
	        else
	        	mapView.getController().setZoom(13);
	       	        
	        // Centres on the midpoint of the bounds; for example, latitudes 10000000 and 20000000
	        // give 15000000. Even ±180-degree longitudes sum to about 360000000, well inside the
	        // int range.
	        mapView.getController().animateTo(new GeoPoint( (maxLatitude + minLatitude)/2, (maxLongitude + minLongitude)/2 ));
        }

        // Added after the item overlay, so the user's position is drawn above the markers.
        myLocationOverlay = new MyLocationOverlay(this, mapView);
        myLocationOverlay.enableMyLocation();
        mapView.getOverlays().add(myLocationOverlay);
	}
	
	/**
	 * Overlay that draws the compass_arrow bitmap at a fixed GeoPoint, 8 pixels above its
	 * projected screen point, decoding the bitmap on every draw.
	 */
	class Marker extends Overlay {
        GeoPoint location=null;
 
        public Marker(GeoPoint location) {
                super();
 
                this.location=location;
        }
 
        @Override
        public void draw(Canvas canvas, MapView mapView,
                                        boolean shadow) {
                super.draw(canvas, mapView, shadow);
 
                Point screenPoint = new Point();
 
                mapView.getProjection().toPixels(location, screenPoint);
 
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.compass_arrow), screenPoint.x,screenPoint.y-8, null);
        }
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop removed the overlay, so it is enabled and added back here each time the activity
		// restarts.
		myLocationOverlay.enableMyLocation();
		mapView.getOverlays().add(myLocationOverlay);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		try
		{
			// Turns off location updates while the activity is not visible and removes the overlay
			// so onRestart can add it once.
			myLocationOverlay.disableMyLocation();
			mapView.getOverlays().remove(myLocationOverlay);
		}
		catch(SQLException sqle)
		{
			throw sqle;
		} 
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	}
}
