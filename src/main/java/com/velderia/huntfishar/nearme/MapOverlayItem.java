/*
 * Map overlay marker that adds a settable URI path string to the usual point, title and snippet.
 */
package com.velderia.huntfishar.nearme;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MapOverlayItem extends OverlayItem { 

	private String uriPath;
	
	public MapOverlayItem(GeoPoint point, String title, String snippet) { 
		super(point, title, snippet); 
	}
	
	public String getUriPath() {
		return uriPath;
	}
	
	public void setUriPath(String value) {
		uriPath = value;
	}
}
