/*
 * Mutable record filled field by field. UnitInfoDataProcess sets all three fields from a database
 * row and writes all three back, with ID as the table key.
 */
package com.zalrino.lisspeaking.data;

/**
 * 单元资源包下载记录：the unit ID, the local path of its downloaded zip and the zip's MD5 sent by
 * the server.
 */
public class UnitInfo {
	private String ID;
	private String Filename;
	private String Md5;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getFilename() {
		return Filename;
	}

	public void setFilename(String filename) {
		Filename = filename;
	}

	public String getMd5() {
		return Md5;
	}

	public void setMd5(String md5) {
		Md5 = md5;
	}

}
