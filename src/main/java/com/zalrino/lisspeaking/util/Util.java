/*
 * Collects static helpers for timestamps, date display, folder counting, free space, MD5 hashing
 * and file deletion. Each method is independent and keeps no state.
 */
package com.zalrino.lisspeaking.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具：时间戳（毫秒，与服务器 "/Date(n)/" 的单位相同）、文件操作和 MD5 校验。
 */
@SuppressLint("SimpleDateFormat")
public class Util {
	private static final String TAG = "Util";

	/**
	 * 获取当前时间戳
	 */
	public static String getCurrentChuo() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 获取日期当天零点的时间戳
	 * @param date 日期，格式 "yyyy-M-d"，例如 "2024-3-5"
	 */
	public static String getCurrentChuo(String date) {
		try {
			// A new SimpleDateFormat is made on each call, so nothing is shared between threads.
			// Parsing uses the device time zone, so the result is local midnight.
			return String.valueOf(new SimpleDateFormat("yyyy-M-d").parse(date).getTime());
		} catch (ParseException e) {
			Log.e(TAG, "getCurrentChuo: " + e);
			// An unparseable date falls back to the current time instead of failing.
			return getCurrentChuo();
		}
	}

	/**
	 * 把 "/Date(1480000000000)/" 形式的时间转成显示用的日期文字
	 */
	public static String numToDate(String date) {
		String num = date;
		if (date.contains("(")) {
			// Takes the text between the last "(" and the last ")". Input without "(" is parsed as
			// a bare number, and any non-digit left inside, such as a zone suffix, makes parseLong
			// throw.
			num = date.substring(date.lastIndexOf("(") + 1, date.lastIndexOf(")"));
		}
		// Formatted in the device time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(num)));
	}

	/**
	 * 获取文件夹中（包括子文件夹）的文件个数，文件夹不存在时为 0
	 */
	public static int getFileNum(String dirPath) {
		return countFiles(new File(dirPath));
	}

	private static int countFiles(File dir) {
		int count = 0;
		// listFiles returns null for a missing path or a plain file, and the null check turns that
		// into 0.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// A directory adds its own file count rather than 1, so empty folders add nothing.
				count += f.isDirectory() ? countFiles(f) : 1;
			}
		}
		return count;
	}

	/**
	 * 获取存储卡剩余空间（MB）
	 */
	public static long getSDFreeSize() {
		// getUsableSpace counts only space this app may use. Dividing by 1048576 truncates, so 1.9
		// MB reads as 1.
		return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
	}

	/**
	 * 计算文件内容的 MD5（小写十六进制）
	 */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// The loop stops on 0 as well as -1. A FileInputStream returns 0 only for a
			// zero-length buffer, so with 8192 bytes it reads to the end.
			while ((len = in.read(buffer)) > 0) {
				md.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// Masking gives 0..255, so each byte yields exactly two hex digits: -1 becomes "ff",
			// and 16 digest bytes make 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 校验 MD5：文件的 MD5 与服务器给出的 MD5 相同（不区分大小写）时返回 true
	 */
	public static boolean checkPassword(String fileMd5, String md5) {
		// Only the server value is trimmed, and either value being null gives false.
		return fileMd5 != null && md5 != null && fileMd5.equalsIgnoreCase(md5.trim());
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除文件或文件夹及其中的全部内容
	 */
	public static void RecursionDeleteFile(File file) {
		// Children are removed first because delete fails on a non-empty folder. For a plain file
		// listFiles is null and only the file itself is deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				RecursionDeleteFile(f);
			}
		}
		file.delete();
	}

}
