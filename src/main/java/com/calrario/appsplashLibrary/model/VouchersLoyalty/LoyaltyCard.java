/*
 * Plain data holder for one loyalty card: id, offer text, check-in identifier, stamps needed,
 * stamps collected and list image URL. Each field has a getter and a setter, and values are stored
 * as given with no validation.
 */
package com.calrario.appsplashLibrary.model.VouchersLoyalty;

public class LoyaltyCard {

	/**
	 * LoyaltyListActivity sends this as a string under "cardID".
	 */
	private int ID;
	private String offerText;
	private String checkInIdentifier;
	/**
	 * Exposed through getStampsNeeded and setStampsNeeded. Nothing keeps stampsCollected at or
	 * below this value.
	 */
	private int stampsNedeed;
	private int stampsCollected;
	private String listImageURL;

	public LoyaltyCard() {

	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getOfferText() {
		return offerText;
	}

	public void setOfferText(String offerText) {
		this.offerText = offerText;
	}

	public String getCheckInIdentifier() {
		return checkInIdentifier;
	}

	public void setCheckInIdentifier(String checkInIdentifier) {
		this.checkInIdentifier = checkInIdentifier;
	}

	public int getStampsNeeded() {
		return stampsNedeed;
	}

	public void setStampsNeeded(int stampsNedeed) {
		this.stampsNedeed = stampsNedeed;
	}

	public int getStampsCollected() {
		return stampsCollected;
	}

	public void setStampsCollected(int stampsCollected) {
		this.stampsCollected = stampsCollected;
	}

	public String getListImageURL() {
		return listImageURL;
	}

	public void setListImageURL(String listImageURL) {
		this.listImageURL = listImageURL;
	}

}
