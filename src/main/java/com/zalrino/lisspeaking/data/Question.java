/*
 * Holds one question as loaded for practice: identifiers, text, media URLs, sort keys, answer and
 * selection lists, nested sub-questions, the student's AnswerRecord, a QuestionAttr and operation
 * records. It also carries mutable scoring and display state for the current session. Callers get
 * display text from getQuestionsContent, which normalizes the raw content, or the stored form from
 * getQuestionsContentOriginal. The class keeps its score fields separate and does not link them.
 * Only the two-argument setHighScore compares before writing, which keeps the best score paired
 * with its recording.
 */
package com.zalrino.lisspeaking.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目相关信息类
 *
 */
public class Question {
	/**
	 * Nothing in this class ties this ID to the QuestionID fields inside StuAnswer or
	 * QuestionAttr, so callers must keep them consistent.
	 */
	private String QuestionID;
	private String Title;
    //题干文字描述
	private String TitleDescription;
	private String QuestionType;
	/**
	 * getQuestionsContent calls methods on this field, so it must be set before that getter runs.
	 * getQuestionsContentOriginal and toString also work when it is null.
	 */
	private String QuestionsContent;
	
	private String ParentID;
	private int Type;
	private String KeyWord;
	private String Part;
	private int Sort;
	
	//发布任务试题排序
	private int TaskQuestionSort;
	
	private String Mp3Url;
	private String ImgUrl;
	private String CreateDate;
	private int UnitID;
	private int Edition;
	
	//选中题目
	private boolean select = false;
	//做题次数
	private int doTimes = 0;
	//已设置的布置任务时的做题次数
	private int QuestionTimes;
	
	/**
	 * Both lists start empty, so their getters return non-null unless a setter or the full
	 * constructor supplies null.
	 */
	private List<Answer> AnswerList = new ArrayList<Answer>();
	private List<Selection> SelectList = new ArrayList<Selection>();
	
	//题目包含内容（二级目录，包含小题目）
	private List<Question> subQuestions = new ArrayList<Question>();
	//学生答题记录
	private AnswerRecord StuAnswer;
	//题目属性（知识点）
	private QuestionAttr QuestionAttr;
	//学生操作记录列表
	private List<OperateRecord> OperateRecordList = new ArrayList<OperateRecord>();
	
	//题目最终得分
	private float score;
	//题目本次答题得分
	private float onceTimeScore;
	//答题得分累计
	private float totalScore = 0;
	//最高得分
	private float highScore = 0;
	//最高得分录音
	private String highScoreUrl;
	//本次录音
	private String currScoreUrl;
	//题目提交是否成功标志
	private boolean isDone = false;
	
	//题目名称颜色
	private boolean textColor = false;
	//是否显示分数
	private boolean displayScore = false;
	//当前音频播放index
	private int curVoiceIndex = 0;
	
	/**
	 * QuestionTimes starts at 1, and score and onceTimeScore start at -1 rather than 0.
	 */
	public Question(){
		QuestionTimes = 1;
		score = -1;
		onceTimeScore = -1;
	}
	
	/**
	 * Assigns the sixteen passed values but does not chain to this(), so QuestionTimes, score and
	 * onceTimeScore stay at 0 instead of 1, -1 and -1. The passed lists are stored as given,
	 * replacing the empty defaults. TitleDescription, KeyWord, subQuestions and the recording
	 * state keep their field defaults.
	 */
	public Question(String questionID, String title, String questionType,
			String questionsContent, String parentID, int type, String part,
			int sort, String mp3Url, String imgUrl, String createDate,
			int unitID, int edition, List<Answer> answerList,
			List<Selection> selectList, QuestionAttr questionAttr) {
		super();
		QuestionID = questionID;
		Title = title;
		QuestionType = questionType;
		QuestionsContent = questionsContent;
		ParentID = parentID;
		Type = type;
		Part = part;
		Sort = sort;
		Mp3Url = mp3Url;
		ImgUrl = imgUrl;
		CreateDate = createDate;
		UnitID = unitID;
		Edition = edition;
		AnswerList = answerList;
		SelectList = selectList;
		QuestionAttr = questionAttr;
	}

