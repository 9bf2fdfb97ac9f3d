package com.zalrino.lisspeaking.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's web API (the real service is not reachable): a small working replacement on
 * the JDK's HTTP server. It answers the endpoints that util.Configure names, taking form fields
 * (url-encoded or multipart) and answering JSON as the app reads it, from in-memory state seeded
 * from stubs/server/seed.json; every endpoint reads or changes that state. At start it writes the
 * units' mp3 and jpg files, packs a zip per unit and an update zip, and serves them under /files/
 * with byte ranges. Dates are "/Date(ms)/" around the start time. Run alone with main (port 18080)
 * or in-process with start(port).
 */
public class StubServer {
	private static final String SEED = "stubs/server/seed.json";
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final long startTime = System.currentTimeMillis();
	private final String base;
	private final Path files;

	private final JsonArray users;
	private final JsonArray classes;
	private final JsonArray relations;
	private final JsonArray courses;
	private final JsonArray tasks;
	private final JsonObject app;
	/** 单元ID -> {ID, Title} */
	private final Map<String, JsonObject> units = new LinkedHashMap<String, JsonObject>();
	/** 题目ID -> 题目（已补全 ParentID、UnitID、地址等） */
	private final Map<String, JsonObject> questions = new HashMap<String, JsonObject>();
	/** 大题ID或单元ID -> 其小题或大题，按顺序 */
	private final Map<String, List<JsonObject>> children = new HashMap<String, List<JsonObject>>();
	/** 单元ID -> 该单元题目用到的 mp3/jpg 文件名 */
	private final Map<String, Set<String>> unitFiles = new LinkedHashMap<String, Set<String>>();
	/** 单元ID -> {zip 文件名, MD5} */
	private final Map<String, String[]> unitZips = new HashMap<String, String[]>();
	private String updateZip;
	private String updateMd5;
	/** 作业ID -> 题目ID -> 答题状态 */
	private final Map<String, Map<String, Progress>> progress = new HashMap<String, Map<String, Progress>>();
	private int relationSeq = 700;
	private int audioSeq = 0;

	/** 一道题在一份作业中的答题状态 */
	private static class Progress {
		/** 完成时保存的答题记录（StuAnswer） */
		JsonObject answer;
		/** 每次保存的操作记录（OperateRecordList），Round 从 1 起 */
		final JsonArray records = new JsonArray();
	}

	/** 上传的文件部分 */
	private static class Upload {
		String filename;
		byte[] data;
	}

