/*
 * Holds one calendar event, filled through setters and read through getters. Every field is a
 * String, including ids, dates, times and URLs, so nothing is parsed or checked here and an unset
 * value stays null. Because the event is Serializable, any field added later must itself be
 * serializable for the event to keep passing through an Intent.
 */
package com.calrario.appsplashLibrary.model.EventsCalendar;

import java.io.Serializable;

/**
 * One calendar event. Dates and times are kept as the raw text the CMS sends. Serializable so the
 * event can travel to its detail screen in an Intent extra.
 */
public class Event implements Serializable {

	private String title;
	private String placeName;
	private String description;
	private String eventId;
	private String placeId;
	private String partnerId;
	/**
	 * Start date and start time are separate raw strings; combining, parsing or ordering them is
	 * left to whoever reads the event.
	 */
	private String startDate;
	private String startTime;
	private String finishDate;
	private String photo;
	private String registerButtonText;
	/**
	 * Together with registerButtonText, this describes the register button; both stay null unless
	 * their setters are called.
	 */
	private String registerUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getRegisterButtonText() {
		return registerButtonText;
	}

	public void setRegisterButtonText(String registerButtonText) {
		this.registerButtonText = registerButtonText;
	}

	public String getRegisterUrl() {
		return registerUrl;
	}

	public void setRegisterUrl(String registerUrl) {
		this.registerUrl = registerUrl;
	}
}
