/*
 * A row of the county table together with the zones that belong to it, read from and written to
 * the database through the DbObject methods.
 */
package com.velderia.huntfishar.object;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class County implements DbObject {

	private Long pk;
	private String remoteId;
	private String name;
	private Long version;
	private List<Zone> zones = new ArrayList<Zone>();

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getTable() {
		return "county";
	}

	/**
	 * pk and zones are not written; the zones exist only in memory.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("remote_id", remoteId);
		values.put("name", name);
		values.put("version", version);
		return values;
	}

	/**
	 * Zones are not read here; the list keeps whatever addZone put into it.
	 */
	public void initFromCursor(Cursor cursor) {
		pk = cursor.getLong(cursor.getColumnIndex("pk"));
		remoteId = cursor.getString(cursor.getColumnIndex("remote_id"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		int versionIndex = cursor.getColumnIndex("version");
		// A NULL version column stays null rather than becoming 0.
		version = cursor.isNull(versionIndex) ? null : Long.valueOf(cursor.getLong(versionIndex));
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	/**
	 * Adds a zone of this county; the zone keeps the county, whose pk it is saved with.
	 */
	public void addZone(Zone zone) {
		zone.setCounty(this);
		zones.add(zone);
	}

	public List<Zone> getZones() {
		return zones;
	}
}
