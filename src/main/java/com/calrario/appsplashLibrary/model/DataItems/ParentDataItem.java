/*
 * Plain holder for a parent data item: data list id, description, image URL, id and name, each
 * with a getter and a setter that stores the value as given, with no null or format check.
 */
package com.calrario.appsplashLibrary.model.DataItems;

public class ParentDataItem { 
		
	private String cDataListID;
	private String Description;
	private String ImageUrl;
	private String parentDataItemID;
	private String parentDataItemName;
	
	
	public String getParentDataItemName() {
		return parentDataItemName;
	}
	public void setParentDataItemName(String parentDataItemName) {
		this.parentDataItemName = parentDataItemName;
	}
	public String getcDataListID() {
		return cDataListID;
	}
	public void setcDataListID(String cDataListID) {
		this.cDataListID = cDataListID;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getParentDataItemID() {
		return parentDataItemID;
	}
	public void setParentDataItemID(String parentDataItemID) {
		this.parentDataItemID = parentDataItemID;
	}

}
