/*
 * Stands in for com.google.android.maps.Overlay of the device's Maps library (no registry serves
 * it): something a MapView draws above the map.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
