/*
 * Holds a page's numeric id and its content text. Both equals and hashCode look only at the id, so
 * the content never affects whether two pages count as the same in a list or set.
 */
package com.calrario.appsplashLibrary.HTMLPages;

/**
 * One HTML page from the CMS, found again by its id. Two pages with the same id are equal, which
 * is what AppSplash.addHTMLPages relies on to skip pages it already holds.
 */
public class HTMLPage {

	private int id;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof HTMLPage && ((HTMLPage) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals: equal ids always give equal
		// hashes, as hash-based collections require.
		return id;
	}
}
