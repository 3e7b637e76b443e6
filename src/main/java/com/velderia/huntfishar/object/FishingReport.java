package com.velderia.huntfishar.object;

import com.velderia.huntfishar.Const;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the fishing report feed. The setters take the feed's text; the date is parsed with
 * Const.DATE_FORMAT_US and a date that does not parse throws, as the parsers do.
 */
public class FishingReport implements Serializable {
	private static final long serialVersionUID = 1L;

	private Date date;
	private String lake = Const.NOT_AVAILABLE;
	private String report = Const.NOT_AVAILABLE;
	private String region = Const.NOT_AVAILABLE;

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

	public String getLake() {
		return lake;
	}

	public void setLake(String lake) {
		this.lake = lake.trim();
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report.trim();
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region.trim();
	}

	public FishingReport copy() {
		FishingReport copy = new FishingReport();
		copy.date = date;
		copy.lake = lake;
		copy.report = report;
		copy.region = region;
		return copy;
	}
}
