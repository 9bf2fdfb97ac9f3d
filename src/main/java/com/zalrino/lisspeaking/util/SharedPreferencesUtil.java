/*
 * Keeps one shared default SharedPreferences instance as a string key-value store for the
 * logged-in user's profile, the chosen grade, book, class and edition, the teacher binding, and a
 * few one-time flags. initPreferences must run before any other method, because every getter and
 * saver uses the static preferences field. Each saver opens an editor, writes its keys and commits
 * synchronously. Each getter returns the stored string, or null when the key was never written;
 * getFirstToExercise is the one exception and defaults to "1". Numeric inputs such as role and
 * school ID are stored as strings.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

public class SharedPreferencesUtil {
	/**
	 * Set only by initPreferences and shared by every caller; it stays null until then, so any
	 * getter or saver called earlier throws NullPointerException.
	 */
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
	/**
	 * Serves as both a key and a value: getFirstToExercise reads key "1" with default "1",
	 * saveFirstToExercise writes "0" under that key, and saveIntroductory writes "1" under the
	 * Introductory key.
	 */
	public static final String FIRST_TO_EXERCISE = "1";
	public static final String Introductory = "Introductory";
	public static final String ISRemoveRelation="ISRemoveRelation";
	/** 应用跟新是否下载完成提示 */
	public static final String VERSIONUPDATA_DOWNLOAD="VERSIONUPDATA_DOWNLOAD";

	public static void initPreferences(Context context) {
		// Only the first call binds the instance; contexts passed in later calls are ignored.
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	// 登录成功后，保存相关登录信息到Preference中
	public static void saveUserDataToPreferences(String user_id, String user_name, String password,
			String truename, int user_role, int schoolid, String schoolname) {
		// All seven keys go out in one commit, so a reader never sees a half-saved login.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USER_NAME, user_name);
		// The password is never stored as given: PASS_WORD receives the hashPassword digest, so
		// GetPassword returns that digest rather than the typed password.
		editor.putString(PASS_WORD, hashPassword(user_name, password));
		editor.putString(USER_ID, user_id);
		editor.putString(TRUE_NAME, truename);
		editor.putString(SchoolName, schoolname);
		// Integers are stored as text, for example schoolid 12 becomes "12", and readers must
		// parse them back.
		editor.putString(SchoolID, String.valueOf(schoolid));
		editor.putString(USER_ROLE, String.valueOf(user_role));
		editor.commit();

	}

	/** 密码不存明文：只存以用户名加盐的 SHA-256 摘要（小写十六进制） */
	private static String hashPassword(String user_name, String password) {
		try {
			StringBuilder sb = new StringBuilder();
			// The digest input is "name:password"; for name "amy" and password "123" the UTF-8
			// bytes of "amy:123" are hashed, and the 32 result bytes become 64 hex characters.
			for (byte b : MessageDigest.getInstance("SHA-256").digest((user_name + ":" + password).getBytes("UTF-8"))) {
				// Masking with 0xff turns a negative byte such as -1 into 255, so "%02x" prints
				// "ff"; the zero padding turns 10 into "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, such as a missing algorithm or charset, makes the method return null
			// instead of a digest.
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

	/**
	 * The parameter order differs from the write order: teaid goes to BINDINGTEACHERID, stuid to
	 * SELFID and RelationID to RELATIONID.
	 */
	public static void saveRelationID(String teaid, String stuid, String RelationID) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(BINDINGTEACHERID, teaid);
		editor.putString(RELATIONID, RelationID);
		editor.putString(SELFID, stuid);
		editor.commit();
	}

	public static String GetRelationID() {
		return preferences.getString(RELATIONID, null);
	}

	public static String GetBindingTeacherID() {
		return preferences.getString(BINDINGTEACHERID, null);
	}

	public static String GetSchoolID() {
		return preferences.getString(SchoolID, null);
	}

	public static String GetSchoolName() {
		return preferences.getString(SchoolName, null);
	}

	public static String GetSelfID() {
		return preferences.getString(SELFID, null);
	}

	public static String GetGradeName() {
		return preferences.getString(GRADENAME, null);
	}

	public static String GetGrade() {
		return preferences.getString(GRADEID, null);
	}

	public static String GetBook_Reel() {
		return preferences.getString(BOOK_REEL, null);
	}

	public static String GetUserName() {
		return preferences.getString(USER_NAME, null);
	}

	public static String GetUserRole() {
		return preferences.getString(USER_ROLE, null);
	}

	public static String GetUserID() {
		return preferences.getString(USER_ID, null);
	}

	public static String GetTrueName() {
		return preferences.getString(TRUE_NAME, null);
	}

	public static String GetPassword() {
		return preferences.getString(PASS_WORD, null);
	}

	/**
	 * Uses the literal key "LOGINTIME", which is written only by saveLoginTime with the value of
	 * Util.getCurrentChuo().
	 */
	public static String getLoginTime() {
		return preferences.getString("LOGINTIME", null);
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
		return preferences.getString(CLASSNAME, null);
	}

	public static String getClassID() {
		return preferences.getString(CLASSID, null);
	}

	public static String getEditionID() {
		return preferences.getString(EDITION_ID, null);
	}

	public static String getEditionName() {
		return preferences.getString(EDITION_NAME, null);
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
		return preferences.getString(VERSIONUPDATA_DOWNLOAD, null);
	}

	/**
	 * UpdataVersionDialog stores the name of the activity that started an update download here,
	 * and clears it to null when the download succeeds or fails.
	 */
	public static void saveversiondata_isdownload(String activityname) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(VERSIONUPDATA_DOWNLOAD, activityname);
		editor.commit();
	}

	public static String getIntroductory() {
		return preferences.getString(Introductory, null);
	}

	public static void saveIntroductory() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(Introductory, FIRST_TO_EXERCISE);
		editor.commit();
	}

	public static String getFirstToExercise() {
		// Returns "1" until saveFirstToExercise has written "0" under the same key.
		return preferences.getString(FIRST_TO_EXERCISE, FIRST_TO_EXERCISE);
	}

	public static void saveFirstToExercise() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(FIRST_TO_EXERCISE, "0");
		editor.commit();
	}
	
	public static String getISRemoveRelation() {
		return preferences.getString(ISRemoveRelation, null);
	}

	public static void saveISRemoveRelation(String msg) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(ISRemoveRelation, msg);
		editor.commit();
	}
}
