package com.velderia.huntfishar.object;

import com.velderia.huntfishar.Const;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the fishing records feed. The setters take the feed's text; the date is parsed with
 * Const.DATE_FORMAT_US and a date that does not parse throws, as the parsers do. The image length
 * is the size of the record's picture, "0" when it has none.
 */
public class FishingRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private Date date;
	private String id;
	private String species = Const.NOT_AVAILABLE;
	private String weight = Const.NOT_AVAILABLE;
	private String location = Const.NOT_AVAILABLE;
	private String angler = Const.NOT_AVAILABLE;
	private String tackle = Const.NOT_AVAILABLE;
	private String imageLength;

	public Date getDate() {
		return date;
	}

	public void setDate(String date) {
		try {
			this.date = new SimpleDateFormat(Const.DATE_FORMAT_US, Locale.US).parse(date.trim());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id.trim();
	}

	public String getSpecies() {
		return species;
	}

	public void setSpecies(String species) {
		this.species = species.trim();
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight.trim();
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location.trim();
	}

	public String getAngler() {
		return angler;
	}

	public void setAngler(String angler) {
		this.angler = angler.trim();
	}

	public void setTackle(String tackle) {
		this.tackle = tackle.trim();
	}

	public String getImageLength() {
		return imageLength;
	}

	public void setImageLength(String imageLength) {
		this.imageLength = imageLength.trim();
	}

	public FishingRecord copy() {
		FishingRecord copy = new FishingRecord();
		copy.date = date;
		copy.id = id;
		copy.species = species;
		copy.weight = weight;
		copy.location = location;
		copy.angler = angler;
		copy.tackle = tackle;
		copy.imageLength = imageLength;
		return copy;
	}
}
