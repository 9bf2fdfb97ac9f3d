package com.zalrino.lisspeaking.util;

import com.lidroid.xutils.HttpUtils;

/**
 * 常量配置：接口地址、应用ID、角色与本地资源目录。所有接口地址都由同一个服务器地址拼成，
 * 该地址指向本机的服务器替身（stubs/server，端口 18080）。
 */
public class Configure {
	/** 服务器地址 */
	public static final String BASE_URL = "http://127.0.0.1:18080/";

	/** 用户信息修改时提交的应用ID */
	public static final String AppID = "1";
	/** 版本检查时提交的应用ID */
	public static final String UPDATEVERSIONAPPID = "1";

	/** 老师帐号角色 */
	public static final String TEACHER_ROLE = "12";
	/** 学生帐号角色 */
	public static final String STUDENT_ROLE = "26";

	/** 单元资源根目录（外部存储下），其下为单元ID目录 */
	public static final String MAIN_FOLDER_URL = "/zalriNo_Lisspeaking/QuestionFiles/";
	/** 单元目录中的音频目录 */
	public static final String MP3_FOLDER = "/mp3/";
	/** 单元目录中的图片目录 */
	public static final String IMG_FOLDER = "/img/";

	/** 应用更新包下载 */
	public static HttpUtils http = new HttpUtils();

	// 登录
	public static final String Login = BASE_URL + "Login";
	// 课本列表
	public static final String GetCourseList = BASE_URL + "GetCourseList";
	// 课本的单元列表
	public static final String GetUnitList = BASE_URL + "GetUnitList";
	// 单元题目
	public static final String GetQuestionByUnit = BASE_URL + "GetQuestionByUnit";
	// 单题（含小题）
	public static final String GetQuestionInfo = BASE_URL + "GetQuestionInfo";
	// 作业题目及答题记录
	public static final String GetQuestionListByTaskID = BASE_URL + "GetQuestionListByTaskID";
	// 学生作业列表
	public static final String GetStuTaskList = BASE_URL + "GetStuTaskList";
	// 作业报告
	public static final String GetTaskReport = BASE_URL + "GetTaskReport";
	// 单元资源包地址
	public static final String DownLoadFiles = BASE_URL + "DownLoadFiles";
	// 录音文件播放地址
	public static final String AppUploadAudio = BASE_URL + "AppUploadAudio";
	// 保存作业进度
	public static final String AndroidSaveQuestionAnswer = BASE_URL + "AndroidSaveQuestionAnswer";
	// 提交作业
	public static final String SubmitTask = BASE_URL + "SubmitTask";
	// 按用户名取用户信息（含星星数）
	public static final String GetUserInfoByName = BASE_URL + "GetUserInfoByName";
	// 查找老师及其班级
	public static final String VerifyRelationUser = BASE_URL + "VerifyRelationUser";
	// 检查真实姓名是否重名
	public static final String CheckTrueNameInfo = BASE_URL + "CheckTrueNameInfo";
	// 修改用户信息
	public static final String UpadteUserInfo = BASE_URL + "UpadteUserInfo";
	// 绑定老师
	public static final String AddRelation = BASE_URL + "AddRelation";
	// 解除绑定老师
	public static final String RemoveRelation = BASE_URL + "RemoveRelation";
	// 获取绑定的老师
	public static final String GetTeaRelation = BASE_URL + "GetTeaRelation";
	// 版本检查
	public static final String AppUpdateUrl = BASE_URL + "AppUpdateUrl";
}
