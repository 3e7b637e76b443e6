/*
 * Holds one trophy record: an id, title, type, thumbnail name, image bytes, harvest date and
 * confirmation number. All fields are set once by the constructor and read back through getters,
 * with no setters. getImageData hands back the stored array itself, so a caller's changes to it
 * show in the item.
 */
package com.velderia.huntfishar.object;

public class TrophyItem {
	private int id;
	private String title;
	private String type;
	private String thumbnail;
	private byte[] imageData;
	private String harvestDate;
	private String confirmationNum;

	public TrophyItem(int id, String title, String type, String thumbnail, byte[] imageData,
			String harvestDate, String confirmationNum) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.thumbnail = thumbnail;
		this.imageData = imageData;
		this.harvestDate = harvestDate;
		this.confirmationNum = confirmationNum;
	}

	public int getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public String getHarvestDate() {
		return harvestDate;
	}

	public String getConfirmationNum() {
		return confirmationNum;
	}
}
