/*
 * A game check record, stored as one row of the gamecheck table. It holds the hunter's details,
 * where and when the game was taken, by what method, what was taken and the confirmation number.
 * getContentValues and initFromCursor map the fields to columns, with dates stored as milliseconds
 * and nullable numbers read through getLong. Type, method, deer sex and turkey sex and age have
 * fixed-value setters tested by exact-case equality, and getDescription and getSubDescription
 * build the list text from them.
 */
package com.velderia.huntfishar.object;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

public class Gamecheck implements DbObject, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These texts are what the type, method, deer_sex, turkey_sex and turkey_age columns hold.
	 */
	private static final String TYPE_DEER = "Deer";
	private static final String TYPE_TURKEY = "Turkey";

	private static final String METHOD_ARCHERY = "Archery";
	private static final String METHOD_CROSSBOW = "Crossbow";
	private static final String METHOD_MUZZLELOADER = "Muzzleloader";
	private static final String METHOD_MODERN_GUN = "Modern Gun";

	private static final String DEER_ANTLERED = "Antlered";
	private static final String DEER_BUTTON_BUCK = "Button Buck";
	private static final String DEER_DOE = "Doe";

	private static final String TURKEY_MALE = "Male";
	private static final String TURKEY_FEMALE = "Female";
	private static final String TURKEY_ADULT = "Adult";
	private static final String TURKEY_JUVENILE = "Juvenile";

	/**
	 * Key of the row; it is set through setPk and is never among the values getContentValues
	 * writes.
	 */
	private Long pk;
	private Long profileId;
	private String firstName;
	private String lastName;
	private String phone;
	private String email;
	private Date dob;
	private String cidNum;
	private Long countyId;
	private String countyName;
	private Long zoneId;
	private String title;
	private Date date;
	private String zoneName;
	private String method;
	private String deerSex;
	private Double deerPoints;
	private String turkeySex;
	private String turkeyAge;
	private String type;
	private String confirmationNumber;
	private String extraValue1;
	private String comments;
	private byte[] imageData;

	public Gamecheck() {
	}

	public Gamecheck(Long pk) {
		this.pk = pk;
	}

	/**
	 * Builds a record straight from the cursor's current row.
	 */
	public Gamecheck(Cursor cursor) {
		initFromCursor(cursor);
	}

	/**
	 * Case is ignored here, so "deer" passes, while isTypeDeer is false for a type of "deer"
	 * because it compares exactly.
	 */
	public static boolean isGameCheckType(String type) {
		return TYPE_DEER.equalsIgnoreCase(type) || TYPE_TURKEY.equalsIgnoreCase(type);
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getTable() {
		return "gamecheck";
	}

	/**
	 * dob and date go in as milliseconds since the epoch, or as null when unset.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("profile_id", profileId);
		values.put("first_name", firstName);
		values.put("last_name", lastName);
		values.put("phone", phone);
		values.put("email", email);
		values.put("dob", dob == null ? null : Long.valueOf(dob.getTime()));
		values.put("cid_num", cidNum);
		values.put("county_id", countyId);
		values.put("county_name", countyName);
		values.put("zone_id", zoneId);
		values.put("title", title);
		values.put("date", date == null ? null : Long.valueOf(date.getTime()));
		values.put("zone_name", zoneName);
		values.put("method", method);
		values.put("deer_sex", deerSex);
		values.put("deer_points", deerPoints);
		values.put("turkey_sex", turkeySex);
		values.put("turkey_age", turkeyAge);
		values.put("type", type);
		values.put("confirmation_number", confirmationNumber);
		values.put("extra_value1", extraValue1);
		values.put("comments", comments);
		values.put("image_data", imageData);
		return values;
	}

	/**
	 * Numeric columns that may be NULL go through getLong or an isNull check, so an empty column
	 * comes back as null rather than 0.
	 */
	public void initFromCursor(Cursor cursor) {
		pk = getLong(cursor, "pk");
		profileId = getLong(cursor, "profile_id");
		firstName = cursor.getString(cursor.getColumnIndex("first_name"));
		lastName = cursor.getString(cursor.getColumnIndex("last_name"));
		phone = cursor.getString(cursor.getColumnIndex("phone"));
		email = cursor.getString(cursor.getColumnIndex("email"));
		Long dobMillis = getLong(cursor, "dob");
		// dob and date are rebuilt from the stored milliseconds, so they come back as the same
		// instant that was saved.
		dob = dobMillis == null ? null : new Date(dobMillis);
		cidNum = cursor.getString(cursor.getColumnIndex("cid_num"));
		countyId = getLong(cursor, "county_id");
		countyName = cursor.getString(cursor.getColumnIndex("county_name"));
		zoneId = getLong(cursor, "zone_id");
		title = cursor.getString(cursor.getColumnIndex("title"));
		Long dateMillis = getLong(cursor, "date");
		date = dateMillis == null ? null : new Date(dateMillis);
		zoneName = cursor.getString(cursor.getColumnIndex("zone_name"));
		method = cursor.getString(cursor.getColumnIndex("method"));
		deerSex = cursor.getString(cursor.getColumnIndex("deer_sex"));
		int pointsIndex = cursor.getColumnIndex("deer_points");
		// deer_points is read as a double, so fractional points survive a round trip.
		deerPoints = cursor.isNull(pointsIndex) ? null : Double.valueOf(cursor.getDouble(pointsIndex));
		turkeySex = cursor.getString(cursor.getColumnIndex("turkey_sex"));
		turkeyAge = cursor.getString(cursor.getColumnIndex("turkey_age"));
		type = cursor.getString(cursor.getColumnIndex("type"));
		confirmationNumber = cursor.getString(cursor.getColumnIndex("confirmation_number"));
		extraValue1 = cursor.getString(cursor.getColumnIndex("extra_value1"));
		comments = cursor.getString(cursor.getColumnIndex("comments"));
		imageData = cursor.getBlob(cursor.getColumnIndex("image_data"));
	}

	/**
	 * Returns null for a NULL column and otherwise the column's value boxed as a Long.
	 */
	private Long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return cursor.isNull(index) ? null : Long.valueOf(cursor.getLong(index));
	}

	/**
	 * The game and what was taken, e.g. "Deer - Antlered, 8 Points"; "Game Check" before a game is chosen.
	 */
	public String getDescription() {
		StringBuffer buf = new StringBuffer();
		// An empty type counts as unset, so "" also gives "Game Check".
		if (type == null || type.length() == 0) {
			buf.append("Game Check");
		} else {
			buf.append(type);
		}
		String sub = getSubDescription();
		// The " - " is added only when there is a sub-description, so type "Deer" with no sex
		// chosen gives just "Deer".
		if (sub.length() > 0) {
			buf.append(" - ").append(sub);
		}
		return buf.toString();
	}

	/**
	 * What was taken: the deer's sex and points, or the turkey's sex and age.
	 */
	public String getSubDescription() {
		StringBuffer buf = new StringBuffer();
		if (isTypeDeer()) {
			if (deerSex != null) {
				buf.append(deerSex);
			}
			// Points are shown only for an antlered deer and are cut to a whole number: 8.7 points
			// gives "Antlered, 8 Points".
			if (isDeerAntlered() && deerPoints != null) {
				buf.append(", ").append(deerPoints.intValue()).append(" Points");
			}
		} else if (isTypeTurkey()) {
			if (turkeySex != null) {
				buf.append(turkeySex);
			}
			if (turkeyAge != null) {
				// The comma goes in only after a sex, so a turkey with only an age gives
				// "Juvenile" and one with both gives "Male, Adult".
				if (buf.length() > 0) {
					buf.append(", ");
				}
				buf.append(turkeyAge);
			}
		}
		return buf.toString();
	}

	/**
	 * A record counts as incomplete until it has a non-empty confirmation number.
	 */
	public boolean isIncomplete() {
		return confirmationNumber == null || confirmationNumber.length() == 0;
	}

	public void setProfileId(Long profileId) {
		this.profileId = profileId;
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

	public String getCidNum() {
		return cidNum;
	}

	public void setCidNum(String cidNum) {
		this.cidNum = cidNum;
	}

	public Long getCountyId() {
		return countyId;
	}

	public void setCountyId(Long countyId) {
		this.countyId = countyId;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public Long getZoneId() {
		return zoneId;
	}

	public void setZoneId(Long zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	/**
	 * setType takes any text; isGameCheckType is the case-insensitive test for such text.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The type setters replace each other. Switching to turkey leaves the deer fields in place,
	 * but the descriptions read only the fields of the current type.
	 */
	public void setTypeDeer() {
		this.type = TYPE_DEER;
	}

	public void setTypeTurkey() {
		this.type = TYPE_TURKEY;
	}

	/**
	 * The comparison is exact, so a type of "DEER" set through setType is neither deer nor turkey
	 * here, and getSubDescription returns an empty string for it.
	 */
	public boolean isTypeDeer() {
		return TYPE_DEER.equals(type);
	}

	public boolean isTypeTurkey() {
		return TYPE_TURKEY.equals(type);
	}

	public String getMethod() {
		return method;
	}

	/**
	 * Only one method is held at a time; each of these setters overwrites the last.
	 */
	public void setMethodArchery() {
		this.method = METHOD_ARCHERY;
	}

	public void setMethodCrossbow() {
		this.method = METHOD_CROSSBOW;
	}

	public void setMethodMuzzleLoader() {
		this.method = METHOD_MUZZLELOADER;
	}

	public void setMethodModernGun() {
		this.method = METHOD_MODERN_GUN;
	}

	public boolean isMethodArchery() {
		return METHOD_ARCHERY.equals(method);
	}

	public boolean isMethodCrossbow() {
		return METHOD_CROSSBOW.equals(method);
	}

	public boolean isMethodMuzzleLoader() {
		return METHOD_MUZZLELOADER.equals(method);
	}

	public boolean isMethodModernGun() {
		return METHOD_MODERN_GUN.equals(method);
	}

	public String getDeerSex() {
		return deerSex;
	}

	/**
	 * Sex and points are separate fields, so switching to doe or button buck does not clear
	 * deerPoints; the description simply stops showing them.
	 */
	public void setDeerAntlered() {
		this.deerSex = DEER_ANTLERED;
	}

	public void setDeerButtonBuck() {
		this.deerSex = DEER_BUTTON_BUCK;
	}

	public void setDeerDoe() {
		this.deerSex = DEER_DOE;
	}

	public boolean isDeerAntlered() {
		return DEER_ANTLERED.equals(deerSex);
	}

	public boolean isDeerButtonBuck() {
		return DEER_BUTTON_BUCK.equals(deerSex);
	}

	public boolean isDeerDoe() {
		return DEER_DOE.equals(deerSex);
	}

	public Double getDeerPoints() {
		return deerPoints;
	}

	public void setDeerPoints(Double deerPoints) {
		this.deerPoints = deerPoints;
	}

	public String getTurkeySex() {
		return turkeySex;
	}

	public String getTurkeyAge() {
		return turkeyAge;
	}

	/**
	 * Sex and age are held in separate fields, so one of each can be set.
	 */
	public void setTurkeyMale() {
		this.turkeySex = TURKEY_MALE;
	}

	public void setTurkeyFemale() {
		this.turkeySex = TURKEY_FEMALE;
	}

	public void setTurkeyAdult() {
		this.turkeyAge = TURKEY_ADULT;
	}

	public void setTurkeyJuvenile() {
		this.turkeyAge = TURKEY_JUVENILE;
	}

	public boolean isTurkeyMale() {
		return TURKEY_MALE.equals(turkeySex);
	}

	public boolean isTurkeyFemale() {
		return TURKEY_FEMALE.equals(turkeySex);
	}

	public boolean isTurkeyAdult() {
		return TURKEY_ADULT.equals(turkeyAge);
	}

	public boolean isTurkeyJuvenile() {
		return TURKEY_JUVENILE.equals(turkeyAge);
	}

	public String getExtraValue1() {
		return extraValue1;
	}

	public void setExtraValue1(String extraValue1) {
		this.extraValue1 = extraValue1;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * The stored array itself is returned, not a copy.
	 */
	public byte[] getImageData() {
		return imageData;
	}

	/**
	 * The array is kept as given and written as the image_data blob.
	 */
	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public String getConfirmationNumber() {
		return confirmationNumber;
	}

	public void setConfirmationNumber(String confirmationNumber) {
		this.confirmationNumber = confirmationNumber;
	}
}
