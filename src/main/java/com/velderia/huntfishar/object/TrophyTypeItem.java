/*
 * Pairs a trophy type's title with a thumbnail name, set once and read back through two getters.
 */
package com.velderia.huntfishar.object;

public class TrophyTypeItem {
	private String title;
	private String thumbnail;

	public TrophyTypeItem(String title, String thumbnail) {
		this.title = title;
		this.thumbnail = thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
