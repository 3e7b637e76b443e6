/*
 * Stands in for com.google.android.maps.OverlayItem of the device's Maps library (no registry
 * serves it): a point with a title and a snippet.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
