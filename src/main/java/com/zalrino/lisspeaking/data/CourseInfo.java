/*
 * Mutable course description in which every String field starts as the empty string and Edition
 * starts at 1. Getters therefore return non-null values unless a setter has been given null.
 */
package com.zalrino.lisspeaking.data;

/**
 * 课程相关信息类
 *
 */
public class CourseInfo {
	//课程ID
	private String ID = "";
	//版本
	private int Edition = 1;
	//册
	private String BookReel = "";
	//年级
	private String Grade = "";
	//关键字
	private String KeyWord = "";
	
	
	private String CourseCover = "";

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public int getEdition() {
		return Edition;
	}

	/**
	 * Accepts any int; the default of 1 applies only until this is called.
	 */
	public void setEdition(int edition) {
		Edition = edition;
	}

	public String getBookReel() {
		return BookReel;
	}

	public void setBookReel(String bookReel) {
		BookReel = bookReel;
	}

	public String getGrade() {
		return Grade;
	}

	public void setGrade(String grade) {
		Grade = grade;
	}

	public String getKeyWord() {
		return KeyWord;
	}

	public void setKeyWord(String keyWord) {
		KeyWord = keyWord;
	}

	public String getCourseCover() {
		return CourseCover;
	}

	public void setCourseCover(String courseCover) {
		CourseCover = courseCover;
	}
	
}
