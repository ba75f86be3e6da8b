/*
 * Plain bean with an int ID and a name, which start at 0 and null until set.
 */
package com.calrario.appsplashLibrary.model.More;

/**
 * One feature of the More list: its functionality code and the name shown in its row.
 */
public class More {

	private int ID;
	private String name;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
