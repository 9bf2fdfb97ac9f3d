/*
 * Mutable holder for one student's record of an assigned task: class, task and user IDs, dates,
 * flags, unit, keyword, scores, stars and title. Score and StuScore are floats and UnitID is an
 * int. The other seventeen fields, including the flags, dates, QuestionTimes and GetStars, are
 * Strings. There is no constructor, so the Strings start null and the numbers start at 0.
 */
package com.zalrino.lisspeaking.data;

public class StuWorkRecorda {
	private String ClassID;
	private String ClassName;
	/**
	 * StartDate, EndDate, SubmitDate and DoDate are stored as text with no parsing. Any ordering
	 * or deadline check needs the caller to parse them first.
	 */
	private String StartDate;
	private String EndDate;
	/**
	 * IsDo, IsTrial and IsSubmit are String flags; compare them with equals.
	 */
	private String IsDo;
	private String TeacherID;
	/**
	 * Score and StuScore default to 0, so an unset score cannot be told apart from a real zero.
	 */
	private float Score;
	private float StuScore;
	private String IsTrial;
	private String IsSubmit;
	private String SubmitDate;
	private String DoDate;
	private int UnitID;
	private String KeyWord;
	private String QuestionTimes;
	/**
	 * GetStars is a String here, while AnswerRecord keeps stars as an int, so convert it when
	 * moving between the two.
	 */
	private String GetStars;
	private String TaskTitle;
	
	private String ID;
	private String StudentUserID;
	private String TaskID;
	
	
	
	
	public String getTaskTitle() {
		return TaskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.TaskTitle = taskTitle;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		this.ID = iD;
	}

	public String getStudentUserID() {
		return StudentUserID;
	}

	public void setStudentUserID(String studentUserID) {
		this.StudentUserID = studentUserID;
	}

	public String getTaskID() {
		return TaskID;
	}

	public void setTaskID(String taskID) {
		this.TaskID = taskID;
	}

	public String getClassID() {
		return ClassID;
	}

	public void setClassID(String classID) {
		this.ClassID = classID;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		this.ClassName = className;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		this.StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		this.EndDate = endDate;
	}

	public String getIsDo() {
		return IsDo;
	}

	public void setIsDo(String isDo) {
		this.IsDo = isDo;
	}

	public String getTeacherID() {
		return TeacherID;
	}

	public void setTeacherID(String teacherID) {
		this.TeacherID = teacherID;
	}

	public float getScore() {
		return Score;
	}

	public void setScore(float score) {
		this.Score = score;
	}

	public float getStuScore() {
		return StuScore;
	}

	public void setStuScore(float stuScore) {
		this.StuScore = stuScore;
	}

	public String getIsTrial() {
		return IsTrial;
	}

	public void setIsTrial(String isTrial) {
		this.IsTrial = isTrial;
	}

	public String getIsSubmit() {
		return IsSubmit;
	}

	public void setIsSubmit(String isSubmit) {
		this.IsSubmit = isSubmit;
	}

	public String getSubmitDate() {
		return SubmitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.SubmitDate = submitDate;
	}

	public String getDoDate() {
		return DoDate;
	}

	public void setDoDate(String doDate) {
		this.DoDate = doDate;
	}

	public int getUnitID() {
		return UnitID;
	}

	public void setUnitID(int unitID) {
		this.UnitID = unitID;
	}

	public String getKeyWord() {
		return KeyWord;
	}

	public void setKeyWord(String keyWord) {
		this.KeyWord = keyWord;
	}

	public String getQuestionTimes() {
		return QuestionTimes;
	}

	public void setQuestionTimes(String questionTimes) {
		this.QuestionTimes = questionTimes;
	}

	/**
	 * The accessor names repeat the field's Get prefix, which gives getGetStars and setGetStars.
	 */
	public String getGetStars() {
		return GetStars;
	}

	public void setGetStars(String getStars) {
		GetStars = getStars;
	}

}
