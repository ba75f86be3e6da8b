/*
 * Data holder for one media entry as returned by WebService.getMediaList, keeping its ids, title,
 * file name and list-icon file name behind getters and setters.
 */
package com.calrario.appsplashLibrary.model.Media;

public class MediaItem {

	private String mediaItemId;
	private String mediaItemTitle;
	private String mediaItemFileName;
	private String mediaTypeId;
	private String mediaItemListIconFileName;

	public MediaItem() {
		super();
	}

	public String getMediaItemId() {
		return mediaItemId;
	}

	public void setMediaItemId(String id) {
		this.mediaItemId = id;
	}

	public String getMediaTypeId() {
		return mediaTypeId;
	}

	public void setMediaTypeId(String id) {
		this.mediaTypeId = id;
	}

	public String getMediaItemTitle() {
		return mediaItemTitle;
	}

	public void setMediaItemTitle(String mediaItemTitle) {
		// Stores the title without surrounding whitespace, so " Sunset " becomes "Sunset"; a null
		// argument throws NullPointerException.
		this.mediaItemTitle = mediaItemTitle.trim();
	}

	public String getMediaItemFileName() {
		return mediaItemFileName;
	}
	
	public void setMediaItemFileName(String mediaItemFileName) {
		this.mediaItemFileName = mediaItemFileName;
	}

	public String getMediaItemListIconFileName() {
		return mediaItemListIconFileName;
	}
	
	public void setMediaItemListIconFileName(String mainImage) {
		this.mediaItemListIconFileName = mainImage;
	}
}
