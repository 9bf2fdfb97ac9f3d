/*
 * Mutable holder for one student's score entry on a task: submission date and flag, user and task
 * IDs, name, question times, scores, rate, question type, part, title and a minimum-score type.
 * Every one of its fourteen fields is a String, including the scores and counts. There is no
 * constructor, so all fields start null.
 */
package com.zalrino.lisspeaking.data;

public class ScoreInfo {
	private String MinScoreType;
	private String SubmitDate;
	private String UserID;
	/**
	 * IsSubmit is a String, so compare it with equals; == compares references.
	 */
	private String IsSubmit;
	private String StuTaskID;
	private String TrueName;
	/**
	 * QuestionTimes is a String here but an int in Question, so convert it when copying between
	 * the two.
	 */
	private String QuestionTimes;
	/**
	 * StuScore, QuestionStuScore, QuestionScore and QuestionRate are text. Parse them before any
	 * arithmetic; parsing null or non-numeric text throws.
	 */
	private String StuScore;
	private String QuestionStuScore;
	private String QuestionScore;
	private String QuestionRate;
	private String QuestionType;
	private String Part;
	private String Title;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getPart() {
		return Part;
	}

	public void setPart(String part) {
		this.Part = part;
	}

	public String getQuestionType() {
		return QuestionType;
	}

	public void setQuestionType(String questionType) {
		this.QuestionType = questionType;
	}

	public String getQuestionRate() {
		return QuestionRate;
	}

	public void setQuestionRate(String questionRate) {
		this.QuestionRate = questionRate;
	}

	public String getQuestionScore() {
		return QuestionScore;
	}

	public void setQuestionScore(String questionScore) {
		this.QuestionScore = questionScore;
	}

	public String getQuestionStuScore() {
		return QuestionStuScore;
	}

	public void setQuestionStuScore(String questionStuScore) {
		this.QuestionStuScore = questionStuScore;
	}

	public String getStuScore() {
		return StuScore;
	}

	public void setStuScore(String stuScore) {
		this.StuScore = stuScore;
	}

	public String getQuestionTimes() {
		return QuestionTimes;
	}

	public void setQuestionTimes(String questionTimes) {
		this.QuestionTimes = questionTimes;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		this.TrueName = trueName;
	}

	public String getStuTaskID() {
		return StuTaskID;
	}

	public void setStuTaskID(String stuTaskID) {
		this.StuTaskID = stuTaskID;
	}

	public String getIsSubmit() {
		return IsSubmit;
	}

	public void setIsSubmit(String isSubmit) {
		this.IsSubmit = isSubmit;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		this.UserID = userID;
	}

	public String getSubmitDate() {
		return SubmitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.SubmitDate = submitDate;
	}

	public String getMinScoreType() {
		return MinScoreType;
	}

	public void setMinScoreType(String minScoreType) {
		MinScoreType = minScoreType;
	}

}
