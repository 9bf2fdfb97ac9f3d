/*
 * Queues extraction tasks so they run one at a time. The task at the head of the list runs, and
 * each task calls finished from its onPostExecute so the next one starts.
 */
package com.zalrino.lisspeaking.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 解压队列：runs the extraction tasks handed to it one after another, in the order given. Used on
 * the main thread.
 */
public class ZipExtractorList {
	private static ZipExtractorList zipExtractorList;
	private List<ZipExtractorTask> tasks = new ArrayList<ZipExtractorTask>();

	public static ZipExtractorList getZipExtractorList() {
		if (zipExtractorList == null) {
			zipExtractorList = new ZipExtractorList();
		}
		return zipExtractorList;
	}

	/** 加入队列，前面没有任务时立即开始解压 */
	public void startzip(ZipExtractorTask task) {
		tasks.add(task);
		// Only a task added to an empty list starts at once. The others wait until finished
		// reaches them.
		if (tasks.size() == 1) {
			task.execute();
		}
	}

	/** 一个任务结束后开始下一个 */
	void finished(ZipExtractorTask task) {
		// remove returns false for a task not in the list, and then nothing starts. Index 0 is the
		// next task because tasks are kept in arrival order.
		if (tasks.remove(task) && !tasks.isEmpty()) {
			tasks.get(0).execute();
		}
	}
}