	public String getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}
	
	public String getTitleDescription() {
		return TitleDescription;
	}

	public void setTitleDescription(String titleDescription) {
		TitleDescription = titleDescription;
	}

	public String getQuestionType() {
		return QuestionType;
	}

	public void setQuestionType(String questionType) {
		QuestionType = questionType;
	}

	/**
	 * Returns display text. QuestionsContent must be non-null, since replaceAll runs before the
	 * concatenation. A literal backslash-n and any "/n" become line breaks, and runs of two or
	 * more spaces collapse to one. After that "&nbsp;" is removed, and trim strips leading and
	 * trailing whitespace.
	 */
	public String getQuestionsContent() {
		// Order matters: "&nbsp;" is removed after spaces are collapsed, so "a &nbsp; b" gives "a
		// b". Example: "Hi\n  there&nbsp;/n", with backslash and n as text, becomes "Hi", a line
		// break, then " there"; the trailing break is trimmed. A "/n" inside a word such as
		// "/news" is also replaced.
		String str = " "+ QuestionsContent.replaceAll("\\\\n", "\\\n").replaceAll("\\/n", "\\\n").replaceAll("  +", " ").replaceAll("&nbsp;", "");
		return str.trim();
	}
	
	/**
	 * Returns the stored text with none of the line-break, space or &nbsp; rewriting that
	 * getQuestionsContent applies.
	 */
	public String getQuestionsContentOriginal(){
		return QuestionsContent;
	}
	
	public void setQuestionsContent(String questionsContent) {
		QuestionsContent = questionsContent;
	}

	public String getParentID() {
		return ParentID;
	}

	public void setParentID(String parentID) {
		ParentID = parentID;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getKeyWord() {
		return KeyWord;
	}

	public void setKeyWord(String keyWord) {
		KeyWord = keyWord;
	}

	public String getPart() {
		return Part;
	}

	public void setPart(String part) {
		Part = part;
	}

	public int getSort() {
		return Sort;
	}

	public void setSort(int sort) {
		Sort = sort;
	}

	public String getMp3Url() {
		return Mp3Url;
	}

	public void setMp3Url(String mp3Url) {
		Mp3Url = mp3Url;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public int getUnitID() {
		return UnitID;
	}

	public void setUnitID(int unitID) {
		UnitID = unitID;
	}

	public int getEdition() {
		return Edition;
	}

	public void setEdition(int edition) {
		Edition = edition;
	}
	
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getDoTimes() {
		return doTimes;
	}

	/**
	 * doTimes is independent of QuestionTimes; nothing here compares the two.
	 */
	public void setDoTimes(int doTimes) {
		this.doTimes = doTimes;
	}

	public int getQuestionTimes() {
		return QuestionTimes;
	}

	public void setQuestionTimes(int questionTimes) {
		QuestionTimes = questionTimes;
	}

	public boolean isDone() {
		return isDone;
	}

	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}
	
	public int getTaskQuestionSort() {
		return TaskQuestionSort;
	}

	public void setTaskQuestionSort(int taskQuestionSort) {
		TaskQuestionSort = taskQuestionSort;
	}

	public AnswerRecord getStuAnswer() {
		return StuAnswer;
	}

	public void setStuAnswer(AnswerRecord stuAnswer) {
		StuAnswer = stuAnswer;
	}

	public boolean isTextColor() {
		return textColor;
	}

	public void setTextColor(boolean textColor) {
		this.textColor = textColor;
	}

	public boolean isDisplayScore() {
		return displayScore;
	}

	public void setDisplayScore(boolean displayScore) {
		this.displayScore = displayScore;
	}

	/**
	 * Reads -1 after the no-arg constructor and 0 after the full one until it is set. Nothing here
	 * derives it from the other score fields.
	 */
	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
	
	public float getOnceTimeScore() {
		return onceTimeScore;
	}

	public void setOnceTimeScore(float onceTimeScore) {
		this.onceTimeScore = onceTimeScore;
	}

	public float getTotalScore() {
		return totalScore;
	}

	/**
	 * No method here adds to totalScore; callers accumulate it by reading, adding and setting it
	 * back.
	 */
	public void setTotalScore(float totalScore) {
		this.totalScore = totalScore;
	}

	public float getHighScore() {
		return highScore;
	}

	/**
	 * Overwrites highScore without comparing and leaves highScoreUrl untouched. The two-argument
	 * overload keeps the score and its recording paired.
	 */
	public void setHighScore(float highScore) {
		this.highScore = highScore;
	}
	
	/**
	 * 更新高分与最高分录音地址
	 */
	public boolean setHighScore(float score,String url){
		// Because the test is >=, a tie replaces the stored URL and returns true. Example:
		// highScore starts at 0, so a call with 0 and A returns true. A call with 85 and B then
		// stores 85 and B, and a later 85 with C keeps C. A call with 70 returns false and changes
		// nothing.
		if(score >= this.getHighScore()){
			this.highScore = score;
			this.highScoreUrl = url;
			return true;
		}
		return false;
	}

	public String getHighScoreUrl() {
		return highScoreUrl;
	}

	public void setHighScoreUrl(String highScoreUrl) {
		this.highScoreUrl = highScoreUrl;
	}

	public String getCurrScoreUrl() {
		return currScoreUrl;
	}

	public void setCurrScoreUrl(String currScoreUrl) {
		this.currScoreUrl = currScoreUrl;
	}

	public int getCurVoiceIndex() {
		return curVoiceIndex;
	}

	public void setCurVoiceIndex(int curVoiceIndex) {
		this.curVoiceIndex = curVoiceIndex;
	}

	public List<Answer> getAnswerList() {
		return AnswerList;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getAnswerList.
	 */
	public void setAnswerList(List<Answer> answerList) {
		AnswerList = answerList;
	}

	public List<Selection> getSelectList() {
		return SelectList;
	}

	public void setSelectList(List<Selection> selectList) {
		SelectList = selectList;
	}
	
	/**
	 * Returns the live list, so adding to it changes this question directly.
	 */
	public List<Question> getSubQuestions() {
		return subQuestions;
	}

	public void setSubQuestions(List<Question> subQuestions) {
		this.subQuestions = subQuestions;
	}
	
	public List<OperateRecord> getOperateRecordList() {
		return OperateRecordList;
	}

	public void setOperateRecordList(List<OperateRecord> operateRecordList) {
		OperateRecordList = operateRecordList;
	}
	
	public QuestionAttr getQuestionAttr() {
		return QuestionAttr;
	}

	public void setQuestionAttr(QuestionAttr questionAttr) {
		QuestionAttr = questionAttr;
	}

	/**
	 * Prints StuAnswer, QuestionAttr and each list element through their own toString, descending
	 * into every sub-question. A sub-question list must not contain this question or one of its
	 * ancestors, or the recursion never ends. The raw QuestionsContent is printed, not the
	 * normalized text.
	 */
	@Override
	public String toString() {
		return "Question [QuestionID=" + QuestionID + ", Title=" + Title
				+ ", TitleDescription=" + TitleDescription
				+ ", QuestionType=" + QuestionType + ", QuestionsContent="
				+ QuestionsContent + ", ParentID=" + ParentID + ", Type="
				+ Type + ", KeyWord=" + KeyWord + ", Part=" + Part + ", Sort="
				+ Sort + ", TaskQuestionSort=" + TaskQuestionSort + ", Mp3Url="
				+ Mp3Url + ", ImgUrl=" + ImgUrl + ", CreateDate=" + CreateDate
				+ ", UnitID=" + UnitID + ", Edition=" + Edition + ", select="
				+ select + ", doTimes=" + doTimes + ", QuestionTimes="
				+ QuestionTimes + ", score=" + score + ", onceTimeScore="
				+ onceTimeScore + ", totalScore=" + totalScore
				+ ", highScore=" + highScore + ", highScoreUrl="
				+ highScoreUrl + ", currScoreUrl=" + currScoreUrl
				+ ", isDone=" + isDone + ", textColor=" + textColor
				+ ", curVoiceIndex=" + curVoiceIndex + ", StuAnswer="
				+ StuAnswer + ", AnswerList=" + AnswerList + ", SelectList="
				+ SelectList + ", subQuestions=" + subQuestions
				+ ", OperateRecordList=" + OperateRecordList + ", QuestionAttr="
				+ QuestionAttr + "]";
	}


}
