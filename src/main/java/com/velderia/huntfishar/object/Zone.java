package com.velderia.huntfishar.object;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps one row of the "zone" table to and from this object for the DbObject persistence calls.
 * initFromCursor reads pk, remote id, name and the county key from a query row. getContentValues
 * builds the values written back, taking the county key from an attached County first and from the
 * stored countyPk otherwise. setCounty therefore ties a zone to a county that has not been read
 * from the database.
 */
public class Zone implements DbObject {

	private Long pk;
	private String remoteId;
	private String name;
	private County county;
	private Long countyPk;

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getTable() {
		return "zone";
	}

	/**
	 * The county's pk is read here, as the county is saved just before its zones.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("remote_id", remoteId);
		values.put("name", name);
		// An attached County wins over countyPk from the cursor. When neither is set, a null goes
		// into county_pk.
		values.put("county_pk", county != null ? county.getPk() : countyPk);
		return values;
	}

	public void initFromCursor(Cursor cursor) {
		pk = cursor.getLong(cursor.getColumnIndex("pk"));
		remoteId = cursor.getString(cursor.getColumnIndex("remote_id"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		int countyIndex = cursor.getColumnIndex("county_pk");
		// The isNull check keeps a missing county as null, because getLong alone cannot return
		// null for an empty column.
		countyPk = cursor.isNull(countyIndex) ? null : Long.valueOf(cursor.getLong(countyIndex));
	}

	public String getRemoteId() {
		return remoteId;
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

	public void setCounty(County county) {
		this.county = county;
	}
}
