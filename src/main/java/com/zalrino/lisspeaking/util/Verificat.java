/*
 * Checks a real name for any character outside CJK ideographs U+4E00 to U+9FA5, ASCII letters and
 * digits.
 */
package com.zalrino.lisspeaking.util;

import java.util.regex.Pattern;

/**
 * 输入内容校验
 */
public class Verificat {
	// 真实姓名只能由汉字、英文字母和数字组成
	private static final Pattern SPECIAL = Pattern.compile("[^\u4e00-\u9fa5a-zA-Z0-9]");

	/**
	 * 检查真实姓名是否含有特殊字符
	 * @return true：含有特殊字符；空字符串返回 false
	 */
	public static boolean checkturename(String name) {
		// find stops at the first disallowed character. Spaces and punctuation count as special.
		return SPECIAL.matcher(name).find();
	}

}
