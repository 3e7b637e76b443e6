/*
 * Stands in for com.google.android.maps.MapController of the device's Maps library (no registry
 * serves it): moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}

	/** Zooms in as far as the spans (microdegrees) still fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (MapView.pixels(latSpanE6, zoom) > mapView.getHeight()
				|| MapView.pixels(lonSpanE6, zoom) > mapView.getWidth())) {
			zoom--;
		}
		mapView.setZoomLevel(zoom);
	}
}
