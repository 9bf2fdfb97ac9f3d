/*
 * Holds one download as DownloadManager tracks it. It keeps the columns that are persisted (URL,
 * name, save path, resume and rename flags, state, progress, length and the downloadstate flag)
 * and the live HttpHandler, which is not persisted. DownloadManager's callback updates state,
 * progress and length as events arrive.
 */
package com.zalrino.lisspeaking.download;

import java.io.File;

import com.lidroid.xutils.http.HttpHandler;

/**
 * 一个下载任务的信息：address, name (the unit ID), save path, state and progress, kept by
 * DownloadManager. The handler exists only while the app runs.
 */
public class DownloadInfo {
	/**
	 * Row ID assigned by SQLite on insert. DownloadManager matches updates and deletes on it, so
	 * it stays 0 only until the row is added.
	 */
	private long id;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	private boolean autoResume;
	private boolean autoRename;
	/**
	 * Starts as WAITING; addNewDownload and resumeDownload overwrite it with the handler's state
	 * right after starting the request.
	 */
	private HttpHandler.State state = HttpHandler.State.WAITING;
	/**
	 * Progress and fileLength are both copied from the latest onLoading event and stay 0 until one
	 * arrives.
	 */
	private long progress;
	private long fileLength;
	/** "1": the list screen shows this download's progress */
	private String downloadstate = "1";
	/**
	 * Null for entries loaded from the database until resumeDownload starts a new request for
	 * them.
	 */
	private HttpHandler<File> handler;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public String getDownloadstate() {
		return downloadstate;
	}

	public void setDownloadstate(String downloadstate) {
		this.downloadstate = downloadstate;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}
}
