/*
 * Holds the data for one link row: a title, an optional right-hand title with its colour, a URL,
 * and a LinkIntentType that says whether the URL or the destination activity class applies. Only
 * the accessors read or change the fields.
 */
package com.velderia.huntfishar.object;

public class LinkItem {
	private String title;
	private String titleRight;
	private String url;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read it directly
	 * without the getter.
	 */
	int titleRightColor;
	private Enumerators.LinkIntentType linkIntent;
	private Class<?> destinationClass;

	/**
	 * Leaves titleRight null and titleRightColor at 0. Callers that draw the right-hand title must
	 * check for null.
	 */
	public LinkItem(String title, String url, Enumerators.LinkIntentType linkIntentType, Class<?> destinationClass) {
        this.title = title;
        this.url = url;
        this.linkIntent = linkIntentType;
        this.destinationClass = destinationClass;
	}
	
	/**
	 * Fills every field, including the right-hand title and its colour.
	 */
	public LinkItem(String title, String titleRight, int titleRightColor, String url, 
			Enumerators.LinkIntentType linkIntentType, Class<?> destinationClass) {
        this.title = title;
        this.titleRight = titleRight;
        this.titleRightColor = titleRightColor;
        this.url = url;
        this.linkIntent = linkIntentType;
        this.destinationClass = destinationClass;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title =  title;
	}
	
	public String getTitleRight() {
		return titleRight;
	}

	public void setTitleRight(String titleRight) {
		this.titleRight = titleRight;
	}

	public int getTitleRightColor() {
		return titleRightColor;
	}

	public void setTitleRightColor(int titleRightColor) {
		this.titleRightColor = titleRightColor;
	}
	
	public String getURL()
	{
		return url;
	}
	
	public void setURL(String url)
	{
		this.url = url;
	}	
	
	public Enumerators.LinkIntentType getLinkIntentType()
	{
		return linkIntent;
	}
	
	public void setLinkIntentType(Enumerators.LinkIntentType linkIntentType)
	{
		this.linkIntent = linkIntentType;
	}
	
	public Class<?> getDestinationClass()
	{
		return destinationClass;
	}
	
	public void setDestinationClass(Class<?> destinationClass)
	{
		this.destinationClass = destinationClass;
	}
	
}
