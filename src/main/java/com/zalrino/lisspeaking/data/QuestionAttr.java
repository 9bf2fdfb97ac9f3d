/*
 * Carries the attribute values of one question: its own ID, the QuestionID it refers to, word,
 * sentence, spoken and listen power, a knowledge point, a report type, a study model and a float
 * Times. There is only the full constructor, so any code that builds one must supply all ten
 * values at once. Question holds one of these as its QuestionAttr.
 */
package com.zalrino.lisspeaking.data;

public class QuestionAttr {
    private String ID;
    private int WordPower;
    private int SentencePower;
    private String QuestionID;
    private String ReportType;
     
    private String StudyModel;
    private float Times;
    private int SpokenPower;
    private int ListenPower;
    private int KnowledgePoint;
	
    /**
     * Parameters follow the field declaration order. wordPower and sentencePower, and also
     * spokenPower, listenPower and knowledgePoint, are adjacent ints, so swapping any of them
     * still compiles.
     */
    public QuestionAttr(String iD, int wordPower, int sentencePower,
			String questionID, String reportType, String studyModel,
			float times, int spokenPower, int listenPower, int knowledgePoint) {
		ID = iD;
		WordPower = wordPower;
		SentencePower = sentencePower;
		QuestionID = questionID;
		ReportType = reportType;
		StudyModel = studyModel;
		// Times is the only float field; int arguments widen to it without loss.
		Times = times;
		SpokenPower = spokenPower;
		ListenPower = listenPower;
		KnowledgePoint = knowledgePoint;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		this.ID = iD;
	}
	public int getWordPower() {
		return WordPower;
	}
	public void setWordPower(int wordPower) {
		this.WordPower = wordPower;
	}
	public int getSentencePower() {
		return SentencePower;
	}
	public void setSentencePower(int sentencePower) {
		this.SentencePower = sentencePower;
	}
	public String getQuestionID() {
		return QuestionID;
	}
	public void setQuestionID(String questionID) {
		this.QuestionID = questionID;
	}
	public String getReportType() {
		return ReportType;
	}
	public void setReportType(String reportType) {
		this.ReportType = reportType;
	}
	public String getStudyModel() {
		return StudyModel;
	}
	public void setStudyModel(String studyModel) {
		this.StudyModel = studyModel;
	}
	public float getTimes() {
		return Times;
	}
	public void setTimes(float times) {
		this.Times = times;
	}
	public int getSpokenPower() {
		return SpokenPower;
	}
	public void setSpokenPower(int spokenPower) {
		this.SpokenPower = spokenPower;
	}
	public int getListenPower() {
		return ListenPower;
	}
	public void setListenPower(int listenPower) {
		this.ListenPower = listenPower;
	}
	public int getKnowledgePoint() {
		return KnowledgePoint;
	}
	public void setKnowledgePoint(int knowledgePoint) {
		this.KnowledgePoint = knowledgePoint;
	}
	@Override
	public String toString() {
		// Lists all ten fields in declaration order.
		return "QuestionAttr [ID=" + ID + ", WordPower=" + WordPower
				+ ", SentencePower=" + SentencePower + ", QuestionID="
				+ QuestionID + ", ReportType=" + ReportType + ", StudyModel="
				+ StudyModel + ", Times=" + Times + ", SpokenPower="
				+ SpokenPower + ", ListenPower=" + ListenPower
				+ ", KnowledgePoint=" + KnowledgePoint + "]";
	}
}
