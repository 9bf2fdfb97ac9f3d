/*
 * Holds the per-line scores of one evaluation. The list starts empty rather than null, so getLines
 * can be iterated even when no line was set.
 */
package com.zalrino.lisspeaking.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 口语评测结果, parsed from the evaluation SDK's result JSON: {"lines":[{"score":87.6}, ...]}, one
 * line per evaluated text with its score from 0 to 100.
 */
public class EvaluateResult {
	private List<Line> lines = new ArrayList<Line>();

	public List<Line> getLines() {
		return lines;
	}

	@Override
	public String toString() {
		return "EvaluateResult [lines=" + lines + "]";
	}

	/**
	 * 一行评测文本的结果
	 */
	public static class Line {
		private float score;

		public float getScore() {
			return score;
		}

		@Override
		public String toString() {
			return "Line [score=" + score + "]";
		}
	}

}
