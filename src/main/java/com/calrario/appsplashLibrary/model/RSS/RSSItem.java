/*
 * Holds one RSS entry as plain strings, set field by field. RSSItemsActivity shows headline and
 * dateTime in each row and opens moreUrl when a row is tapped. Every field stays null until its
 * setter runs, and no value is checked.
 */
package com.calrario.appsplashLibrary.model.RSS;

public class RSSItem {

	private String headline;
	private String body;
	private String dateTime;
	private String moreUrl;
	private String rssItemId;

	public String getRssItemId() {
		return rssItemId;
	}

	public void setRssItemId(String rssItemId) {
		this.rssItemId = rssItemId;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getMoreUrl() {
		return moreUrl;
	}

	public void setMoreUrl(String moreUrl) {
		this.moreUrl = moreUrl;
	}
}
