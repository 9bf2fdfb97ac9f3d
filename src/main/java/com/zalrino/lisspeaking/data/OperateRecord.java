/*
 * Carries one attempt as three read-only fields: round number, student score and remark. toString
 * lists them in that order.
 */
package com.zalrino.lisspeaking.data;

/**
 * 学生操作记录：one earlier attempt at a question. Round counts from 1, so the latest attempt is
 * the one whose Round equals the list size; Remark holds that attempt's recording URL.
 */
public class OperateRecord {
	private int Round;
	private float StuScore;
	private String Remark;

	public int getRound() {
		return Round;
	}

	public float getStuScore() {
		return StuScore;
	}

	public String getRemark() {
		return Remark;
	}

	@Override
	public String toString() {
		return "OperateRecord [Round=" + Round + ", StuScore=" + StuScore + ", Remark=" + Remark + "]";
	}

}
