/*
 * Holds the marker items for a Google Maps MapView and redraws the map as each item is added.
 */
package com.velderia.huntfishar.nearme;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;

import java.util.ArrayList;

/** The places' markers on a NearMeMap. */
public class ItemizedOverlay extends com.google.android.maps.ItemizedOverlay<MapOverlayItem> {

	private ArrayList<MapOverlayItem> overlays = new ArrayList<MapOverlayItem>();
	private MapView mapView;

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
	}

	public void addOverlay(MapOverlayItem overlay) {
		overlays.add(overlay);
		// populate makes the base class read size and createItem again, so the new item gets
		// drawn.
		populate();
		mapView.invalidate();
	}

	@Override
	protected MapOverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
}
