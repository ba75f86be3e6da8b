/*
 * Bean for one menu entry. It holds name, description, price, currency and picture as plain
 * strings, each null until its setter runs.
 */
package com.calrario.appsplashLibrary.model.Restaurants;

/**
 * One dish or drink of a menu category. The price is kept as the text the CMS sends.
 */
public class MenuItem {

	private String name;
	private String description;
	/**
	 * Price and currency are separate strings; nothing here combines, parses or formats them.
	 */
	private String price;
	private String currency;
	private String mainImage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}
}
