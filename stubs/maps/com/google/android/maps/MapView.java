/*
 * Stands in for com.google.android.maps.MapView of the device's Maps library (no registry serves
 * it): a plain coloured view, no map tiles, that draws its overlays around a centre and a zoom level
 * (a flat projection, 256 pixels for the world's 360 degrees at zoom 0).
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 1;

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.x = getWidth() / 2 + (int) pixels(in.getLongitudeE6() - center.getLongitudeE6(), zoomLevel);
			out.y = getHeight() / 2 - (int) pixels(in.getLatitudeE6() - center.getLatitudeE6(), zoomLevel);
			return out;
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xCC, 0xDD, 0xBB));
	}

	static long pixels(long spanE6, int zoom) {
		return spanE6 * (256L << zoom) / 360000000L;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	/** This stand-in draws no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	int setZoomLevel(int zoom) {
		zoomLevel = Math.max(1, Math.min(MAX_ZOOM, zoom));
		invalidate();
		return zoomLevel;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		controller.fitPendingSpan();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}
}
