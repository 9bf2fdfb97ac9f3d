/*
 * Holds one student's answer to one question: the answer text, the student's score, the question's
 * score, stars, answer time, a remark, a round number and an operating-system tag. Records are
 * matched to questions through QuestionID, which is the only field equals compares. Two attempts
 * at the same question with different scores therefore count as equal.
 */
package com.zalrino.lisspeaking.data;

public class AnswerRecord {
	private int Round;
	private String QuestionID;
	private String Answer;	
	private float StuScore;	
	private float Score;
	private int Stars;
	private float AnswerTimes;	
	private String Remark;
	private String OperateSystem;//操作系统	
	
	
	
	/**
	 * Leaves Remark null and Round at 0. As in the longer constructor, OperateSystem is fixed to
	 * "Android" here, and only setOperateSystem changes it afterwards.
	 */
	public AnswerRecord(String questionID, String answer, float stuScore, float score, int stars,
			float answerTimes) {
		Round = 0;
		QuestionID = questionID;
		Answer = answer;
		StuScore = stuScore;
		Score = score;
		Stars = stars;
		AnswerTimes = answerTimes;
		OperateSystem = "Android";
	}
	public AnswerRecord(String questionID, String answer, float stuScore, float score, int stars,
			float answerTimes,String remark,int Round) {
		QuestionID = questionID;
		Answer = answer;
		StuScore = stuScore;
		Score = score;
		Stars = stars;
		AnswerTimes = answerTimes;
		Remark = remark;
		// The parameter shadows the field, so the this. prefix is required; a bare Round = Round
		// would leave the field at 0.
		this.Round = Round;
		OperateSystem = "Android";
	}

	public String getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public float getScore() {
		return Score;
	}

	public void setScore(float score) {
		Score = score;
	}

	public float getStuScore() {
		return StuScore;
	}

	public void setStuScore(float stuScore) {
		StuScore = stuScore;
	}

	public int getStars() {
		return Stars;
	}

	public void setStars(int stars) {
		Stars = stars;
	}

	public float getAnswerTimes() {
		return AnswerTimes;
	}

	public void setAnswerTimes(float answerTimes) {
		AnswerTimes = answerTimes;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public int getRound() {
		return Round;
	}

	public void setRound(int round) {
		Round = round;
	}
	
	public String getOperateSystem() {
		return OperateSystem;
	}

	public void setOperateSystem(String operateSystem) {
		OperateSystem = operateSystem;
	}

	/**
	 * Casts o directly. o must therefore be a non-null AnswerRecord and QuestionID must be
	 * non-null, otherwise a ClassCastException or NullPointerException is thrown.
	 */
	@Override
	public boolean equals(Object o) {
		return QuestionID.equals(((AnswerRecord)o).getQuestionID());
	}
	
	@Override
	public String toString() {
		// Includes every field except OperateSystem.
		return "AnswerRecord [QuestionID=" + QuestionID + ", Answer=" + Answer+ ", Score=" + Score
				+ ", StuScore=" + StuScore + ", Stars=" + Stars
				+ ", AnswerTimes=" + AnswerTimes + ", Remark=" + Remark
				+ ", Round=" + Round + "]";
	}
	
}
