/*
 * Bean for one menu category: an id, name, description and picture reference, all text and all
 * null until set.
 */
package com.calrario.appsplashLibrary.model.Restaurants;

/**
 * One category of the food or drinks menu, with the picture shown in its cell or row.
 */
public class MenuCategory {

	/**
	 * No equals is defined, so two categories with the same id still count as different objects in
	 * collections.
	 */
	private String menuCategoryId;
	private String name;
	private String description;
	private String mainImage;

	public String getMenuCategoryId() {
		return menuCategoryId;
	}

	public void setMenuCategoryId(String menuCategoryId) {
		this.menuCategoryId = menuCategoryId;
	}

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

	public String getMainImage() {
		return mainImage;
	}

	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}
}
