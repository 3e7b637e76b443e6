/*
 * Contract for objects stored as rows of a database table: each object reports its primary key and
 * table name, gives its column values for a write, and fills itself from a cursor row.
 */
package com.velderia.huntfishar.object;

import android.content.ContentValues;
import android.database.Cursor;

public interface DbObject {
	public Long getPk();
	
	public void setPk(Long id);
	
	public String getTable();
	
	public ContentValues getContentValues();
	
	public void initFromCursor(Cursor cursor);
}
