/*
 * Plain mutable record of a class: its name, school ID, ID, a date string and an int
 * HasStudentList value, all unset until the setters run.
 */
package com.zalrino.lisspeaking.data;

public class ClassInfo {
	private String ClassName;
	private String SchoolID;
	private String ID;
	
	private String dateString;
	private int HasStudentList;

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		this.ClassName = className;
	}

	public String getSchoolID() {
		return SchoolID;
	}

	public void setSchoolID(String schoolID) {
		this.SchoolID = schoolID;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		this.ID = iD;
	}

	/**
	 * Reads and writes the field dateString, so the accessor name and the field name differ.
	 */
	public String getDate() {
		return dateString;
	}

	public void setDate(String date) {
		this.dateString = date;
	}

	public int getHasStudentList() {
		return HasStudentList;
	}

	public void setHasStudentList(int hasStudentList) {
		HasStudentList = hasStudentList;
	}
	
   
}
