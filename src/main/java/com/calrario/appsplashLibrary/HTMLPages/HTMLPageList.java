/*
 * Adds a title and an icon URL to a page. It inherits the id-only equals and hashCode, so two
 * entries with the same id but different titles still compare equal.
 */
package com.calrario.appsplashLibrary.HTMLPages;

/**
 * A page as it stands in the page list: the page itself plus the title and icon of its row.
 */
public class HTMLPageList extends HTMLPage {

	private String title;
	private String imageURL;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
