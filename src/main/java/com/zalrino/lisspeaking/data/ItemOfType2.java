/*
 * Holds one sentence item: prompt text, the sentence, an audio location, a score and two display
 * flags. The constructor takes the score as an int and widens it to double, while setScore also
 * accepts fractional values. Both flags start false and change only through their setters.
 */
package com.zalrino.lisspeaking.data;

/**
 * 听后选择题（录音操作）
 *
 */
public class ItemOfType2 {
	//文字提示信息
	private String text;
	//句子
	private String sentence;
	//标准音频地址(录制音频存放地址)
	private String soundUrl;
	//句子得分
	private double score;
	//文字颜色
	private boolean textColor = false;
	//分数显示
	private boolean scoreVisiable = false;
	
	public ItemOfType2(String text, String sentence, String soundUrl, int score) {
				this.text = text;
				this.sentence = sentence;
				this.soundUrl = soundUrl;
				// Widening an int to a double is exact, so 7 becomes 7.0.
				this.score = score;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getSentence() {
		return sentence;
	}
	public void setSentence(String sentence) {
		this.sentence = sentence;
	}
	public String getSoundUrl() {
		return soundUrl;
	}
	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	public boolean isTextColor() {
		return textColor;
	}
	public void setTextColor(boolean textColor) {
		this.textColor = textColor;
	}
	public boolean isScoreVisiable() {
		return scoreVisiable;
	}
	public void setScoreVisiable(boolean scoreVisiable) {
		this.scoreVisiable = scoreVisiable;
	}
	@Override
	public String toString() {
		// Prints both display flags as well as the four constructor values.
		return "ItemOfType2 [text=" + text + ", sentence=" + sentence
				+ ", soundUrl=" + soundUrl + ", score=" + score
				+ ", textColor=" + textColor + ", scoreVisiable="
				+ scoreVisiable + "]";
	}

}
