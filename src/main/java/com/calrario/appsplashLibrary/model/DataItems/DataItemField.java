/*
 * Plain holder for one field of a data item: an internal name, a display name, the value as text,
 * a type text and two boolean flags. Nothing here checks that only one field per item carries
 * either flag.
 */
package com.calrario.appsplashLibrary.model.DataItems;

/**
 * One named value of a data item. The two flags mark the field that gives the item's list picture
 * and the one that gives its list text.
 */
public class DataItemField {

	/**
	 * Both flags start false until set, so a field marks nothing in the list by default.
	 */
	private boolean listImageURL;
	private boolean listText;
	private String fieldName;
	private String fieldDisplayName;
	/**
	 * The value stays the raw text whatever fieldDataType says; no conversion or parsing happens
	 * here.
	 */
	private String fieldData;
	private String fieldDataType;

	public boolean isListImageURL() {
		return listImageURL;
	}

	public void setListImageURL(boolean listImageURL) {
		this.listImageURL = listImageURL;
	}

	public boolean isListText() {
		return listText;
	}

	public void setListText(boolean listText) {
		this.listText = listText;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldDisplayName() {
		return fieldDisplayName;
	}

	public void setFieldDisplayName(String fieldDisplayName) {
		this.fieldDisplayName = fieldDisplayName;
	}

	public String getFieldData() {
		return fieldData;
	}

	public void setFieldData(String fieldData) {
		this.fieldData = fieldData;
	}

	public void setFieldDataType(String fieldDataType) {
		this.fieldDataType = fieldDataType;
	}
}
