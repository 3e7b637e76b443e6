/*
 * A hunter's profile, stored as one row of the person_profile table, with name, phone, email and
 * date of birth. getContentValues and initFromCursor map these fields to columns, and
 * getDescription gives the text shown for the hunter.
 */
package com.velderia.huntfishar.object;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

public class Hunter implements DbObject, Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private String firstName;
	private String lastName;
	private String phone;
	private String email;
	private Date dob;

	public Hunter() {
	}

	/**
	 * Fills the hunter from the cursor's current row.
	 */
	public Hunter(Cursor cursor) {
		initFromCursor(cursor);
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	/**
	 * Gamecheck has columns with the same names for these personal fields in its own table.
	 */
	public String getTable() {
		return "person_profile";
	}

	/**
	 * pk is left out of the values; dob is written as milliseconds since the epoch, or as null.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("first_name", firstName);
		values.put("last_name", lastName);
		values.put("phone", phone);
		values.put("email", email);
		values.put("dob", dob == null ? null : Long.valueOf(dob.getTime()));
		return values;
	}

	public void initFromCursor(Cursor cursor) {
		pk = cursor.getLong(cursor.getColumnIndex("pk"));
		firstName = cursor.getString(cursor.getColumnIndex("first_name"));
		lastName = cursor.getString(cursor.getColumnIndex("last_name"));
		phone = cursor.getString(cursor.getColumnIndex("phone"));
		email = cursor.getString(cursor.getColumnIndex("email"));
		int dobIndex = cursor.getColumnIndex("dob");
		// A NULL dob stays null instead of becoming the start of the epoch.
		dob = cursor.isNull(dobIndex) ? null : new Date(cursor.getLong(dobIndex));
	}

	/**
	 * The text of the hunter list: first and last name.
	 */
	public String getDescription() {
		StringBuffer buf = new StringBuffer();
		if (firstName != null) {
			buf.append(firstName);
		}
		if (lastName != null) {
			// The space goes in only between two names. First "Ann" and last "Lee" give "Ann Lee",
			// a last name alone gives "Lee", and no names give an empty string.
			if (buf.length() > 0) {
				buf.append(" ");
			}
			buf.append(lastName);
		}
		return buf.toString();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getDob() {
		return dob;
	}

	public void setDob(Date dob) {
		this.dob = dob;
	}
}
