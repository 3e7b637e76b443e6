package com.velderia.huntfishar.object;

import com.velderia.huntfishar.Const;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One item of the news feed. The setters take the feed's text: the link becomes a URL and the
 * date is parsed with Const.DATE_FORMAT_LONG_PARSE; either failing throws, as the parsers do.
 */
public class NewsItem {
	private String title;
	private URL link;
	private String description = Const.NOT_AVAILABLE;
	private Date date;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title.trim();
	}

	public URL getLink() {
		return link;
	}

	public void setLink(String link) {
		try {
			this.link = new URL(link.trim());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description.trim();
	}

	public Date getDate() {
		return date;
	}

	public void setDate(String date) {
		try {
			this.date = new SimpleDateFormat(Const.DATE_FORMAT_LONG_PARSE, Locale.US).parse(date.trim());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public NewsItem copy() {
		NewsItem copy = new NewsItem();
		copy.title = title;
		copy.link = link;
		copy.description = description;
		copy.date = date;
		return copy;
	}
}
