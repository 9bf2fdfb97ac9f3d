/*
 * Read-only user profile with getters only. Roles, school ID and star count are ints, so an unset
 * field stays 0, which matches neither the teacher role nor the student role.
 */
package com.zalrino.lisspeaking.data;

/**
 * 用户信息。UserRoles is 12 for a teacher and 26 for a student; StarNumber is the student's star
 * count.
 */
public class UserInfo {
	private String UserID;
	private String UserName;
	private String TrueName;
	private int UserRoles;
	private int SchoolID;
	private String SchoolName;
	private int StarNumber;

	public String getUserID() {
		return UserID;
	}

	public String getUserName() {
		return UserName;
	}

	public String getTrueName() {
		return TrueName;
	}

	public int getUserRoles() {
		return UserRoles;
	}

	public int getSchoolID() {
		return SchoolID;
	}

	public String getSchoolName() {
		return SchoolName;
	}

	public int getStarNumber() {
		return StarNumber;
	}

}
