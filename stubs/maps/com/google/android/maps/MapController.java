/*
 * Stands in for com.google.android.maps.MapController of the device's Maps library (no registry
 * serves it): moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;
	private int latSpanE6;
	private int lonSpanE6;
	private boolean spanPending;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		spanPending = false;
		return mapView.setZoomLevel(zoomLevel);
	}

	/**
	 * Zooms in as far as the spans (microdegrees) still fit in the view; before the view has a size,
	 * keeps them until MapView.onSizeChanged fits them.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
		spanPending = mapView.getWidth() == 0 || mapView.getHeight() == 0;
		if (spanPending) {
			return;
		}
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (MapView.pixels(latSpanE6, zoom) > mapView.getHeight()
				|| MapView.pixels(lonSpanE6, zoom) > mapView.getWidth())) {
			zoom--;
		}
		mapView.setZoomLevel(zoom);
	}

	void fitPendingSpan() {
		if (spanPending) {
			zoomToSpan(latSpanE6, lonSpanE6);
		}
	}
}
