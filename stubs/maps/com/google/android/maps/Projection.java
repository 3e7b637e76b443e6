/*
 * Stands in for com.google.android.maps.Projection of the device's Maps library (no registry
 * serves it): turns points into screen pixels of its MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);
}
