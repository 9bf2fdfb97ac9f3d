/*
 * Helpers for a homework flow. They regroup question lists from the server into parts and into
 * parent/sub-question trees, give out scores and stars, and post answers, progress and submissions
 * through xUtils HttpUtils, reporting results to the caller's Handler as Message codes. The
 * structural helpers change the lists and Question objects they receive in place, so callers see
 * reordered and re-parented data afterwards. A set of integer-list helpers tracks number-matching
 * answers, using -1 for an empty slot. One static field, lastClickTime, is shared by every caller
 * of isFastDoubleClick.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.OperateRecord;
import com.zalrino.lisspeaking.data.PartContent;
import com.zalrino.lisspeaking.data.PowerTypes;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.data.Selection;
import com.zalrino.lisspeaking.data.UserInfo;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionUtil {
	/**
	 * Together with MAX_MARK this bounds the value that setRegion lets its EditText hold.
	 */
	private static final int MIN_MARK = 1;// 最低分数
	private static final int MAX_MARK = 9;// 最高分数
	/**
	 * Empties the input list into contents, one PartContent per distinct part, in order of first
	 * appearance. Each pass takes the first remaining question as the group key and pulls out
	 * every later question with the same trimmed part, whether or not they are adjacent. The group
	 * is then sorted by sort number, and the method recurses on what is left.
	 */
	public static List<PartContent> questionByPart(List<Question> list,
			List<PartContent> contents) {
		if (list != null && list.size() > 0) {
			List<Question> temp = new ArrayList<Question>();
			for (int i = 0; i < list.size(); i++) {
				if (temp.size() == 0) {
					temp.add(list.get(i));
					// Removing shifts the next element into slot i, so i is stepped back to avoid
					// skipping it.
					list.remove(i);
					i--;
				} else {
					if (temp.get(temp.size() - 1).getPart().trim()
							.equals(list.get(i).getPart().trim())) {
						temp.add(list.get(i));
						list.remove(i);
						i--;
					}
				}
			}
			sortBySortNum(temp);
			Log.e("questionByPart", "temp: " + temp.toString());
			// A group whose part is blank after trimming is sorted but not added, so its questions
			// disappear from the result.
			if (temp.get(0).getPart().trim() != null
					&& !temp.get(0).getPart().trim().equals("")) {
				PartContent content = new PartContent(temp.get(0).getPart(),
						temp);

				contents.add(content);
			}
			// Each call removes at least the first element, so the recursion ends once the list is
			// empty.
			questionByPart(list, contents);
			return contents;
		}
		return contents;
	}

	/**
	 * 获取APP录音文件播放地址
	 * 
	 * @param handler
	 * @param question
	 */
	public static void getAppUploadAudioUrl(final Context context,
			final Handler handler, final Question question,
			final int isFinish) {
		// Builds an "@"-separated QuestionID list and a matching AudioUrl list. A T001 question
		// sends its own id and one URL. A T002 question sends one entry per sub-question in order.
		// Any other type sends two empty strings. When isFinish is 1 the high-score recording is
		// sent, otherwise the current one.
		RequestParams params = new RequestParams();// 定义解析参数
		// QuestionID:必填 多个用@ 隔开
		// AudioUrl ：必填 多个用@ 隔开
		// UserID
		String quesIds = "";
		String audioUrl = "";
		if (question.getQuestionType().trim()
				.equals(QuestionTypes.T001.toString())) {
			quesIds = question.getQuestionID();
			if (isFinish == 1) {
				audioUrl = question.getHighScoreUrl();
			} else {
				audioUrl = question.getCurrScoreUrl();
			}
		} else if (question.getQuestionType().trim()
				.equals(QuestionTypes.T002.toString())) {
			// The last sub-question gets no trailing separator, so ids A, B, C become "A@B@C".
			for (int i = 0; i < question.getSubQuestions().size(); i++) {
				if (i == question.getSubQuestions().size() - 1) {
					quesIds += question.getSubQuestions().get(i)
							.getQuestionID();
					if (isFinish == 1) {
						audioUrl += question.getSubQuestions().get(i)
								.getHighScoreUrl();
					} else {
						audioUrl += question.getSubQuestions().get(i)
								.getCurrScoreUrl();
					}
				} else {
					quesIds += question.getSubQuestions().get(i)
							.getQuestionID()
							+ "@";
					if (isFinish == 1) {
						audioUrl += question.getSubQuestions().get(i)
								.getHighScoreUrl()
								+ "@";
					} else {
						audioUrl += question.getSubQuestions().get(i)
								.getCurrScoreUrl()
								+ "@";
					}
				}
			}
		}
		params.addBodyParameter("QuestionID", quesIds);
		params.addBodyParameter("AudioUrl", audioUrl);
		Log.e("getAppUploadAudioUrl", "QuestionID: " + quesIds);
		Log.e("getAppUploadAudioUrl", "AudioUrl: " + audioUrl);
		params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Configure.AppUploadAudio, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("getAppUploadAudioUrl", "连接失败！");

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String result = arg0.result;
							if (result != null) {
								Log.e("getAppUploadAudioUrl", "result: "
										+ result);
								Log.d("getAppUploadAudioUrl", "获取录音文件播放地址成功！");
								if (question.getQuestionType().trim()
										.equals(QuestionTypes.T001.toString())) {
									int stars = calculateStarsNum(question
											.getQuestionType().trim(), question
											.getHighScore(),
											question.getQuestionTimes());
									// The time spent is the minutes since DateDiff last started,
									// plus any time already stored on the previous answer record.
									float answerTime = DateDiff.getMinutes();
									if (question.getStuAnswer() != null) {
										answerTime += question.getStuAnswer()
												.getAnswerTimes();
									}
									AnswerRecord ar;
									// isFinish picks which score goes into the record: the best
									// score when finishing, the single-attempt score otherwise.
									// The server result string is passed into the record either
									// way.
									if (isFinish == 1) {
										ar = new AnswerRecord(
												question.getQuestionID(),
												null, question.getHighScore(),
												question.getScore(), stars,
												answerTime, result, question
														.getDoTimes());
									} else {
										ar = new AnswerRecord(
												question.getQuestionID(),
												null, question
														.getOnceTimeScore(),
												question.getScore(), stars,
												answerTime, result, question
														.getDoTimes());
									}
									question.setStuAnswer(ar);
									Message msg = new Message();
									msg.what = 17895720;
									msg.obj = ar;
									handler.sendMessage(msg);
									// The timer is restarted only after the record is built, so
									// the next answer's time begins here.
									DateDiff.setStartTime();
								}else if (question.getQuestionType().trim()
										.equals(QuestionTypes.T002.toString())) {
									List<AnswerRecord> temp = new ArrayList<AnswerRecord>();
									String[] urls = result.trim().split("@");
									for (int i = 0; i < question.getSubQuestions().size(); i++) {
										// The server result is split on "@" and matched to
										// sub-questions by position. A sub-question without a
										// stuAnswer is left out, and one without a URL keeps its
										// remark, so the handler always gets the records.
										if (question.getSubQuestions().get(i).getStuAnswer() == null) {
											continue;
										}
										if (i < urls.length) {
											question.getSubQuestions().get(i).getStuAnswer().setRemark(urls[i].trim());
										}
										temp.add(question.getSubQuestions().get(i).getStuAnswer());
									}
									// The parent question's own record goes last, after the
									// sub-question records.
									temp.add(question.getStuAnswer());
									Message msg = new Message();
									msg.what = 17895720;
									msg.obj = temp;
									handler.sendMessage(msg);
									return;
								}
							}
						} catch (Exception e) {
						}
					}

				});

	}

	/**
	 * Bubble-sorts the list in place by ascending sort number after sorting each question's
	 * options. Equal sort numbers keep their relative order. The same list object is returned.
	 */
	public static List<Question> sortBySortNum(List<Question> list) {
		sortSelectsFromQuestions(list);
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i - 1; j++) {
				if (list.get(j).getSort() > list.get(j + 1).getSort()) {
					Question temp = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, temp);
				}
			}
		}
		return list;
	}

	/**
	 * Orders parts by the first character of the trimmed part name only, so "A2" and "A1" count as
	 * equal. Every part must have at least one non-space character. The swap sort does not keep
	 * ties in their original order.
	 */
	public static List<PartContent> sortByPart(List<PartContent> contents) {
		for (int i = 0; i < contents.size() - 1; i++) {
			for (int j = i + 1; j < contents.size(); j++) {
				if (contents.get(i).getPart().trim().toCharArray()[0] > contents
						.get(j).getPart().trim().toCharArray()[0]) {
					PartContent temp = contents.get(i);
					contents.set(i, contents.get(j));
					contents.set(j, temp);
				}
			}
		}
		return contents;
	}

	/**
	 * 排序子题，并将大题之外的子题提取出来
	 * 
	 * @param list
	 * @param type
	 * @return
	 */
	public static List<Question> sortSubQuestions(List<Question> list, int type) {
		// Returns a new display list. Questions whose trimmed type is not a QuestionTypes name are
		// dropped. Each kept question gets a score of 100, split evenly over its sub-questions.
		// The listed types stay whole, while every other known type is replaced by its
		// sub-questions. type == 1 turns on the task-specific steps.
		List<Question> resortList = new ArrayList<Question>();
		for (int i = 0; i < list.size(); i++) {
			if (getAllDevelopedQuesTypes().contains(
					list.get(i).getQuestionType().trim())) {
				setQuestionScore(list.get(i));
				setSubsScore(list.get(i).getSubQuestions());
				// 对于大题和题型中可能有“填空”的大题则不做处理
				// 其他做处理并保留
				if (list.get(i).getQuestionType().trim()
						.equals(QuestionTypes.T002.toString())
						|| list.get(i).getQuestionType().trim()
								.equals(QuestionTypes.T006.toString())
						|| list.get(i).getQuestionType().trim()
								.equals(QuestionTypes.T012.toString())
						|| list.get(i).getQuestionType().trim()
								.equals(QuestionTypes.T013.toString())
						|| list.get(i).getQuestionType().trim()
								.equals(QuestionTypes.T019.toString())
						|| list.get(i).getQuestionType().trim()
								.equals(QuestionTypes.T021.toString())
						|| list.get(i).getQuestionType().trim()
								.equals(QuestionTypes.T022.toString())
						|| list.get(i).getQuestionType().trim()
								.equals(QuestionTypes.T023.toString())
						|| list.get(i).getQuestionType().trim()
								.equals(QuestionTypes.T024.toString())
						|| list.get(i).getQuestionType().trim()
								.equals(QuestionTypes.T025.toString())
						|| list.get(i).getQuestionType().trim()
								.equals(QuestionTypes.T026.toString())) {
					resortList.add(list.get(i));
					// Among the types kept whole, T002, T012, T013 and T022 get no combined record
					// here. For the rest, when type is 1, a record summing the sub-question scores
					// is attached.
					if (!list.get(i).getQuestionType().trim()
							.equals(QuestionTypes.T002.toString())
							&& !list.get(i).getQuestionType().trim()
									.equals(QuestionTypes.T012.toString())
							&& !list.get(i).getQuestionType().trim()
									.equals(QuestionTypes.T013.toString())
							&& !list.get(i).getQuestionType().trim()
									.equals(QuestionTypes.T022.toString())) {
						if (type == 1) {
							setLargeQuesAnswerRecord(list.get(i));
						}
					} else if (list.get(i).getQuestionType().trim()
							.equals(QuestionTypes.T002.toString())) {
						setSubSentencesScoreVisibility(list.get(i));
					}
				} else {
					// Flattened sub-questions take the parent's type, and when type is 1 also its
					// task sort, because the parent itself leaves the list.
					setQuestionTypeToSubs(list.get(i));
					if (type == 1) {
						setTaskSortToSubs(list.get(i));

					}
					resortList.addAll(list.get(i).getSubQuestions());
				}
			}
		}
		return resortList;

	}

	/**
	 * Sub-question scores are shown only once the question has been answered, either through a
	 * stored answer or at least one operate record.
	 */
	private static void setSubSentencesScoreVisibility(Question question) {
		if (question.getStuAnswer() != null
				|| (question.getOperateRecordList() != null && question
						.getOperateRecordList().size() > 0)) {
			if (question.getSubQuestions().size() > 0) {
				for (int i = 0; i < question.getSubQuestions().size(); i++) {
					question.getSubQuestions().get(i).setDisplayScore(true);
				}
			}
		}
	}

	/**
	 * Builds a fresh list of every QuestionTypes name on each call, used for membership tests
	 * against trimmed type strings.
	 */
	private static List<String> getAllDevelopedQuesTypes() {
		List<String> types = new ArrayList<String>();
		for (QuestionTypes q : QuestionTypes.values()) {
			types.add(q.toString());
		}
		return types;
	}

	/**
	 * 将TaskQuestionSort赋值给子题
	 * 
	 * @param question
	 */
	private static void setTaskSortToSubs(Question question) {
		for (int i = 0; i < question.getSubQuestions().size(); i++) {
			question.getSubQuestions().get(i)
					.setTaskQuestionSort(question.getTaskQuestionSort());
		}
	}

	/**
	 * 将大题的QuestionType赋值给子题
	 * 
	 * @param question
	 */
	private static void setQuestionTypeToSubs(Question question) {
		for (int i = 0; i < question.getSubQuestions().size(); i++) {
			question.getSubQuestions().get(i)
					.setQuestionType(question.getQuestionType());
		}
	}

	/**
	 * Questions with a null or empty option list are skipped. All other option lists are reordered
	 * in place.
	 */
	public static void sortSelectsFromQuestions(List<Question> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSelectList() != null
					&& list.get(i).getSelectList().size() > 0) {
				sortSelects(list.get(i).getSelectList());
			}
		}
	}

	/**
	 * Same stable in-place bubble sort as sortBySortNum, applied to options by their sort number.
	 */
	private static void sortSelects(List<Selection> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i - 1; j++) {
				if (list.get(j).getSort() > list.get(j + 1).getSort()) {
					Selection temp = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, temp);
				}
			}
		}
	}

	/**
	 * 设置大题的分数
	 * 
	 * @param question
	 */
	private static void setQuestionScore(Question question) {
		question.setScore(100.0f);
	}

	/**
	 * 设置小题的分数
	 * 
	 * @param subs
	 */
	private static void setSubsScore(List<Question> subs) {
		// Splits the parent's 100 points evenly. For example, three sub-questions get 33.333…
		// each. A null or empty list is left alone.
		if (subs != null && subs.size() > 0) {
			float score = 100.0f / subs.size();
			for (int i = 0; i < subs.size(); i++) {
				subs.get(i).setScore(score);
			}
		}
	}

	/**
	 * Turns a flat list into a tree. Questions with a null parent id become top-level entries,
	 * ordered by task sort. Every other question is attached to the parent whose trimmed id equals
	 * its trimmed parent id, ordered by sort, and copies that parent's questionTimes.
	 */
	public static List<Question> reorganizeTaskQuestions(List<Question> list) {
		if (list != null && list.size() > 0) {
			sortSelectsFromQuestions(list);
			List<Question> parent = new ArrayList<Question>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getParentID() == null) {
					parent.add(list.get(i));
					// Top-level questions are removed from the input so that the inner search only
					// scans children. The caller's list is left holding just the children.
					list.remove(i);
					i--;
				}
			}
			parent = sortByTaskSortNum(parent);
			for (int i = 0; i < parent.size(); i++) {
				List<Question> sub = new ArrayList<Question>();
				// Children are not removed when matched. A child whose parent id matches no parent
				// appears in no sub-list.
				for (int j = 0; j < list.size(); j++) {
					if (parent.get(i).getQuestionID().trim()
							.equals(list.get(j).getParentID().trim())) {
						list.get(j).setQuestionTimes(
								parent.get(i).getQuestionTimes());
						sub.add(list.get(j));
					}
				}
				sub = sortBySortNum(sub);
				parent.get(i).setSubQuestions(sub);
			}
			Log.e("reorganizeTaskQuestions: ", "parent: " + parent.toString());
			return parent;
		}
		// A null or empty list comes back as it is, so a task without questions shows none.
		return list;
	}

	/**
	 * Stable in-place bubble sort by ascending task sort number.
	 */
	public static List<Question> sortByTaskSortNum(List<Question> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i - 1; j++) {
				if (list.get(j).getTaskQuestionSort() > list.get(j + 1)
						.getTaskQuestionSort()) {
					Question temp = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, temp);
				}
			}
		}
		return list;
	}

	/**
	 * 获取正确答案选项号码：1/2/3
	 * 
	 * @param list
	 * @return
	 */
	public static int getCorrectSelectSort(List<Selection> list) {
		// If several options are marked as the answer, the last one wins. With no marked option,
		// or a null list, the result is 0.
		int correct = 0;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isIsAnswer()) {
					correct = list.get(i).getSort();
				}
			}
			return correct;
		}
		return correct;
	}
	
	/**
	 * 获取正确答案选项字母：A/B/C
	 * @param list
	 * @return
	 */
	public static String getCorrectSelectItem(List<Selection> list){
		// Returns the letter of the last option marked as the answer, or "" if none is marked. The
		// list must not be null.
		String item = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isIsAnswer()) {
				item = list.get(i).getSelectItem();
			}
		}
		return item;
		
	}

	/**
	 * 保存作业进度状态
	 * 
	 * @param context
	 * @param handler
	 * @param list
	 * @param StuTaskID
	 * @param isFinish
	 *            0：正常保存状态 1：表示提交后的最后一次状态
	 * @throws JSONException
	 */
	public static void saveTaskProgressState(final Context context,
			final Handler handler, List<AnswerRecord> list,
			String StuTaskID, int isFinish) throws JSONException {
		// Sends one form field, FormData, holding JSON of the form {UserID, StuTaskID,
		// AnswerList:[one object per record], IsFinish}. Building this JSON can throw
		// JSONException, which goes to the caller before any request is made.
		JSONArray array = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		for (int i = 0; i < list.size(); i++) {
			JSONObject object = new JSONObject();
			object.put("QuestionID", list.get(i).getQuestionID());
			object.put("Answer", list.get(i).getAnswer());
			object.put("StuScore", list.get(i).getStuScore());
			object.put("Score", list.get(i).getScore());
			object.put("Stars", list.get(i).getStars());
			object.put("AnswerTimes", list.get(i).getAnswerTimes());
			object.put("Remark", list.get(i).getRemark());
			object.put("Round", list.get(i).getRound());
			object.put("OperateSystem", list.get(i).getOperateSystem());
			array.put(object);
		}
		jsonObject.put("UserID", SharedPreferencesUtil.GetUserID());
		jsonObject.put("StuTaskID", StuTaskID);
		jsonObject.put("AnswerList", array);
		jsonObject.put("IsFinish", isFinish);
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("FormData", jsonObject
				.toString()));
		Log.e("saveTaskProgressState", "jsonObject: " + jsonObject.toString());
		Log.e("saveTaskProgressState", "params: " + params.toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.AndroidSaveQuestionAnswer, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("saveTaskProgressState", "连接失败！");
						Log.d("saveTaskProgressState", error.getMessage());
						Log.d("saveTaskProgressState", msg);

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							Log.e("saveTaskProgressState",
									jsonObject.toString());
							// The handler is told only on a reported success. Failures and
							// unparsable replies are logged and nothing is sent.
							if (jsonObject.getBoolean("Success")) {
								Log.d("saveTaskProgressState", "保存作业记录成功！");
								handler.sendEmptyMessage(17895729);
							} else {
								Log.d("saveTaskProgressState",
										"保存作业记录失败，请重试！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	public static void submitTask(final Context context, final Handler handler,
			String Id) {
		// 提交作业
		Log.e("submitTask", "submitTask");
		// Posts the task id and the stored user id. A network failure sends its own Message code
		// and shows a toast. A reply with Success true sends another code, and a reply with
		// Success false is only logged.
		RequestParams params = new RequestParams();

		Log.e("StuTaskID", Id);
		Log.e("UserID", SharedPreferencesUtil.GetUserID());
		params.addBodyParameter("StuTaskID", Id);
		params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Configure.SubmitTask, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("saveTaskProgressState", "连接失败！");
						handler.sendEmptyMessage(17895733);
						Toast_Util.ToastString(context, "网络异常,请重试！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getBoolean("Success")) {
								Log.d("saveTaskProgressState", "提交作业成功！");
								handler.sendEmptyMessage(17895728);
							} else {
								Log.d("saveTaskProgressState",
										"提交作业失败，请重试！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * 服务端根据用户名获取完整用户信息及星星数量
	 * 
	 * @param userName
	 *            :用户名
	 * @param handler
	 */
	public static void getUserStarsByName(String userName,
			final Handler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserName", userName);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.GetUserInfoByName, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("getUserInfoByName", "result: " + arg0.result);
						// Every backslash in the reply is removed before parsing.
						String result = arg0.result.replaceAll("\\\\", "");
						getStarsFromJson(result, handler);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("getUserInfoByName", "onFailure");
					}
				});

	}

	/**
	 * Expects {"Success": bool, "data": ...}, where data is read as a string and decoded with
	 * Gson. The star count travels in msg.arg1. Parse errors are swallowed and no message is sent.
	 */
	public static void getStarsFromJson(String result, Handler handler) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("Success");
			if (success) {
				Gson gson = new Gson();
				UserInfo userInfo = gson.fromJson(
						jsonObject.getString("data"), UserInfo.class);
				Message msg = new Message();
				msg.what = 17895730;
				msg.arg1 = userInfo.getStarNumber();
				handler.sendMessage(msg);
			} else {
				Log.e("getUserInfoByName", "false");
			}
		} catch (Exception e) {
		}
	}

	// 取得网络图片
	public static Bitmap getHttpBitmap(String url) {
		// Blocking download with a 6-second connect timeout. Any exception, including Android
		// refusing network access on the main thread, is caught and yields null.
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(6000);// 设置超时间为6秒
			conn.setDoInput(true);
			conn.setUseCaches(false);// 不缓存
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 对URL进行编码，保留其中的“:”和“/”
	 * 
	 * @param url
	 * @return
	 */
	public static String encodeUrl(String url) {
		String urlStr = null;
		try {
			urlStr = URLEncoder.encode(url, "utf-8");
			urlStr = urlStr.replaceAll("\\+", "%20");
			urlStr = urlStr.replaceAll("%3A", ":");
			urlStr = urlStr.replaceAll("%2F", "/");
			Log.e("decodeUrl", "url: " + url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return urlStr;
	}

	/**
	 * 从URL字符串中截取出文件名
	 * 
	 * @param url
	 * @return
	 */
	public static String cutUrlString(String unitId, String url) {
		String cutString = "";
		if (url != null && url != "") {
			Log.e("cutUrlString", "url: " + url);
			cutString = url.replace("//", "/").trim();
			Log.e("cutUrlString", "url: " + url);
			String[] temp = cutString.split("/");
			Log.e("cutUrlString", "temp: " + temp.toString());
			cutString = temp[temp.length - 1].trim();
			if (cutString.contains(".mp3")) {
				cutString = Configure.MAIN_FOLDER_URL
						+ unitId
						+ Configure.MP3_FOLDER + cutString;

			} else if (cutString.contains(".jpg")) {
				cutString = Configure.MAIN_FOLDER_URL
						+ unitId
						+ Configure.IMG_FOLDER + cutString;
			}
		}
		Log.e("cutUrlString", "cutString: " + cutString);
		// For a null URL only the storage directory path comes back.
		return Environment.getExternalStorageDirectory() + cutString.trim();
	}

	/**
	 * 获取不带扩展名的文件名
	 * 
	 * @param filename
	 * @return
	 */
	public static String getFileNameNoEx(String filename) {
		// Cuts at the last dot, so "a.b.mp3" gives "a.b". A name without a dot, an empty string or
		// null is returned unchanged.
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	/**
	 * 根据作业类型和分数计算得星数
	 * 
	 * @param type
	 * @param score
	 * @return 得星数
	 */
	public static int calculateStarsNum(String type, float score, int count) {
		// T001 gives 5, 3 or 1 stars per counted time for scores of at least 80, from 60 up to 80,
		// and below 60. T002 gives 10, 5 or 2. For example, T001 with score 75 and count 2 gives 3
		// × 2 = 6.
		int starsNum = 0;
		Log.e("calculateStarsNum", "score: " + score);
		switch (QuestionTypes.getType(type.trim())) {
		case T001:
			if (score >= 80) {
				starsNum = 5 * count;
			} else if (score < 80 && score >= 60) {
				starsNum = 3 * count;
			} else if (score < 60) {
				starsNum = 1 * count;
			}
			break;
		case T002:
			if (score >= 80) {
				starsNum = 10 * count;
			} else if (score < 80 && score >= 60) {
				starsNum = 5 * count;
			} else if (score < 60) {
				starsNum = 2 * count;
			}
			break;
		// Every other type ignores count and gives 5 stars for any positive score, or 0.
		default:
			if (score > 0) {
				starsNum = 5;
			} else {
				starsNum = 0;
			}
			break;
		}
		return starsNum;
	}

	// 设置分数颜色
	public static void scoreSetTextColor(Context context, TextView result,
			float score) {
		// A score of exactly 60 already counts as a pass colour.
		if (score >= 60) {
			result.setTextColor(context.getResources().getColor(
					R.color.homework_score_textsize_right));
		} else {
			result.setTextColor(context.getResources().getColor(
					R.color.homework_score_textsize_wrong));
		}
	}

	// 记录上次点击按钮的时间
	private static long lastClickTime;

	// 判断两次点击的间隔，如果小于period，则认为是多次无效点击
	public static boolean isFastDoubleClick(long period) {
		// A rejected click does not update lastClickTime, so the gap is always measured from the
		// last accepted click. With period 500, clicks at 0, 300 and 600 ms are accepted, rejected
		// and accepted.
		long time = System.currentTimeMillis();
		if (time - lastClickTime < period) {
			Log.e("ButtonUtil", "连续点击按钮间隔时间太短");
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Clamps whatever is typed into the range 1–9 after each change. An empty field is allowed.
	 */
	public static void setRegion(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString() != null && !s.toString().equals("")) {
					// Text that is not an integer makes parseInt throw inside the watcher.
					int markVal = Integer.parseInt(s.toString());
					if (markVal < MIN_MARK) {
						// setText fires the watcher again, but the new value is within range, so
						// the second pass changes nothing.
						editText.setText(String.valueOf(MIN_MARK));
					} else if (markVal > MAX_MARK) {
						editText.setText(String.valueOf(MAX_MARK));
					}
				}
			}

		});
	}

	/**
	 * 为数字匹配选项排序赋初值
	 * 
	 * @param question
	 */
	public static List<Integer> initializeNumbers(Question question) {
		// Returns one slot per sub-question, with -1 meaning empty when there is no stored answer.
		// For T002 the answer of each sub-question is parsed directly, so each sub-question must
		// carry an answer.
		List<Integer> list = new ArrayList<Integer>();
		if (question.getStuAnswer() != null) {
			if (question.getQuestionType().trim()
					.equals(QuestionTypes.T022.toString())) {
				for (int i = 0; i < question.getSubQuestions().size(); i++) {
					list.add(Integer.parseInt(question.getSubQuestions().get(i)
							.getStuAnswer().getAnswer().trim()));
				}
				return list;
			}
			// Otherwise the stored answer is a digit string giving an order, and the result holds,
			// for each number 1..n, its position. For example, "312" gives the map {3→1, 1→2,
			// 2→3}, and the list for three sub-questions becomes [2, 3, 1]. A number missing from
			// the string leaves null in its slot.
			List<Integer> recordList = convertStringToList(question
					.getStuAnswer().getAnswer());
			Map<Integer, Integer> recordMap = userNumbersToString(recordList);
			for (int i = 0; i < question.getSubQuestions().size(); i++) {
				list.add(recordMap.get(i + 1));
			}
		} else {
			for (int i = 0; i < question.getSubQuestions().size(); i++) {
				list.add(-1);
			}
		}
		return list;
	}

	/**
	 * 将数字插入ListView
	 * 
	 * @param number
	 * @param numberList
	 */
	public static void insertNumber(int number, List<Integer> numberList) {
		// Fills the first empty slot with number, unless number is already present, in which case
		// the list is unchanged. A full list is also left unchanged.
		for (int i = 0; i < numberList.size(); i++) {
			if (numberList.get(i) == -1) {
				if (!numberList.contains(number)) {
					numberList.set(i, number);
					break;
				}
			}
		}
	}

	/**
	 * 将数字从ListView中删除
	 * 
	 * @param number
	 * @param numberList
	 */
	public static void deleteNumber(int number, List<Integer> numberList) {
		// Empties only the first slot holding number. The loop body runs at most once, and an
		// absent number changes nothing.
		for (int i = 0; i < numberList.size(); i++) {
			if (numberList.indexOf(number) != -1) {
				numberList.set(numberList.indexOf(number), -1);
				break;
			}
		}
	}

	/**
	 * 检查数字匹配序号是否填满
	 * 
	 * @param numberList
	 * @return true：填满 false：未填满
	 */
	public static boolean checkNumbersFull(List<Integer> numberList) {
		// True when no slot is -1, which includes an empty list.
		int emptyCount = 0;
		for (int i = 0; i < numberList.size(); i++) {
			if (numberList.get(i) == -1) {
				emptyCount += 1;
			}
		}
		if (emptyCount == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取数字匹配大题正确的答案字符串
	 * 
	 * @param list
	 * @return
	 */
	public static String rightNumbersToString(List<Question> list) {
		// Concatenates the first expected answer of each question in order. Every question needs
		// at least one answer entry.
		String str = "";
		for (int i = 0; i < list.size(); i++) {
			str += list.get(i).getAnswerList().get(0).getAnswer().trim();
			Log.e("rightNumbersToString", "str: " + str);
		}
		return str;
	}

	/**
	 * 获取用户数字匹配排序后序号字符串
	 * 
	 * @param list
	 * @return
	 */
	public static String userSortNumbersToString(List<Integer> list) {
		// Plain concatenation, so [2, 3, 1] gives "231" and an empty slot adds "-1".
		String str = "";
		for (int i = 0; i < list.size(); i++) {
			str += list.get(i);
		}
		return str;
	}

	/**
	 * 根据顺序生成数字-位置匹配表
	 * 
	 * @param list
	 */
	public static Map<Integer, Integer> userNumbersToString(List<Integer> list) {
		// Maps each number to its 1-based position, so [3, 1, 2] gives {3→1, 1→2, 2→3}. If a
		// number appears twice, its last position wins.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				map.put(list.get(i), i + 1);
			}
			return map;
		}
		return map;
	}

	/**
	 * 获取数字匹配排序
	 * 
	 * @param map
	 * @return
	 */
	public static String userMapToString(Map<Integer, Integer> map) {
		// Reads keys 1..size in order. {3→1, 1→2, 2→3} gives "231". A missing key adds "null".
		String str = "";
		for (int i = 0; i < map.size(); i++) {
			str += map.get(i + 1);
		}
		return str;
	}

	/**
	 * Each character is read as one digit, so numbers above 9 cannot be stored this way, and any
	 * non-digit throws NumberFormatException.
	 */
	public static List<Integer> convertStringToList(String str) {
		char[] chars = str.toCharArray();
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < chars.length; i++) {
			list.add(Integer.parseInt(chars[i] + ""));
		}
		return list;
	}

	/**
	 * 设置题型图标
	 * 
	 * @param view
	 * @param quesType
	 */
	public static void setPowerTypeIcon(View view, String quesType) {
		// T001 and T002 get the speaking icon, the listed types get the writing icon, and every
		// other type falls through to the listening icon.
		switch (QuestionTypes.getType(quesType)) {
		case T001:
		case T002:
			// 口头表达
			Log.d("setPowerTypeIcon", PowerTypes.口语.toString());
			view.setBackgroundResource(R.drawable.talk);
			break;
		case T014:
		case T016:
		case T018:
		case T022:
		case T023:
		case T025:
		case T027:
		case T015:
		case T028:
		case T017:
			// 笔试
			Log.d("setPowerTypeIcon", PowerTypes.笔试.toString());
			view.setBackgroundResource(R.drawable.write);
			break;
		default:
			// 听力
			Log.d("setPowerTypeIcon", PowerTypes.听力.toString());
			view.setBackgroundResource(R.drawable.listen);
			break;
		}
	}

	/**
	 * 为大题生成答案记录
	 */
	public static void setLargeQuesAnswerRecord(Question question) {
		// The parent's record takes the sum of its answered sub-question scores. Unanswered
		// sub-questions add nothing, so scores of 40, 30 and one unanswered give 70.
		if (question.getSubQuestions() != null) {
			AnswerRecord ar;
			float totalScore = 0;
			for (int i = 0; i < question.getSubQuestions().size(); i++) {
				if (question.getSubQuestions().get(i).getStuAnswer() != null) {
					totalScore += question.getSubQuestions().get(i)
							.getStuAnswer().getStuScore();
				}
			}
			// The total is out of 100, with zero stars and zero time.
			ar = new AnswerRecord(question.getQuestionID(), "", totalScore, 100.0f,
					0, 0.0f);
			question.setStuAnswer(ar);
		}
	}

	/**
	 * 适配大小屏幕文字大小
	 * 
	 * @param html
	 * @return
	 */
	public static String adaptHtmlCodeString(String html) {
		// Font size grows linearly with the screen ratio. For example, a scale of 1.5 gives 3.0em.
		float scale = (float) (ResolutionUtil.Screen_size / ResolutionUtil.standardScreen_size);
		return "<div style=\"font-size:" + (2.0f * scale) + "em;\">" + html
				+ "</div>";
	}

	/**
	 * 检查答案是否正确
	 * 
	 * @param input
	 * @param right
	 * @return true：正确 false：错误
	 */
	public static boolean inputIsRightOrNot(String input, String right) {
		// The comparison is exact and case-sensitive after trimming both sides.
		String tInput = input.trim();
		String tRight = right.trim();
		if (tInput.equals(tRight)) {
			return true;
		}
		return false;
	}

	public static OperateRecord getLastestOperateRecord(
			List<OperateRecord> list) {
		// Never returns null. It returns the record whose round equals the number of records,
		// which for rounds 1..n is round n. With no such record, or an empty or null list, an
		// empty OperateRecord is returned.
		OperateRecord operateRecord = new OperateRecord();
		Log.e("getLastestOperateRecord", "list: " + list);
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getRound() == list.size()) {
					operateRecord = list.get(i);
					return operateRecord;
				}
			}
			return operateRecord;
		}
		return operateRecord;
	}

	public static void setHighScoreFromOperateRecord(Question question) {
		if (question.getOperateRecordList() != null
				&& question.getOperateRecordList().size() > 0) {
			int maxIndex = 0;
			for (int i = 0; i < question.getOperateRecordList().size(); i++) {
				// The high score is only ever raised. maxIndex is the best round among the
				// records, even when none beats the current value.
				if (question.getOperateRecordList().get(i).getStuScore() > question
						.getHighScore()) {
					question.setHighScore(question.getOperateRecordList().get(i)
							.getStuScore(), question.getOperateRecordList().get(i).getRemark());
				}
				// The comparison is strict, so on a tie the earliest round is kept. Scores of 60,
				// 85 and 85 give maxIndex 1.
				if (question.getOperateRecordList().get(i).getStuScore() > question
						.getOperateRecordList().get(maxIndex).getStuScore()) {
					maxIndex = i;
				}
			}
			// Each sub-question takes the score and remark from its own record at maxIndex, even
			// if that is lower than its current high score. So every sub-question's record list
			// must be at least as long as the parent's best round requires.
			if (question.getSubQuestions() != null
					&& question.getSubQuestions().size() > 0) {
				for (int i = 0; i < question.getSubQuestions().size(); i++) {
					question.getSubQuestions().get(i).
					setHighScore(question.getSubQuestions().get(i)
							.getOperateRecordList().get(maxIndex).getStuScore(),
							question.getSubQuestions().get(i).
							getOperateRecordList().get(maxIndex).getRemark());
				}
			}
		}
	}
	
	public static boolean checkAllQuestionsIsFinish(List<Question> questions){
		// Each sub-question counts as one item. A question without sub-questions counts as one
		// item itself. For example, three sub-questions with two answered, plus one answered
		// single question, give 3 of 4 and therefore false.
		int finishNum = 0;
		int totalNum = 0;
		for (int i = 0; i < questions.size(); i++) {
			if (questions.get(i).getSubQuestions() != null && questions.get(i).getSubQuestions().size() > 0) {
				totalNum += questions.get(i).getSubQuestions().size();
				for (int j = 0; j < questions.get(i).getSubQuestions().size(); j++) {
					if (questions.get(i).getSubQuestions().get(j).getStuAnswer() != null) {
						finishNum += 1;
					}
				}
			}else {
				totalNum += 1;
				if (questions.get(i).getStuAnswer() != null) {
					finishNum += 1;
				}
			}
		}
		// An empty question list gives 0 of 0 and counts as finished.
		if (finishNum == totalNum) {
			return true;
		}
		return false;
	}
}
