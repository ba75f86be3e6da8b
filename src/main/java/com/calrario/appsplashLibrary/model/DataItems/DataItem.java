/*
 * Holds one record as a list of named fields and answers lookups over it. Every lookup tolerates a
 * null field list by returning null or an empty list. The name and flag lookups scan all fields
 * without stopping, so the last match wins.
 */
package com.calrario.appsplashLibrary.model.DataItems;

import java.util.ArrayList;
import java.util.List;

public class DataItem
{
	
	private String dataitemid;
	private List<DataItemField> fields;
	
	public String getDataitemid() {
		return dataitemid;
	}
	public void setDataitemid(String dataitemid) {
		this.dataitemid = dataitemid;
	}
	public List<DataItemField> getFields() {
		return fields;
	}
	public void setFields(List<DataItemField> fields) {
		this.fields = fields;
	}
	
	/** Return all the Data Item Fields that are not redundent */
	public List<DataItemField> getExtraFields() {
		List<DataItemField> results = new ArrayList<DataItemField>();
		if (fields != null) {
			for (DataItemField field:fields) {
				// Skips the list picture, the list text and the list_description field. The result
				// is a new list, so changing it leaves fields untouched. getFieldName must not
				// return null here.
				if (!field.isListImageURL() && !field.isListText() && !field.getFieldName().equals("list_description")) {
					results.add(field);
				}
			}
		}
		return results;
	}
	
	public String getStringByName(String name){
		String result = null;
		if(this.getFields() != null){
			for(DataItemField f : this.getFields()){
				// There is no break, so with duplicate names the last matching field's data is
				// returned. A name that is never found gives null.
				if (f.getFieldName().equals(name)) {
					result = f.getFieldData();
				}
			}
		}
		return result;
	}
	
	public String getStringByIndex(int index){
		String result = null;
		// Index is a position in fields, not a field id. An index at or past the size gives null,
		// e.g. index 3 on a three-field list.
		if(fields != null && fields.size() > index){
			DataItemField f = fields.get(index);
			result = f.getFieldData();
		}
		return result;
	}
	
	public String getListText(){
		String result = null;
		if(fields != null){
			for(DataItemField f : fields){
				// If several fields are flagged as list text, the last one's data is returned.
				if (f.isListText()){
					result = f.getFieldData();
				}
			}
		}
		return result;
	}
	
	public String getListPicture(){
		String result = null;
		if(this.getFields() != null){
			for(DataItemField f : this.getFields()){
				// If several fields are flagged as list image, the last one's data is returned.
				// With none flagged the result is null.
				if (f.isListImageURL()){
					result = f.getFieldData();
				}
			}
		}
		return result;
	}
}
