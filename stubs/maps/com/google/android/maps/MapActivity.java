/*
 * Stands in for com.google.android.maps.MapActivity of the device's Maps library (no registry
 * serves it): the Activity a MapView lives in.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
