/*
 * Enum of three constants; getType looks one up by its exact name and throws on unknown text.
 */
package com.zalrino.lisspeaking.data;

/**
 * 类别
 *
 */
public enum PowerTypes {
	口语,听力,笔试;
	
	public static PowerTypes getType(String type){
		return PowerTypes.valueOf(type);
	}
	
}
