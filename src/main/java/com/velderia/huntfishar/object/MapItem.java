/*
 * A place shown on the near-me map, with its coordinates and distance kept as text, that can be
 * written to and rebuilt from a Parcel.
 */
package com.velderia.huntfishar.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

public class MapItem implements Parcelable {
	private String id;
	private String name;
	private String type;
	private String lat;
	private String lon;
	private String distance;
	private String url;

	public MapItem() {
	}

	/**
	 * Fields are read in the order writeToParcel writes them, so the two methods must change
	 * together.
	 */
	private MapItem(Parcel in) {
		id = in.readString();
		name = in.readString();
		type = in.readString();
		lat = in.readString();
		lon = in.readString();
		distance = in.readString();
		url = in.readString();
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getURL() {
		return url;
	}

	/** The place's point in microdegrees. */
	public GeoPoint getGeoLocation() {
		// Degrees become microdegrees by multiplying by 1E6 and rounding, so a lat of "37.5" gives
		// 37500000. A null or non-numeric lat or lon throws.
		return new GeoPoint((int) Math.round(Double.parseDouble(lat) * 1E6), (int) Math.round(Double.parseDouble(lon) * 1E6));
	}

	public int describeContents() {
		// Returns 0 because the item holds no file descriptors.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeString(distance);
		dest.writeString(url);
	}

	/**
	 * Android finds this static field by the name CREATOR and uses it to rebuild items from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<MapItem> CREATOR = new Parcelable.Creator<MapItem>() {
		public MapItem createFromParcel(Parcel in) {
			return new MapItem(in);
		}

		public MapItem[] newArray(int size) {
			return new MapItem[size];
		}
	};
}
