/*
 * Changes each lowercase ASCII letter to its uppercase partner for display only.
 * ReplacementTransformationMethod pairs the two arrays by index, so LOWER[i] shows as UPPER[i],
 * and both arrays must keep the same length and order.
 */
package com.zalrino.lisspeaking.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框显示大写字母：shows a..z as A..Z while the text itself stays as typed.
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {
	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}

}
