package com.velderia.huntfishar.object;

/**
 * A fish of the tblFish table as the Find-A-Fish list shows it: the thumbnail is the picture's
 * file name, which the adapter turns into a drawable name.
 */
public class FishItem {
	private int id;
	private String title;
	private String identification;
	private String thumbnail;

	public FishItem(int id, String title, String identification, String thumbnail) {
		this.id = id;
		this.title = title;
		this.identification = identification;
		this.thumbnail = thumbnail;
	}

	public int getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