	private StubServer(int port) throws IOException {
		JsonObject seed = JsonParser.parseString(
				new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		files = Files.createTempDirectory("stubserver");
		users = seed.getAsJsonArray("Users");
		classes = seed.getAsJsonArray("Classes");
		relations = seed.getAsJsonArray("Relations");
		courses = seed.getAsJsonArray("Courses");
		tasks = seed.getAsJsonArray("Tasks");
		app = seed.getAsJsonObject("App");
		for (JsonElement c : courses) {
			JsonObject course = c.getAsJsonObject();
			Files.createDirectories(files.resolve(str(course, "ID")));
			writeJpg(files.resolve(str(course, "ID")).resolve(str(course, "CourseCover")), str(course, "KeyWord"));
			for (JsonElement u : course.getAsJsonArray("Units")) {
				JsonObject unit = u.getAsJsonObject();
				String unitId = str(unit, "ID");
				JsonObject info = new JsonObject();
				info.addProperty("ID", unitId);
				info.addProperty("Title", str(unit, "Title"));
				units.put(unitId, info);
				unitFiles.put(unitId, new LinkedHashSet<String>());
				for (JsonElement q : unit.getAsJsonArray("Questions")) {
					addQuestion(q.getAsJsonObject(), null, unitId);
				}
			}
		}
		for (JsonElement t : tasks) {
			JsonObject task = t.getAsJsonObject();
			task.addProperty("StartDate", date(startTime + (long) (task.get("StartDays").getAsDouble() * DAY)));
			task.addProperty("EndDate", date(startTime + (long) (task.get("EndDays").getAsDouble() * DAY)));
			if (task.has("SubmitDays")) {
				task.addProperty("SubmitDate", date(startTime + (long) (task.get("SubmitDays").getAsDouble() * DAY)));
			}
			if (str(task, "IsDo").equals("1")) {
				task.addProperty("DoDate", str(task, "StartDate"));
			}
			for (JsonElement a : task.getAsJsonArray("Answers")) {
				JsonObject answer = a.getAsJsonObject();
				if (answer.has("Remark")) {
					answer.addProperty("Remark", fileUrl(String.valueOf(task.get("UnitID").getAsInt()), str(answer, "Remark")));
				}
				save(task, answer, true, false);
			}
		}
		buildFiles();
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	/**
	 * 在本机给定端口启动（0 表示任选空闲端口）；种子数据从工作目录下的 stubs/server/seed.json 读取。
	 */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** 停止服务并删除生成的文件 */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		try (Stream<Path> walk = Files.walk(files)) {
			for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
				Files.deleteIfExists(p);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 服务地址，如 "http://127.0.0.1:18080/" */
	public String getBaseUrl() {
		return base;
	}

	/** 设置服务器上的应用版本（如 "V2.0"），版本检查据此判断是否有新版本 */
	public synchronized void setAppVersion(String version) {
		app.addProperty("Version", version);
	}

	public static void main(String[] args) {
		final StubServer stub = start(18080);
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		System.out.println("StubServer serving " + stub.getBaseUrl() + " (seed " + SEED + ")");
	}

	// ---------------------------------------------------------------- 请求分发

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, files.resolve(path.substring("/files/".length())));
				return;
			}
			Map<String, String> form = new HashMap<String, String>();
			List<Upload> uploads = new ArrayList<Upload>();
			readForm(ex, form, uploads);
			String name = path.substring(1);
			String answer;
			synchronized (this) {
				answer = answer(name, form, uploads);
			}
			if (answer == null) {
				send(ex, 404, "text/plain; charset=utf-8", "no such endpoint: " + name);
			} else if (name.equals("AppUploadAudio")) {
				send(ex, 200, "text/plain; charset=utf-8", answer);
			} else {
				send(ex, 200, "application/json; charset=utf-8", answer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private String answer(String name, Map<String, String> f, List<Upload> uploads) throws IOException {
		switch (name) {
		case "Login":
			return login(f.get("UserName"), f.get("Password"));
		case "GetCourseList":
			return getCourseList();
		case "GetUnitList":
			return getUnitList(f.get("Grade"), f.get("BookReel"));
		case "GetQuestionByUnit":
			return getQuestionByUnit(f.get("UnitID"));
		case "GetQuestionInfo":
			return getQuestionInfo(f.get("QuestionID"));
		case "GetQuestionListByTaskID":
			return getQuestionListByTaskID(f.get("TaskID"), f.get("UserID"));
		case "GetStuTaskList":
			return getStuTaskList(f.get("UserID"), f.get("TaskEndDate"), f.get("PageSize"));
		case "GetTaskReport":
			return getTaskReport(f.get("StuTaskID"), f.get("UserID"));
		case "DownLoadFiles":
			return downLoadFiles(f.get("UnitID"));
		case "AppUploadAudio":
			return appUploadAudio(f.get("QuestionID"), f.get("AudioUrl"), f.get("UserID"), uploads);
		case "AndroidSaveQuestionAnswer":
			return saveQuestionAnswer(f.get("FormData"));
		case "SubmitTask":
			return submitTask(f.get("StuTaskID"), f.get("UserID"));
		case "GetUserInfoByName":
			return getUserInfoByName(f.get("UserName"));
		case "VerifyRelationUser":
			return verifyRelationUser(f.get("UserName"));
		case "CheckTrueNameInfo":
			return checkTrueNameInfo(f.get("UserID"), f.get("SchoolID"), f.get("TrueName"));
		case "UpadteUserInfo":
			return updateUserInfo(f);
		case "AddRelation":
			return addRelation(f.get("SelfID"), f.get("OtherID"), f.get("ClassID"), f.get("ClassName"));
		case "RemoveRelation":
			return removeRelation(f.get("ID"), f.get("SelfID"));
		case "GetTeaRelation":
			return getTeaRelation(f.get("SelfID"));
		case "AppUpdateUrl":
			return appUpdateUrl(f.get("Form"));
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- 用户与师生关系

	private String login(String userName, String password) {
		JsonObject user = find(users, "UserName", userName);
		if (user == null || !str(user, "Password").equals(password)) {
			return fail("用户名或密码错误");
		}
		return ok("data", userInfo(user));
	}

	private String getUserInfoByName(String userName) {
		JsonObject user = find(users, "UserName", userName);
		if (user == null) {
			return fail("用户不存在");
		}
		return ok("data", userInfo(user));
	}

	private String verifyRelationUser(String userName) {
		JsonObject user = find(users, "UserName", userName == null ? null : userName.trim());
		if (user == null) {
			return fail("查找不到该用户");
		}
		JsonArray classList = new JsonArray();
		for (JsonElement c : classes) {
			JsonObject cls = c.getAsJsonObject();
			if (str(cls, "TeacherID").equals(str(user, "UserID"))) {
				JsonObject info = new JsonObject();
				info.addProperty("ID", str(cls, "ID"));
				info.addProperty("ClassName", str(cls, "ClassName"));
				info.addProperty("SchoolID", str(cls, "SchoolID"));
				info.addProperty("HasStudentList", cls.getAsJsonArray("Students").size() > 0 ? 1 : 0);
				classList.add(info);
			}
		}
		JsonObject data = new JsonObject();
		data.add("UserInfo", userInfo(user));
		data.add("ClassList", classList.size() > 0 ? classList : JsonNull.INSTANCE);
		return ok("data", data);
	}

	private String checkTrueNameInfo(String userId, String schoolId, String trueName) {
		return ok("data", GSON.toJsonTree(nameSuffix(userId, schoolId, trueName)));
	}

	/**
	 * 同校其他用户已用该真实姓名时返回建议加在姓名后的数字（"1"、"2"…中第一个未被使用的），否则返回 ""。
	 */
	private String nameSuffix(String userId, String schoolId, String trueName) {
		if (!nameTaken(userId, schoolId, trueName)) {
			return "";
		}
		int n = 1;
		while (nameTaken(userId, schoolId, trueName + n)) {
			n++;
		}
		return String.valueOf(n);
	}

	private boolean nameTaken(String userId, String schoolId, String trueName) {
		for (JsonElement u : users) {
			JsonObject user = u.getAsJsonObject();
			if (!str(user, "UserID").equals(userId) && str(user, "SchoolID").equals(schoolId)
					&& str(user, "TrueName").equals(trueName)) {
				return true;
			}
		}
		return false;
	}

	/** 修改真实姓名、学校和密码；学校ID字段名两种写法（SchoolId、SchoolID）都收 */
	private String updateUserInfo(Map<String, String> f) {
		JsonObject user = find(users, "UserID", f.get("UserID"));
		if (user == null) {
			return fail("用户不存在");
		}
		String password = value(f.get("Password"));
		if (!password.equals("") && !str(user, "Password").equals(f.get("OldPassword"))) {
			return fail("旧密码不正确");
		}
		String schoolId = value(f.containsKey("SchoolId") ? f.get("SchoolId") : f.get("SchoolID"));
		if (!schoolId.matches("\\d+")) {
			schoolId = str(user, "SchoolID");
		}
		String trueName = value(f.get("TrueName"));
		if (!trueName.equals("")) {
			String suffix = nameSuffix(str(user, "UserID"), schoolId, trueName);
			if (!suffix.equals("")) {
				JsonObject result = new JsonObject();
				result.addProperty("Success", true);
				result.addProperty("data", suffix);
				result.addProperty("message", "该学校已有相同姓名的学生");
				return GSON.toJson(result);
			}
			user.addProperty("TrueName", trueName);
		}
		user.addProperty("SchoolID", Integer.parseInt(schoolId));
		if (!value(f.get("SchoolName")).equals("")) {
			user.addProperty("SchoolName", f.get("SchoolName"));
		}
		if (!password.equals("")) {
			user.addProperty("Password", password);
		}
		return ok("data", userInfo(user));
	}

	private String addRelation(String selfId, String otherId, String classId, String className) {
		JsonObject student = find(users, "UserID", selfId);
		JsonObject teacher = find(users, "UserID", otherId);
		if (student == null || teacher == null || teacher.get("UserRoles").getAsInt() != 12) {
			return fail("用户不存在");
		}
		JsonObject old = find(relations, "SelfID", selfId);
		if (old != null) {
			return fail(str(old, "OtherID").equals(otherId) ? "双方已经是师生关系" : "已经绑定了老师，请先解除绑定");
		}
		JsonObject cls = null;
		for (JsonElement c : classes) {
			JsonObject candidate = c.getAsJsonObject();
			if (str(candidate, "TeacherID").equals(otherId) && (value(classId).equals("")
					? str(candidate, "ClassName").equals(className) : str(candidate, "ID").equals(classId))) {
				cls = candidate;
			}
		}
		if (cls == null) {
			return fail("该老师没有这个班级");
		}
		cls.getAsJsonArray("Students").add(selfId);
		JsonObject relation = new JsonObject();
		relation.addProperty("ID", String.valueOf(++relationSeq));
		relation.addProperty("SelfID", selfId);
		relation.addProperty("OtherID", otherId);
		relation.addProperty("ClassID", str(cls, "ID"));
		relation.addProperty("ClassName", str(cls, "ClassName"));
		// 是否允许学生自己解除绑定，由老师决定："1" 允许
		relation.addProperty("Message", teacher.has("AllowRemove") ? str(teacher, "AllowRemove") : "1");
		relations.add(relation);
		return ok("data", GSON.toJsonTree("绑定老师成功"));
	}

	private String removeRelation(String id, String selfId) {
		JsonObject relation = find(relations, "ID", id);
		if (relation == null || !str(relation, "SelfID").equals(selfId)) {
			return fail("没有找到绑定关系");
		}
		if (!str(relation, "Message").equals("1")) {
			return fail("老师不允许解除绑定");
		}
		relations.remove(relation);
		JsonObject cls = find(classes, "ID", str(relation, "ClassID"));
		if (cls != null) {
			cls.getAsJsonArray("Students").remove(GSON.toJsonTree(selfId));
		}
		JsonObject result = new JsonObject();
		result.addProperty("Success", true);
		result.addProperty("message", "解除绑定成功");
		return GSON.toJson(result);
	}

	private String getTeaRelation(String selfId) {
		JsonObject relation = find(relations, "SelfID", selfId);
		return ok("data", relation == null ? JsonNull.INSTANCE : relation);
	}

	// ---------------------------------------------------------------- 课本、单元与题目

	private String getCourseList() {
		JsonArray data = new JsonArray();
		for (JsonElement c : courses) {
			JsonObject course = c.getAsJsonObject();
			JsonObject info = new JsonObject();
			for (String key : new String[] { "ID", "Edition", "BookReel", "Grade", "KeyWord" }) {
				info.add(key, course.get(key));
			}
			info.addProperty("CourseCover", base + "files/" + str(course, "ID") + "/" + str(course, "CourseCover"));
			data.add(info);
		}
		return ok("data", data);
	}

	private String getUnitList(String grade, String bookReel) {
		for (JsonElement c : courses) {
			JsonObject course = c.getAsJsonObject();
			if (str(course, "Grade").equals(grade) && str(course, "BookReel").equals(bookReel)) {
				JsonArray data = new JsonArray();
				for (JsonElement u : course.getAsJsonArray("Units")) {
					data.add(units.get(str(u.getAsJsonObject(), "ID")));
				}
				return ok("data", data);
			}
		}
		return fail("没有该课本的单元");
	}

	private String getQuestionByUnit(String unitId) {
		if (!units.containsKey(unitId)) {
			return fail("没有该单元的题目");
		}
		JsonArray data = new JsonArray();
		for (JsonObject q : children.get(unitId)) {
			data.add(q);
		}
		return ok("data", data);
	}

	private String getQuestionInfo(String questionId) {
		JsonObject q = questions.get(questionId);
		if (q == null) {
			return fail("题目不存在");
		}
		JsonArray data = new JsonArray();
		data.add(q);
		for (JsonObject sub : subs(questionId)) {
			data.add(sub);
		}
		return ok("data", data);
	}

	/** 题目入库：补全小题从大题继承的字段，文件名换成完整地址并记下要生成的文件 */
	private void addQuestion(JsonObject seed, JsonObject parent, String unitId) {
		JsonObject q = seed.deepCopy();
		JsonElement subs = q.remove("Subs");
		String id = str(q, "QuestionID");
		q.addProperty("UnitID", Integer.parseInt(unitId));
		if (parent == null) {
			q.add("ParentID", JsonNull.INSTANCE);
		} else {
			q.addProperty("ParentID", str(parent, "QuestionID"));
			for (String key : new String[] { "Title", "QuestionType", "Part" }) {
				if (!q.has(key)) {
					q.addProperty(key, str(parent, key));
				}
			}
		}
		if (!q.has("QuestionsContent")) {
			q.addProperty("QuestionsContent", "");
		}
		for (String key : new String[] { "Mp3Url", "ImgUrl" }) {
			if (q.has(key)) {
				q.addProperty(key, fileUrl(unitId, str(q, key)));
			}
		}
		if (q.has("SelectList")) {
			for (JsonElement s : q.getAsJsonArray("SelectList")) {
				JsonObject selection = s.getAsJsonObject();
				if (selection.has("ImgUrl")) {
					selection.addProperty("ImgUrl", fileUrl(unitId, str(selection, "ImgUrl")));
				}
			}
		}
		questions.put(id, q);
		String owner = parent == null ? unitId : str(parent, "QuestionID");
		if (!children.containsKey(owner)) {
			children.put(owner, new ArrayList<JsonObject>());
		}
		children.get(owner).add(q);
		if (subs != null) {
			for (JsonElement sub : subs.getAsJsonArray()) {
				addQuestion(sub.getAsJsonObject(), q, unitId);
			}
		}
	}

	private List<JsonObject> subs(String questionId) {
		List<JsonObject> list = children.get(questionId);
		return list == null ? new ArrayList<JsonObject>() : list;
	}

	/** 单元文件的地址：mp3 在单元的 mp3/ 下，jpg 在 img/ 下（与解压后的本地目录一致） */
	private String fileUrl(String unitId, String name) {
		if (name.contains("://") || !(name.endsWith(".mp3") || name.endsWith(".jpg"))) {
			return name;
		}
		unitFiles.get(unitId).add(name);
		return base + "files/" + unitId + (name.endsWith(".mp3") ? "/mp3/" : "/img/") + name;
	}

	// ---------------------------------------------------------------- 作业

	/** 按作业记录ID，或按作业ID加学生ID查找学生的作业 */
	private JsonObject findTask(String id, String userId) {
		for (JsonElement t : tasks) {
			JsonObject task = t.getAsJsonObject();
			if (str(task, "ID").equals(id)
					|| (str(task, "TaskID").equals(id) && str(task, "StudentUserID").equals(userId))) {
				return task;
			}
		}
		return null;
	}

	private String getStuTaskList(String userId, String taskEndDate, String pageSize) {
		if (find(users, "UserID", userId) == null) {
			return fail("没有作业信息");
		}
		long from = Long.MIN_VALUE;
		long to = Long.MAX_VALUE;
		if (!value(taskEndDate).equals("")) {
			// 选了月份：只要截止日期在该月1日到所给时刻之间的作业
			try {
				Calendar end = Calendar.getInstance();
				end.setTime(new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(taskEndDate));
				to = end.getTimeInMillis();
				end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), 1, 0, 0, 0);
				end.set(Calendar.MILLISECOND, 0);
				from = end.getTimeInMillis();
			} catch (java.text.ParseException e) {
				return fail("日期格式不正确");
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement t : tasks) {
			JsonObject task = t.getAsJsonObject();
			long end = millis(str(task, "EndDate"));
			if (str(task, "StudentUserID").equals(userId) && end >= from && end <= to) {
				list.add(task);
			}
		}
		list.sort(Comparator.comparingLong((JsonObject task) -> millis(str(task, "StartDate"))).reversed());
		int size = value(pageSize).matches("\\d+") ? Integer.parseInt(pageSize) : list.size();
		JsonArray rows = new JsonArray();
		for (JsonObject task : list.subList(0, Math.min(size, list.size()))) {
			rows.add(taskRow(task));
		}
		JsonObject data = new JsonObject();
		data.add("Rows", rows);
		data.addProperty("datetime", date(System.currentTimeMillis()));
		return ok("data", data);
	}

	private JsonObject taskRow(JsonObject task) {
		JsonObject row = new JsonObject();
		for (String key : new String[] { "ID", "TaskID", "TaskTitle", "UnitID", "StudentUserID", "TeacherID", "ClassID",
				"ClassName", "StartDate", "EndDate", "DoDate", "SubmitDate", "IsDo", "IsSubmit", "QuestionTimes" }) {
			if (task.has(key)) {
				row.add(key, task.get(key));
			}
		}
		row.addProperty("IsTrial", "0");
		row.addProperty("KeyWord", str(units.get(String.valueOf(task.get("UnitID").getAsInt())), "Title"));
		row.addProperty("Score", 100);
		row.addProperty("StuScore", taskScore(task));
		int stars = 0;
		for (Progress p : progress(task).values()) {
			if (p.answer != null) {
				stars += p.answer.get("Stars").getAsInt();
			}
		}
		row.addProperty("GetStars", String.valueOf(stars));
		return row;
	}

	private String getQuestionListByTaskID(String taskId, String userId) {
		JsonObject task = findTask(taskId, userId);
		if (task == null) {
			return fail("没有找到作业");
		}
		JsonArray data = new JsonArray();
		int sort = 0;
		for (JsonElement id : task.getAsJsonArray("Questions")) {
			JsonObject q = withProgress(task, questions.get(id.getAsString()));
			q.addProperty("TaskQuestionSort", ++sort);
			q.addProperty("QuestionTimes", Integer.parseInt(str(task, "QuestionTimes")));
			data.add(q);
			for (JsonObject sub : subs(id.getAsString())) {
				data.add(withProgress(task, sub));
			}
		}
		return ok("data", data);
	}

	private JsonObject withProgress(JsonObject task, JsonObject question) {
		JsonObject q = question.deepCopy();
		Progress p = progress(task).get(str(q, "QuestionID"));
		q.add("StuAnswer", p == null || p.answer == null ? JsonNull.INSTANCE : p.answer);
		q.add("OperateRecordList", p == null ? new JsonArray() : p.records);
		return q;
	}

	private String saveQuestionAnswer(String formData) {
		JsonObject form = JsonParser.parseString(formData).getAsJsonObject();
		JsonObject task = findTask(str(form, "StuTaskID"), str(form, "UserID"));
		if (task == null || !str(task, "StudentUserID").equals(str(form, "UserID"))) {
			return fail("没有找到作业");
		}
		boolean finish = form.has("IsFinish") && form.get("IsFinish").getAsInt() == 1;
		for (JsonElement a : form.getAsJsonArray("AnswerList")) {
			save(task, a.getAsJsonObject(), finish, true);
		}
		if (!str(task, "IsDo").equals("1")) {
			task.addProperty("IsDo", "1");
			task.addProperty("DoDate", date(System.currentTimeMillis()));
		}
		JsonObject result = new JsonObject();
		result.addProperty("Success", true);
		result.addProperty("message", "保存成功");
		return GSON.toJson(result);
	}

	/**
	 * 记下一条答题记录：每次都加一条操作记录（Round 依次为 1、2…）；finish 时它成为该题的答题记录，
	 * 学生的星星数按新旧记录的星数之差增减（种子数据里的记录不计）。
	 */
	private void save(JsonObject task, JsonObject answer, boolean finish, boolean countStars) {
		Map<String, Progress> map = progress(task);
		String id = str(answer, "QuestionID");
		if (!map.containsKey(id)) {
			map.put(id, new Progress());
		}
		Progress p = map.get(id);
		JsonObject record = answer.deepCopy();
		record.addProperty("Round", p.records.size() + 1);
		p.records.add(record);
		if (finish) {
			int old = p.answer == null ? 0 : p.answer.get("Stars").getAsInt();
			p.answer = answer.deepCopy();
			if (countStars) {
				JsonObject user = find(users, "UserID", str(task, "StudentUserID"));
				user.addProperty("StarNumber", user.get("StarNumber").getAsInt() + answer.get("Stars").getAsInt() - old);
			}
		}
	}

	private Map<String, Progress> progress(JsonObject task) {
		String id = str(task, "ID");
		if (!progress.containsKey(id)) {
			progress.put(id, new HashMap<String, Progress>());
		}
		return progress.get(id);
	}

	private String submitTask(String stuTaskId, String userId) {
		JsonObject task = findTask(stuTaskId, userId);
		if (task == null || !str(task, "StudentUserID").equals(userId)) {
			return fail("没有找到作业");
		}
		task.addProperty("IsDo", "1");
		task.addProperty("IsSubmit", "1");
		task.addProperty("SubmitDate", date(System.currentTimeMillis()));
		JsonObject result = new JsonObject();
		result.addProperty("Success", true);
		result.addProperty("message", "提交成功");
		return GSON.toJson(result);
	}

	private String getTaskReport(String stuTaskId, String userId) {
		JsonObject task = findTask(stuTaskId, userId);
		if (task == null) {
			return fail("没有找到作业");
		}
		JsonObject student = find(users, "UserID", str(task, "StudentUserID"));
		String total = score(taskScore(task));
		// 三类能力（口语、听力、笔试）中平均分最低的一类
		Map<String, float[]> powers = new LinkedHashMap<String, float[]>();
		for (JsonElement id : task.getAsJsonArray("Questions")) {
			JsonObject q = questions.get(id.getAsString());
			float[] sum = powers.computeIfAbsent(powerType(str(q, "QuestionType")), k -> new float[2]);
			sum[0] += questionScore(task, q);
			sum[1]++;
		}
		String minType = null;
		for (Map.Entry<String, float[]> e : powers.entrySet()) {
			if (minType == null || e.getValue()[0] / e.getValue()[1] < powers.get(minType)[0] / powers.get(minType)[1]) {
				minType = e.getKey();
			}
		}
		JsonArray data = new JsonArray();
		for (JsonElement id : task.getAsJsonArray("Questions")) {
			JsonObject q = questions.get(id.getAsString());
			float s = questionScore(task, q);
			JsonObject info = new JsonObject();
			info.addProperty("StuTaskID", str(task, "ID"));
			info.addProperty("UserID", str(student, "UserID"));
			info.addProperty("TrueName", str(student, "TrueName"));
			info.addProperty("IsSubmit", str(task, "IsSubmit"));
			info.addProperty("SubmitDate", task.has("SubmitDate") ? str(task, "SubmitDate") : "");
			info.addProperty("QuestionTimes", str(task, "QuestionTimes"));
			info.addProperty("StuScore", total);
			info.addProperty("Title", str(q, "Title"));
			info.addProperty("Part", str(q, "Part"));
			info.addProperty("QuestionType", str(q, "QuestionType"));
			info.addProperty("QuestionScore", "100");
			info.addProperty("QuestionStuScore", score(s));
			info.addProperty("QuestionRate", score(s) + "%");
			info.addProperty("MinScoreType", minType);
			data.add(info);
		}
		return ok("data", data);
	}

	/** 作业得分：各大题得分（满分100）的平均 */
	private float taskScore(JsonObject task) {
		JsonArray ids = task.getAsJsonArray("Questions");
		float sum = 0;
		for (JsonElement id : ids) {
			sum += questionScore(task, questions.get(id.getAsString()));
		}
		return ids.size() == 0 ? 0 : Math.round(sum / ids.size() * 10) / 10f;
	}

	/** 大题得分（满分100）：有大题记录用它，否则为各小题得分率的平均（未答为0） */
	private float questionScore(JsonObject task, JsonObject q) {
		Map<String, Progress> map = progress(task);
		String type = str(q, "QuestionType");
		Progress p = map.get(str(q, "QuestionID"));
		if (p != null && p.answer != null) {
			return percent(p.answer, type);
		}
		List<JsonObject> list = subs(str(q, "QuestionID"));
		float sum = 0;
		for (JsonObject sub : list) {
			Progress sp = map.get(str(sub, "QuestionID"));
			if (sp != null && sp.answer != null) {
				sum += percent(sp.answer, type);
			}
		}
		return list.isEmpty() ? 0 : sum / list.size();
	}

	/** 一条记录的得分率：跟读题的 StuScore 本身是百分制，其他题是 StuScore 占 Score 的比例 */
	private static float percent(JsonObject answer, String type) {
		float stu = answer.get("StuScore").getAsFloat();
		float full = answer.has("Score") ? answer.get("Score").getAsFloat() : 0;
		if (type.equals("T001") || type.equals("T002") || full <= 0) {
			return Math.min(stu, 100);
		}
		return Math.min(stu / full * 100, 100);
	}

	/** 题型的能力分类，同 QuestionUtil.setPowerTypeIcon */
	private static String powerType(String type) {
		if (type.equals("T001") || type.equals("T002")) {
			return "口语";
		}
		if (Arrays.asList("T014", "T015", "T016", "T017", "T018", "T022", "T023", "T025", "T027", "T028").contains(type)) {
			return "笔试";
		}
		return "听力";
	}

	private static String score(float s) {
		return String.valueOf(Math.round(s));
	}

	// ---------------------------------------------------------------- 文件：单元资源包、录音、版本更新

	private String downLoadFiles(String unitId) {
		JsonObject result = new JsonObject();
		String[] zip = unitZips.get(unitId);
		result.addProperty("Success", zip != null);
		result.addProperty("ErrorMsg", zip == null ? "没有该单元的资源" : "");
		result.addProperty("Data", zip == null ? "" : base + "files/" + zip[0]);
		result.addProperty("MD5", zip == null ? "" : zip[1]);
		result.addProperty("OperateDate", date(System.currentTimeMillis()));
		return GSON.toJson(result);
	}

	/**
	 * 保存录音并回答它们的播放地址（纯文本，多个用 @ 隔开，与 QuestionID 一一对应）。录音取自上传的文件部分；
	 * 没有上传时，AudioUrl 指向本机可读的文件就复制过来，否则原样作为播放地址。
	 */
	private String appUploadAudio(String questionId, String audioUrl, String userId, List<Upload> uploads)
			throws IOException {
		String[] ids = value(questionId).split("@", -1);
		String[] urls = value(audioUrl).split("@", -1);
		List<String> answer = new ArrayList<String>();
		for (int i = 0; i < ids.length; i++) {
			String url = i < urls.length ? urls[i] : "";
			byte[] data = null;
			String name = url;
			if (i < uploads.size()) {
				data = uploads.get(i).data;
				name = uploads.get(i).filename;
			} else if (!url.equals("") && (!url.contains("://") || url.startsWith("file:"))) {
				File file = url.startsWith("file:") ? new File(URI.create(url)) : new File(url);
				if (file.isFile()) {
					data = Files.readAllBytes(file.toPath());
				}
			}
			if (data == null) {
				answer.add(url);
				continue;
			}
			String ext = name.lastIndexOf('.') > name.lastIndexOf('/') ? name.substring(name.lastIndexOf('.')) : "";
			String path = "audio/" + value(userId) + "_" + ids[i] + "_" + (++audioSeq) + ext;
			Files.createDirectories(files.resolve("audio"));
			Files.write(files.resolve(path), data);
			answer.add(base + "files/" + path);
		}
		return String.join("@", answer);
	}

	private String appUpdateUrl(String formText) {
		JsonObject form = JsonParser.parseString(formText).getAsJsonObject();
		JsonObject data = JsonParser.parseString(str(form, "Data")).getAsJsonObject();
		if (!str(form, "Function").equals("GetNewAppVersion") || !str(data, "AppID").equals(str(app, "AppID"))) {
			return fail("没有该应用的版本信息");
		}
		JsonObject version = new JsonObject();
		version.addProperty("UpdateURL", base + "files/" + updateZip);
		version.addProperty("Version", str(app, "Version"));
		version.addProperty("UpdateMD5", updateMd5);
		version.add("IsUpdate", app.get("IsUpdate"));
		version.addProperty("Description", str(app, "Description"));
		JsonObject result = new JsonObject();
		result.addProperty("Success", true);
		result.add("Data", version);
		return GSON.toJson(result);
	}

	/** 写出各单元的 mp3、jpg 并打包成 zip（包内 mp3/、img/ 两个目录），再打包更新包；同时记下 MD5 */
	private void buildFiles() throws IOException {
		for (Map.Entry<String, Set<String>> unit : unitFiles.entrySet()) {
			Path dir = files.resolve(unit.getKey());
			for (String name : unit.getValue()) {
				boolean mp3 = name.endsWith(".mp3");
				Path file = dir.resolve(mp3 ? "mp3" : "img").resolve(name);
				Files.createDirectories(file.getParent());
				if (mp3) {
					Files.write(file, silentMp3());
				} else {
					writeJpg(file, name);
				}
			}
			String zip = "unit_" + unit.getKey() + ".zip";
			try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(files.resolve(zip)));
					Stream<Path> walk = Files.walk(dir)) {
				for (Path p : walk.sorted().collect(Collectors.toList())) {
					if (p.equals(dir)) {
						continue;
					}
					String entry = dir.relativize(p).toString().replace(File.separatorChar, '/');
					if (Files.isDirectory(p)) {
						out.putNextEntry(new ZipEntry(entry + "/"));
					} else {
						out.putNextEntry(new ZipEntry(entry));
						out.write(Files.readAllBytes(p));
					}
					out.closeEntry();
				}
			}
			unitZips.put(unit.getKey(), new String[] { zip, md5(files.resolve(zip)) });
		}
		String apk = str(app, "ApkName");
		updateZip = apk.substring(0, apk.lastIndexOf('.')) + ".zip";
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(files.resolve(updateZip)))) {
			out.putNextEntry(new ZipEntry(apk));
			out.write(("placeholder apk of the server stand-in, " + str(app, "Version")).getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		updateMd5 = md5(files.resolve(updateZip));
	}

	/** 约半秒的静音 MP3（MPEG-1 Layer III，128kbps，44.1kHz，单声道，全零帧） */
	private static byte[] silentMp3() {
		int frame = 417;
		byte[] data = new byte[frame * 20];
		for (int i = 0; i < data.length; i += frame) {
			data[i] = (byte) 0xFF;
			data[i + 1] = (byte) 0xFB;
			data[i + 2] = (byte) 0x90;
			data[i + 3] = (byte) 0xC4;
		}
		return data;
	}

	/** 一张小图：按名字取底色，中间一个白圆 */
	private static void writeJpg(Path file, String name) throws IOException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.5f, 0.9f));
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.WHITE);
		g.fillOval(50, 30, 60, 60);
		g.dispose();
		ImageIO.write(image, "jpg", file.toFile());
	}

	private static String md5(Path file) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 按 Range 头（"bytes=起-" 或 "bytes=起-止"）回答部分内容，续传下载靠它 */
	private static void serveFile(HttpExchange ex, Path file) throws IOException {
		if (!Files.isRegularFile(file)) {
			send(ex, 404, "text/plain; charset=utf-8", "not found");
			return;
		}
		String name = file.getFileName().toString();
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg"
				: name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long total = Files.size(file);
		long from = 0;
		long to = total - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring("bytes=".length()).split("-", 2);
			from = Long.parseLong(r[0].trim());
			if (r.length > 1 && !r[1].trim().equals("")) {
				to = Math.min(Long.parseLong(r[1].trim()), total - 1);
			}
			if (from >= total) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
		}
		ex.sendResponseHeaders(status, to - from + 1);
		if (ex.getRequestMethod().equals("HEAD")) {
			return;
		}
		try (InputStream in = Files.newInputStream(file); OutputStream out = ex.getResponseBody()) {
			in.skip(from);
			byte[] buffer = new byte[8192];
			long left = to - from + 1;
			int n;
			while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
				out.write(buffer, 0, n);
				left -= n;
			}
		}
	}

	// ---------------------------------------------------------------- 请求与回答的格式

	/** 读表单字段：查询串，以及 application/x-www-form-urlencoded 或 multipart/form-data 的请求体 */
	private static void readForm(HttpExchange ex, Map<String, String> form, List<Upload> uploads) throws IOException {
		parseQuery(ex.getRequestURI().getRawQuery(), form);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0].replace("\"", "");
			byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, mark, 0);
			while (pos >= 0) {
				int start = pos + mark.length + 2;
				int next = indexOf(body, mark, start);
				int headerEnd = indexOf(body, gap, start);
				if (next < 0 || headerEnd < 0 || headerEnd > next) {
					break;
				}
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headerEnd + gap.length, next - 2);
				Matcher fileName = PART_FILE.matcher(headers);
				Matcher fieldName = PART_NAME.matcher(headers);
				if (fileName.find()) {
					Upload upload = new Upload();
					upload.filename = fileName.group(1);
					upload.data = content;
					uploads.add(upload);
				} else if (fieldName.find()) {
					form.put(fieldName.group(1), new String(content, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		} else {
			parseQuery(new String(body, StandardCharsets.UTF_8), form);
		}
	}

	private static void parseQuery(String query, Map<String, String> form) {
		if (query == null || query.equals("")) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String val = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static String ok(String key, JsonElement data) {
		JsonObject result = new JsonObject();
		result.addProperty("Success", true);
		result.add(key, data);
		return GSON.toJson(result);
	}

	private static String fail(String message) {
		JsonObject result = new JsonObject();
		result.addProperty("Success", false);
		result.addProperty("message", message);
		return GSON.toJson(result);
	}

	private static JsonObject userInfo(JsonObject user) {
		JsonObject info = new JsonObject();
		for (String key : new String[] { "UserID", "UserName", "TrueName", "UserRoles", "SchoolID", "SchoolName",
				"StarNumber" }) {
			info.add(key, user.get(key));
		}
		return info;
	}

	private static JsonObject find(JsonArray list, String key, String value) {
		for (JsonElement e : list) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String value(String s) {
		return s == null ? "" : s.trim();
	}

	private static String date(long millis) {
		return "/Date(" + millis + ")/";
	}

	private static long millis(String date) {
		return Long.parseLong(date.substring(date.lastIndexOf('(') + 1, date.lastIndexOf(')')));
	}
}
