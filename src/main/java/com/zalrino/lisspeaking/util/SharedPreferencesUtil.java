package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

public class SharedPreferencesUtil {
	public static SharedPreferences preferences;
	public static final String USER_ID = "USER_ID";
	public static final String USER_NAME = "USER_NAME";
	public static final String PASS_WORD = "PASS_WORD";
	public static final String TRUE_NAME = "TRUE_NAME";
	public static final String USER_ROLE = "USER_ROLE";
	public static final String GRADEID = "GRADEID";
	public static final String GRADENAME = "GRADENAME";
	public static final String SchoolID = "SchoolID";
	public static final String SchoolName = "SchoolName";
	public static final String CLASSID = "ClassID";
	public static final String CLASSNAME = "ClassName";
	public static final String BOOK_REEL = "BOOK_REEL";
	public static final String EDITION_ID = "EDITION_ID";
	public static final String EDITION_NAME = "EDITION_NAME";
	public static final String BINDINGTEACHERID = "BINDINGTEACHERID";
	public static final String RELATIONID = "RelationID";
	public static final String SELFID = "SelfID";
	public static final String FIRST_TO_EXERCISE = "1";
	public static final String Introductory = "Introductory";
	public static final String ISRemoveRelation="ISRemoveRelation";
	/** 应用跟新是否下载完成提示 */
	public static final String VERSIONUPDATA_DOWNLOAD="VERSIONUPDATA_DOWNLOAD";

	public static void initPreferences(Context context) {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	// 登录成功后，保存相关登录信息到Preference中
	public static void saveUserDataToPreferences(String user_id, String user_name, String password,
			String truename, int user_role, int schoolid, String schoolname) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USER_NAME, user_name);
		editor.putString(PASS_WORD, hashPassword(user_name, password));
		editor.putString(USER_ID, user_id);
		editor.putString(TRUE_NAME, truename);
		editor.putString(SchoolName, schoolname);
		editor.putString(SchoolID, String.valueOf(schoolid));
		editor.putString(USER_ROLE, String.valueOf(user_role));
		editor.commit();

	}

	/** 密码不存明文：只存以用户名加盐的 SHA-256 摘要（小写十六进制） */
	private static String hashPassword(String user_name, String password) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest((user_name + ":" + password).getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveTruename(String Truename) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(TRUE_NAME, Truename);
		editor.commit();
	}

	public static void saveSchoolID(String shcoolid) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SchoolID, shcoolid);
		editor.commit();

	}

	public static void savegrade_bookreelToPreferences(String gradeid, String bookreel, String gradename) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(GRADEID, gradeid);
		editor.putString(BOOK_REEL, bookreel);
		editor.putString(GRADENAME, gradename);
		editor.commit();

	}

	public static void saveRelationID(String teaid, String stuid, String RelationID) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(BINDINGTEACHERID, teaid);
		editor.putString(RELATIONID, RelationID);
		editor.putString(SELFID, stuid);
		editor.commit();
	}

	public static String GetRelationID() {
		String grade = preferences.getString(RELATIONID, null);
		return grade;
	}

	public static String GetBindingTeacherID() {
		String grade = preferences.getString(BINDINGTEACHERID, null);
		return grade;
	}

	public static String GetSchoolID() {
		String grade = preferences.getString(SchoolID, null);
		return grade;
	}

	public static String GetSchoolName() {
		String grade = preferences.getString(SchoolName, null);
		return grade;
	}

	public static String GetSelfID() {
		String grade = preferences.getString(SELFID, null);
		return grade;
	}

	public static String GetGradeName() {
		String grade = preferences.getString(GRADENAME, null);
		return grade;
	}

	public static String GetGrade() {
		String grade = preferences.getString(GRADEID, null);
		return grade;
	}

	public static String GetBook_Reel() {
		String book_reel = preferences.getString(BOOK_REEL, null);
		return book_reel;
	}

	public static String GetUserName() {
		String user_name = preferences.getString(USER_NAME, null);
		return user_name;
	}

	public static String GetUserRole() {
		String user_role = preferences.getString(USER_ROLE, null);
		return user_role;
	}

	public static String GetUserID() {
		String user_id = preferences.getString(USER_ID, null);
		return user_id;
	}

	public static String GetTrueName() {
		String true_name = preferences.getString(TRUE_NAME, null);
		return true_name;
	}

	public static String GetPassword() {
		String password = preferences.getString(PASS_WORD, null);
		return password;
	}

	public static String getLoginTime() {
		String LoginTime = preferences.getString("LOGINTIME", null);
		return LoginTime;
	}

	public static void saveLoginTime() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("LOGINTIME", Util.getCurrentChuo());
		editor.commit();
	}

	public static void saveSelectClassInfo(String classname, String classid) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CLASSNAME, classname);
		editor.putString(CLASSID, classid);
		editor.commit();
	}

	public static String getClassname() {
		String ClassName = preferences.getString(CLASSNAME, null);
		return ClassName;
	}

	public static String getClassID() {
		String ClassID = preferences.getString(CLASSID, null);
		return ClassID;
	}

	public static String getEditionID() {
		String ClassID = preferences.getString(EDITION_ID, null);
		return ClassID;
	}

	public static String getEditionName() {
		String ClassID = preferences.getString(EDITION_NAME, null);
		return ClassID;
	}

	public static void saveEditionToPreferences(String ID, String NAME) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(EDITION_ID, ID);
		editor.putString(EDITION_NAME, NAME);
		editor.commit();
	}
	/**
	 * 应用跟新保存
	 */
	public static String getversiondata_isdownload() {
		String ClassID = preferences.getString(VERSIONUPDATA_DOWNLOAD, null);
		return ClassID;
	}

	public static void saveversiondata_isdownload(String activityname) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(VERSIONUPDATA_DOWNLOAD, activityname);
		editor.commit();
	}

	public static String getIntroductory() {
		String ClassID = preferences.getString(Introductory, null);
		return ClassID;
	}

	public static void saveIntroductory() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(Introductory, FIRST_TO_EXERCISE);
		editor.commit();
	}

	public static String getFirstToExercise() {
		String ClassID = preferences.getString(FIRST_TO_EXERCISE, FIRST_TO_EXERCISE);
		return ClassID;
	}

	public static void saveFirstToExercise() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(FIRST_TO_EXERCISE, "0");
		editor.commit();
	}
	
	public static String getISRemoveRelation() {
		String RemoveRelation = preferences.getString(ISRemoveRelation, null);
		return RemoveRelation;
	}

	public static void saveISRemoveRelation(String msg) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(ISRemoveRelation, msg);
		editor.commit();
	}
}
