/*
 * Runs one question screen, either a practice set or a homework task, and swipes between questions
 * in a ViewPager. Questions load over HTTP, one request per practice question id or one request
 * for the whole task; the JSON is parsed into Question lists and then turned into pages. All
 * results reach one Handler as integer message codes, and these codes drive page setup, audio
 * playback, the recording countdown, scoring, uploads, saving progress and the return to the main
 * screen. For the two read-aloud types, playing the source audio sets a recording length. Its
 * completion message starts a countdown TimerTask and a voice evaluation, and the SDK's onStop
 * posts the score back to the handler. onCreate must read the extras before loading and must
 * create the handler before initialize posts to it.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.adapter.QuestionPageAdapter;
import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.EvaluateResult;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.CustomDialog;
import com.zalrino.lisspeaking.util.DateDiff;
import com.zalrino.lisspeaking.util.MediaPlayerUtil;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.VoiceEvaluate;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.zalrino.lisspeaking.widgets.QuesBaseHolder;
import com.zalrino.lisspeaking.widgets.QuesType1Holder;
import com.zalrino.lisspeaking.widgets.QuesType2Holder;
import com.zalrino.lisspeaking.widgets.QuesType3Holder;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the evaluation SDK's callbacks, page changes and clicks itself, so all three feed into
 * the same fields and the same handler.
 */
public class ExerciseActivity extends BaseActivity implements IOralEvalSDK.ICallback, ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private final String TAG = "ExerciseActivity";

	static final JsonParser PARSER = new JsonParser();
	static final Gson GSON = new Gson();

	private Context context = ExerciseActivity.this;

	private Handler handler;
	private ViewPager content;

	private QuestionPageAdapter pageAdapter;
	private View currentView;
	private QuesBaseHolder viewHelper;
	private QuesType1Holder type1Helper;
	private QuesType2Holder type2Helper;
	private QuesType3Holder type3Helper;
	private TextView total;
	private TextView index;
	private TextView score;
	/**
	 * Stays -1 until the first page set is built; after that it is set to 0, and onPageSelected
	 * updates it.
	 */
	private int curIndex = -1;
	/**
	 * The question on the selected page. It is an empty Question until the first load builds the
	 * pages.
	 */
	private Question curQues = new Question();
	private List<Question> questions = new ArrayList<>();

	private String unitId = "";
	private String unitTitle = "";
	private int starsNum = 0;
	private String stuTaskId = "";
	private String userId = "";
	private String ID;
	/**
	 * Comes from the extras. At 1 it keeps the submit button hidden, makes back close the screen
	 * directly and stops the delayed auto-play of speaking questions.
	 */
	private int isSubmit = 0;
	/**
	 * getQuestionsList overwrites this default from whether stuTaskId is empty, before initialize
	 * reads it in setUiStyle.
	 */
	private int type = 1;// 练习题为0，作业为1
	
	/**
	 * Used only in practice mode: one request per id, and the handler compares count with this
	 * length before it builds pages.
	 */
	private String[] quesIds;
	/**
	 * Rebuilt on each answer-record message and sent to saveTaskProgressState when there is at
	 * least one entry.
	 */
	private List<AnswerRecord> answerRecords = new ArrayList<>();
	private BitmapUtils bitmapUtils;

	private RelativeLayout bg;
	private ImageButton back;
	private ImageView help;
	private TextView title;
	private RelativeLayout scoreLayout;
	private ImageButton submit;

	/**
	 * Milliseconds of recording left. setDuration sets it, the countdown task on the timer thread
	 * decrements it, and cancelCountDownAndEvaluate zeroes it.
	 */
	private int duration = 0;
	TimerTask countDownTask;
	private Timer timer;
	private VoiceEvaluate voiceEvaluate;
	/**
	 * Set by a cancel so that the next onStop drops its result. onStop clears it again so that
	 * later attempts are scored.
	 */
	private boolean evaluateCancel = false;
	private EvaluateResult evaluateResult;
	/**
	 * The sub-question whose recording is playing during sequential playback; the completion
	 * listener advances it.
	 */
	private int playbackIndex = 0;
	/**
	 * 1 when the attempt count has reached the required times. It goes with each upload and save
	 * and returns to 1 after every save.
	 */
	private int isFinish = 1;

	/**
	 * The number of practice replies handled, failed ones included; reset to 0 by refresh.
	 */
	private int count;

	private Button refresh;
	private RelativeLayout loadLayout;

	private TextView loadFailed;
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework);
		// quesIds, stuTaskId and userId must be filled before getQuestionsList reads them. The
		// progress dialog opened by Loading is closed when the questions arrive or the load fails.
		receiveData();
		Loading();
		getQuestionsList();
		createHandler();

		initialize();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback and resets the record button. If a recording is running (tag 2), it also
		// posts the cancel message so that the countdown and evaluation end.
		setRecordButtonState();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MediaPlayerUtil.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown's timer thread ends with the screen.
		timer.cancel();
	}

	private void initialize() {
		bg = (RelativeLayout) findViewById(R.id.relativeLayout_bg);
		back = (ImageButton) findViewById(R.id.imageButton_back);
		help = (ImageView) findViewById(R.id.imageView_help);
		title = (TextView) findViewById(R.id.textView_exercise_type);
		index = (TextView) findViewById(R.id.textView_exercise_serial);
		total = (TextView) findViewById(R.id.textView_exercise_total);
		scoreLayout = (RelativeLayout) findViewById(R.id.relativeLayout_star);
		score = (TextView) findViewById(R.id.textView_star_num);
		content = (ViewPager) findViewById(R.id.viewpager_content);
		submit = (ImageButton) findViewById(R.id.button_submit);
		loadLayout = (RelativeLayout) findViewById(R.id.relativeLayout_load_failed);
		loadFailed = (TextView) findViewById(R.id.textView_load_failed);
		refresh = (Button) findViewById(R.id.button_refresh);
		back.setOnClickListener(this);
		help.setOnClickListener(this);
		submit.setOnClickListener(this);
		content.setOnPageChangeListener(this);
		bitmapUtils = new BitmapUtils(context);
		// The callback points at this activity, so audio data, errors and results arrive in
		// onAudioData, onError and onStop below.
		voiceEvaluate = new VoiceEvaluate(context);
		voiceEvaluate.setCallback(this);

		refresh.setOnClickListener(this);
		// 获取星星数
		handler.sendEmptyMessage(17895729);
		// Every countdown task is scheduled on this one Timer, and onDestroy cancels it.
		timer = new Timer();
		setUiStyle();
	}

	private void getQuestionsList() {
		// An empty task id means practice: each question id gets its own request. Otherwise the
		// whole task loads at once, using the saved user id when the extras carried no stuId.
		if (stuTaskId.equals("")) {
			type = 0;
			for (int i = 0; i < quesIds.length; i++) {
				getQuestionsById(quesIds[i]);
			}
		} else {
			type = 1;
			if (userId.equals("")) {
				userId = SharedPreferencesUtil.GetUserID();
			}
			getQuestionsByTaskId(stuTaskId, userId);
		}
	}

	private void setUiStyle() {
		// Submit starts hidden. setHomeworkStyle is the only place that shows it, on the last page
		// of an unsubmitted task.
		submit.setVisibility(View.GONE);
		scoreLayout.setVisibility(View.GONE);
		if (type == 0) {// 练习题
			bitmapUtils.display(bg, "assets/img/bg_exercise.png");
			index.setVisibility(View.GONE);
			total.setVisibility(View.GONE);
			score.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.GONE);
		} else {// 作业
			score.setVisibility(View.VISIBLE);
			bitmapUtils.display(bg, "assets/img/bg_homework.png");
		}
	}

	private void setHomeworkStyle() {
		// With 5 homework questions, the button appears when curIndex is 4, which is the last
		// page.
		if (curIndex == questions.size() - 1 && type == 1 && isSubmit == 0) {
			submit.setVisibility(View.VISIBLE);
		}
		index.setVisibility(View.VISIBLE);
		total.setVisibility(View.VISIBLE);
		// The counter is one-based: curIndex 0 with 5 questions reads "1" and "/5".
		index.setText(curIndex + 1 + "");
		total.setText("/" + questions.size());

		if (type == 0) {// 练习题
			title.setText(curQues.getTitle().trim());
		} else {
			title.setText(curQues.getTaskQuestionSort() + "、" + curQues.getTitle().trim());
		}

		// The read-aloud types show the help icon. On the first visit, performClick runs the help
		// branch of onClick, and saving the flag keeps it from opening again.
		switch (QuestionTypes.getType(curQues.getQuestionType().trim())) {

		case T001:
		case T002:
			help.setVisibility(View.VISIBLE);
			if (SharedPreferencesUtil.getFirstToExercise().equals("1")) {
				help.performClick();
				SharedPreferencesUtil.saveFirstToExercise();
			}
			break;

		default:
			help.setVisibility(View.GONE);
			break;
		}

		// Restarts the answer timer for this page; the read-aloud-text branch later reads it
		// through DateDiff.getMinutes.
		DateDiff.setStartTime();
	}

	private void createCountDownTask() {
		// A scheduled TimerTask cannot be scheduled again, so each recording gets a fresh task.
		// The earlier task is cancelled so that two tasks never decrement duration together.
		if (countDownTask != null) {
			countDownTask.cancel();
		}
		countDownTask = new TimerTask() {

			@Override
			public void run() {
				// Each tick removes 1 from duration. With the 1 ms period used when scheduling,
				// duration counts milliseconds: a 3000 ms recording takes 3000 ticks. The lock keeps
				// a zero set by cancelCountDownAndEvaluate from being overwritten.
				synchronized (ExerciseActivity.this) {
					duration--;
				}
				Log.e(TAG, "createCountDownTask-->duration: " + duration);
				// run executes on the Timer thread, so the progress reaches the UI through the
				// handler and not through a direct view update.
				Message msg = new Message();
				msg.what = 17895734;
				msg.arg1 = duration;
				handler.sendMessage(msg);

				// Reached when the time runs out or when a cancel has zeroed duration. The task
				// stops itself and asks the handler to stop the SDK, which leads to onStop.
				if (duration <= 0) {
					cancel();
					handler.sendEmptyMessage(17895700);
				}
			}

		};
	}

	private void createHandler() {
		// Created in onCreate on the main thread, so every message below is handled on the UI
		// thread, whether it was sent from the timer thread, the SDK callbacks, QuestionUtil or
		// the dialogs.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 17895730: // 显示星星数
					// arg1 carries the star count, which is shown in the score text.
					starsNum = msg.arg1;
					score.setText(starsNum + "");
					break;

				case 17895729: // 获取星星数
					QuestionUtil.getUserStarsByName(SharedPreferencesUtil.GetUserName(), handler);
					break;

				case 17895714: // 练习题数据返回
					// Each practice reply raises count, whether it succeeded or not. With 3 ids,
					// pages are sorted and built only when the third reply arrives.
					count++;
					if (count == quesIds.length) {
						questions = QuestionUtil.sortBySortNum(questions);
						questions = QuestionUtil.sortSubQuestions(questions, 0);

						if (questions.size() == 0 || questions == null) {
							Toast_Util.ToastString(context, "无题目数据");
						} else {
							// The adapter gets the handler so that its pages can post messages.
							// Page 0 is set up here because setAdapter does not report the first
							// page through onPageSelected.
							pageAdapter = new QuestionPageAdapter(context, handler, questions, unitId, type, isSubmit);
							pageAdapter.notifyDataSetChanged();
							content.setAdapter(pageAdapter);
							curIndex = 0;
							curQues = questions.get(curIndex);
							getCurrentView();
							setHomeworkStyle();
						}
						disMissDialog();
					}
					break;

				case 17895731: // 口语题型播放原音
					Log.e(TAG, "题型3播放声音");
					selectMediaSource(unitId, curQues.getMp3Url());
					break;

				case 17895696: // 题型1播放原音
					playVoiceType1();
					break;

				case 17895698: // 题型1原音播放完毕，开始录音评测
					type1Helper.getTips().setVisibility(View.VISIBLE);
					type1Helper.getTips().setText(context.getResources().getString(R.string.press_to_start_record));
					type1Helper.getRecord().setTag(2);
					// Tag 2 marks the button as recording. The progress maximum equals duration,
					// so the bar counts milliseconds down to zero. The countdown starts at once
					// with a 1 ms period, and the evaluation gets the question text and the local
					// path of its source audio.
					type1Helper.getRecord().setMax(duration);
					createCountDownTask();
					timer.scheduleAtFixedRate(countDownTask, 0, 1);
					voiceEvaluate.evaluate(curQues.getQuestionsContent(),
							QuestionUtil.cutUrlString(unitId, curQues.getMp3Url()));
					break;

				case 17895699: // 题型1回放录音
					// Picks one recording to play. If an answer record exists, this session's URL
					// is preferred over the stored remark. Without one, the latest operate
					// record's remark is used, and failing that this session's URL.
					setRecordButtonState();
					if (curQues.getStuAnswer() != null) {
						if (curQues.getCurrScoreUrl() != null) {
							MediaPlayerUtil.playFromIntenet(context, curQues.getCurrScoreUrl());
						} else if (curQues.getStuAnswer().getRemark() != null) {
							MediaPlayerUtil.playFromIntenet(context, curQues.getStuAnswer().getRemark());
						}
					} else if (curQues.getOperateRecordList() != null && curQues.getOperateRecordList().size() > 0) {
						MediaPlayerUtil.playFromIntenet(context, QuestionUtil.getLastestOperateRecord(curQues.getOperateRecordList()).getRemark());
					} else if (curQues.getCurrScoreUrl() != null) {
						MediaPlayerUtil.playFromIntenet(context, curQues.getCurrScoreUrl());
					}
					break;

				case 17895702: // 题型2播放原音
					Log.e(TAG, "题型2播放声音");
					playVoiceType2();
					break;

				case 17895701: // 题型2原音播放完毕，开始录音评测
					type2Helper.getTips().setVisibility(View.VISIBLE);
					type2Helper.getTips().setText(context.getResources().getString(R.string.press_to_start_record));
					type2Helper.getRecord().setTag(2);
					type2Helper.getRecord().setMax(duration);
					createCountDownTask();
					timer.scheduleAtFixedRate(countDownTask, 0, 1);
					// The reference text is the first answer of the sentence at curVoiceIndex, and
					// the reference audio is that sentence's local file.
					voiceEvaluate.evaluate(curQues.getSubQuestions().get(curQues.getCurVoiceIndex()).getAnswerList().get(0).getAnswer(),
							QuestionUtil.cutUrlString(unitId, curQues.getSubQuestions().get(curQues.getCurVoiceIndex()).getMp3Url()));
					break;

				case 17895700: // 停止评测
					// Stopping the SDK leads to onStop, where the result is either used or dropped
					// depending on evaluateCancel.
					voiceEvaluate.stopIOralEvalSDK();
					break;

				case 17895734: // 更新录音进度
					// arg1 is the time left. With a maximum of 3000, after 1000 ticks the bar
					// shows 2000.
					if (curQues.getQuestionType().trim().equals(QuestionTypes.T001.toString())) {
						type1Helper.getRecord().setProgress(msg.arg1);
					} else if (curQues.getQuestionType().trim().equals(QuestionTypes.T002.toString())) {
						type2Helper.getRecord().setProgress(msg.arg1);
					}
					break;

				case 17895746: // 题型1录音评测完成
					type1Helper.getRecord().setBackgroundResource(R.drawable.record_exercise);
					type1Helper.getRecord().setTag(0);
					type1Helper.setPlaybackVisibility(true);
					type1Helper.setTipsVisibility(false);
					// arg1 is the integer score and obj is the recording URL, both set in onStop.
					curQues.setOnceTimeScore(msg.arg1);
					curQues.setCurrScoreUrl((String) msg.obj);
					curQues.setDoTimes(curQues.getDoTimes() + 1);
					type1Helper.setDoTimesDisplay(curQues.getDoTimes());
					type1Helper.setScoreDisplay(msg.arg1, isSubmit, !(curQues.getStuAnswer() == null));
					// Homework only: setHighScore keeps the best result. With 3 required times,
					// the first attempt shows 2 remaining and the third sets isFinish to 1 before
					// the upload.
					if (type == 1) {
						curQues.setHighScore(msg.arg1, (String) msg.obj);
						if (curQues.getDoTimes() >= curQues.getQuestionTimes()) {
							isFinish = 1;
							type1Helper.setFinishState(true);
							type1Helper.countFinished();
						} else {
							isFinish = 0;
							type1Helper.setCountTips(curQues.getQuestionTimes() - curQues.getDoTimes());
						}

						QuestionUtil.getAppUploadAudioUrl(getApplicationContext(), handler, curQues, isFinish);
					}
					break;

				case 17895747: // 题型2单句录音评测完成
					type2Helper.setRecordPressedBg(false);
					type2Helper.getRecord().setTag(0);
					type2Helper.setTipsVisibility(false);
					// The score and URL belong to the current sentence. Setting them here lets the
					// sentence list show that sentence's score at once.
					curQues.getSubQuestions().get(curQues.getCurVoiceIndex()).setOnceTimeScore(msg.arg1);
					curQues.getSubQuestions().get(curQues.getCurVoiceIndex()).setCurrScoreUrl((String) msg.obj);
					setSentencesScoreState(curQues.getCurVoiceIndex());
					// Sentences chain: if another one follows, the index moves on and its source
					// audio plays, which starts the next recording in turn.
					if (curQues.getCurVoiceIndex() < curQues.getSubQuestions().size() - 1) {
						curQues.setCurVoiceIndex(curQues.getCurVoiceIndex() + 1);
						handler.sendEmptyMessage(17895702);
					} else if (curQues.getCurVoiceIndex() == curQues.getSubQuestions().size() - 1) {
						type2Helper.setPlaybackVisibility(true);
						float onceTotalScore = 0;
						for (int i = 0; i < curQues.getSubQuestions().size(); i++) {
							onceTotalScore += curQues.getSubQuestions().get(i).getOnceTimeScore();
						}
						// The question's attempt score is the mean of the sentence scores: 80, 90
						// and 70 give 240 / 3 = 80.
						curQues.setOnceTimeScore(onceTotalScore / curQues.getSubQuestions().size());
						type2Helper.setScoreDisplay(curQues.getOnceTimeScore(), isSubmit,!(curQues.getStuAnswer() == null));
						type2Helper.setPlaybackVisibility(true);
						// Back to the first sentence, so the next attempt starts from the
						// beginning.
						curQues.setCurVoiceIndex(0);
						if (type == 1) {

							// Only when setHighScore returns true does each sentence's score for
							// this attempt become its high score, with its own recording URL of
							// this attempt.
							if (curQues.setHighScore(onceTotalScore / curQues.getSubQuestions().size(), "")) {
								for (int i = 0; i < curQues.getSubQuestions().size(); i++) {
									curQues.getSubQuestions().get(i).setHighScore(curQues.getSubQuestions().get(i).getOnceTimeScore());
									curQues.getSubQuestions().get(i).setHighScoreUrl(curQues.getSubQuestions().get(i).getCurrScoreUrl());
								}
							}
							curQues.setDoTimes(curQues.getDoTimes() + 1);
							setSentencesListState(-1);
							// Minutes since the last start mark, plus the time stored in the
							// existing answer record when there is one.
							float answerTime = DateDiff.getMinutes();
							if (curQues.getStuAnswer() != null) {
								answerTime += curQues.getStuAnswer().getAnswerTimes();
							}

							// Once finished, the stars come from the best score and the record
							// stores it. Before that, the stars and the record use this attempt's
							// mean.
							if (curQues.getDoTimes() >= curQues.getQuestionTimes()) {
								isFinish = 1;
								curQues.setDone(true);
								type2Helper.setFinishState(true);
								type2Helper.countFinished();
								int stars = QuestionUtil.calculateStarsNum(curQues.getQuestionType(),
										curQues.getHighScore(), curQues.getQuestionTimes());
								Log.e(TAG, "stars: " + stars);
								curQues.setStuAnswer(new AnswerRecord(curQues.getQuestionID(), null,
										curQues.getHighScore(), curQues.getScore(), stars, answerTime, "", curQues.getDoTimes()));
							} else {
								isFinish = 0;
								type2Helper.setDoTimesDisplay(curQues.getDoTimes());
								type2Helper.setCountTips(curQues.getQuestionTimes() - curQues.getDoTimes());
								int stars = QuestionUtil.calculateStarsNum(curQues.getQuestionType(),
										curQues.getOnceTimeScore(), curQues.getQuestionTimes());
								Log.e(TAG, "stars: " + stars);
								curQues.setStuAnswer(new AnswerRecord(curQues.getQuestionID(), null,
										curQues.getOnceTimeScore(), curQues.getScore(), stars, answerTime, "", curQues.getDoTimes()));
							}
							
							// Restarted after each attempt so that the next record counts only its
							// own minutes.
							DateDiff.setStartTime();
							Log.e(TAG, "AnswerRecord: " + curQues.getStuAnswer().toString());
							// Each sentence gets its own record with zero stars and zero time. The
							// record holds the best score and best URL once finished, and
							// otherwise this attempt's score and URL.
							for (int i = 0; i < curQues.getSubQuestions().size(); i++) {
								if (isFinish == 1) {
									curQues.getSubQuestions().get(i).setStuAnswer(new AnswerRecord(curQues.getSubQuestions().get(i).getQuestionID(), null,
													curQues.getSubQuestions().get(i).getHighScore(), curQues.getSubQuestions().get(i).getScore(), 0, 0, curQues
															.getSubQuestions().get(i).getHighScoreUrl(),curQues.getDoTimes()));
								} else {
									curQues.getSubQuestions().get(i).setStuAnswer(new AnswerRecord(curQues.getSubQuestions().get(i).getQuestionID(), null,
													curQues.getSubQuestions().get(i).getOnceTimeScore(), curQues.getSubQuestions().get(i).getScore(), 0, 0, curQues
															.getSubQuestions().get(i).getCurrScoreUrl(),curQues.getDoTimes()));
								}
							}
							QuestionUtil.getAppUploadAudioUrl(context,  handler, curQues , isFinish);
						}else{
							// Practice attempts are neither counted nor uploaded; only the
							// highlight and the score display are reset.
							setSentencesListState(-1);
							type2Helper.setScoreDisplay(curQues.getOnceTimeScore(), isSubmit, !(curQues.getStuAnswer() == null));
						}
					}
					
					break;

				case 17895717: // 提交作业
					Loading();
					// Shows the loading dialog while the task with this ID is submitted.
					QuestionUtil.submitTask(context,handler,ID);
					break;

				case 17895720: // 收到答题记录
					answerRecords.clear();
					// A List replaces all records. A single record first removes one that equals
					// it (as equals defines), so it is held once, and is then added.
					if (msg.obj instanceof List<?>) {
						answerRecords.addAll((List<AnswerRecord>) msg.obj);
					} else {
						AnswerRecord temp = (AnswerRecord) msg.obj;
						if (answerRecords.contains(temp)) {
							answerRecords.remove(temp);
						}
						answerRecords.add(temp);
					}

					handler.sendEmptyMessage(17895715);
					break;

				case 17895715: // 保存作业进度

					// With no records there is nothing to save, so the flow goes straight to the
					// return-to-main message.
					if (answerRecords.size() > 0) {
						try {
							for (int i = 0; i < answerRecords.size(); i++) {
								Log.e(TAG, "answerRecords---"+i+":" + answerRecords.get(i).toString());
							}
							
							QuestionUtil.saveTaskProgressState(context,handler,answerRecords,ID,isFinish);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(17895728);
					}
					// Reset after every save request, so an unfinished flag does not carry over
					// into the next save.
					isFinish = 1;
					break;

				case 17895728: // 返回主页
					disMissDialog();
					// The extra tells the main screen which activity it came from; finish removes
					// this screen from the back stack.
					Intent intent = new Intent(context, ViewPager_MainActivtiy.class);
					intent.putExtra("Activity", "ExerciseActivity");
					context.startActivity(intent);
					finish();
					break;

				case 17895745: // 停止播放
					MediaPlayerUtil.stop();
					// Stopping playback also resets the button look of the read-aloud type on the
					// current page and clears the sentence highlight.
					if (curQues.getQuestionType().trim().equals(QuestionTypes.T001.toString())) {
						type1Helper.setRecordPressedBg(false);
					} else if (curQues.getQuestionType().trim().equals(QuestionTypes.T002.toString())) {
						type2Helper.setRecordPressedBg(false);
						setSentencesListState(-1);
					} 
					break;

				case 17895744: // 依次回放各小题录音
					setRecordButtonState();
					// Plays the sub-question recordings one after another, starting from the
					// first. Each one is chosen the same way as the single-question playback.
					playbackIndex = 0;
					if (curQues.getSubQuestions().get(playbackIndex).getStuAnswer() != null) {
						if (curQues.getSubQuestions().get(playbackIndex).getCurrScoreUrl() != null) {
							MediaPlayerUtil.playFromIntenet(context, curQues.getSubQuestions().get(playbackIndex).getCurrScoreUrl());
						} else {
							if (curQues.getSubQuestions().get(playbackIndex).getStuAnswer().getRemark() != null) {
								MediaPlayerUtil.playFromIntenet(context, curQues.getSubQuestions().get(playbackIndex).getStuAnswer().getRemark());
							}
						}
					} else {
						if(curQues.getSubQuestions().get(playbackIndex).getOperateRecordList() != null && curQues.getSubQuestions().get(playbackIndex).getOperateRecordList().size() > 0){
							MediaPlayerUtil.playFromIntenet(context, QuestionUtil.getLastestOperateRecord(curQues.getSubQuestions().get(playbackIndex).getOperateRecordList()).getRemark());
						}else if (curQues.getSubQuestions().get(playbackIndex).getCurrScoreUrl() != null) {
							MediaPlayerUtil.playFromIntenet(context, curQues.getSubQuestions().get(playbackIndex).getCurrScoreUrl());
						}
					}
					
					// On each completion the index advances and the next recording starts. After
					// the last one the listener removes itself, so later playback does not run on.
					MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.e(TAG, "MediaPlayer onCompletion");
							playbackIndex++;
							
							if(playbackIndex < curQues.getSubQuestions().size()){
								if(curQues.getSubQuestions().get(playbackIndex).getStuAnswer() != null){
									if (curQues.getSubQuestions().get(playbackIndex).getCurrScoreUrl() != null) {
										MediaPlayerUtil.playFromIntenet(context, curQues.getSubQuestions().get(playbackIndex).getCurrScoreUrl());
									} else {
										if (curQues.getSubQuestions().get(playbackIndex).getStuAnswer().getRemark() != null) {
											MediaPlayerUtil.playFromIntenet(context, curQues.getSubQuestions().get(playbackIndex).getStuAnswer().getRemark());
										}
									}
								}else{
									if(curQues.getSubQuestions().get(playbackIndex).getOperateRecordList() != null && curQues.getSubQuestions().get(playbackIndex).getOperateRecordList().size() > 0){
										MediaPlayerUtil.playFromIntenet(context, QuestionUtil.getLastestOperateRecord(curQues.getSubQuestions().get(playbackIndex).getOperateRecordList()).getRemark());
									}else if (curQues.getSubQuestions().get(playbackIndex).getCurrScoreUrl() != null) {
										MediaPlayerUtil.playFromIntenet(context, curQues.getSubQuestions().get(playbackIndex).getCurrScoreUrl());
									}
								}
							}else{
								MediaPlayerUtil.getInstance().setOnCompletionListener(null);
							}
						}
					});
					break;

				case 17895733: // 关闭加载框
					disMissDialog();
					break;
					
				case 17895716: // 作业题目数据返回
					// Homework lists are reorganized and then sorted in mode 1 (practice uses mode
					// 0), and then built into pages the same way as practice.
					questions = QuestionUtil.reorganizeTaskQuestions(questions);
					questions = QuestionUtil.sortSubQuestions(questions, 1);
					Log.e(TAG, "questions: "+questions.size());
					if (questions.size() == 0 || questions == null) {
						Toast_Util.ToastString(context, "无题目数据");
					} else {
						pageAdapter = new QuestionPageAdapter(context, handler, questions, unitId,type, isSubmit);
						pageAdapter.notifyDataSetChanged();
						content.setAdapter(pageAdapter);
						curIndex = 0;
						curQues = questions.get(curIndex);
						getCurrentView();
						setHomeworkStyle();
					}
					disMissDialog();
					break;
					
				case 17895736: // 取消倒计时和评测
					// Posted by setRecordButtonState when it interrupts a recording.
					cancelCountDownAndEvaluate();
					break;

				default:
					break;
				}
			}

		};
	}

	/**
	 * 录音时长：原音不超过3秒时为3秒，否则为原音时长的1.5倍
	 */
	private void setDuration(int mediaDuration) {
		// The length is read from the player just after the source starts, in milliseconds: 2000
		// gives 3000, and 4000 gives 4000 × 1.5 = 6000.
		if (mediaDuration <= 3000) {
			duration = 3000;
		} else {
			duration = (int) (mediaDuration * 1.5);
		}
	}

	/**
	 * 本地有音频文件时播放本地文件，否则播放网络音频
	 */
	private void selectMediaSource(String unitId, String url) {
		// The same path derived from unitId and the URL is later passed to the evaluation as
		// reference audio. Only the network fallback encodes the URL.
		String path = QuestionUtil.cutUrlString(unitId, url);
		File file = new File(path);
		if (file.exists()) {
			MediaPlayerUtil.playFromSdCard(context, path);
		} else {
			MediaPlayerUtil.playFromIntenet(context, QuestionUtil.encodeUrl(url));
		}
	}

	private void playVoiceType1() {
		// Tag 1 marks source playback, so setRecordButtonState knows to stop the audio without
		// cancelling an evaluation.
		type1Helper.setResultVisibility(false);
		type1Helper.setPlaybackVisibility(false);
		type1Helper.getRecord().setTag(1);
		type1Helper.getRecord().setBackgroundResource(R.drawable.pause_exercise);
		selectMediaSource(unitId, curQues.getMp3Url());
		// Must follow selectMediaSource, because the duration is read from the player that has
		// just loaded the source.
		setDuration(MediaPlayerUtil.getInstance().getDuration());
		Log.e(TAG, "duration: " + duration);
		// The listener clears itself after posting the recording message, so later playback of the
		// student's recording cannot start a new recording.
		MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.e(TAG, "MediaPlayer onCompletion");
				MobclickAgent.onEvent(context, "read_word_choice");
				handler.sendEmptyMessage(17895698);
				MediaPlayerUtil.getInstance().setOnCompletionListener(null);
			}
		});
	}

	private void playVoiceType2() {
		// Earlier scores are cleared only at the first sentence, so the scores of finished
		// sentences stay visible while the chain continues.
		if(curQues.getCurVoiceIndex() == 0){
			setSentencesScoreGone();
			type2Helper.setResultVisibility(false);
			type2Helper.setPlaybackVisibility(false);
		}
		type2Helper.getRecord().setTag(1);
		type2Helper.getRecord().setBackgroundResource(R.drawable.pause_exercise);
		Log.e(TAG, curQues.toString());
		if (curQues.getSubQuestions() != null && curQues.getSubQuestions().size() > 0) {
			selectMediaSource(unitId, curQues.getSubQuestions().get(curQues.getCurVoiceIndex()).getMp3Url());
		}
		setDuration(MediaPlayerUtil.getInstance().getDuration());
		Log.e(TAG, "duration: " + duration);
		// Highlights the sentence whose source is playing and scrolls the list to it.
		setSentencesListState(curQues.getCurVoiceIndex());
		MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.e(TAG, "MediaPlayer onCompletion");
				MobclickAgent.onEvent(context, "read_word_choice");
				handler.sendEmptyMessage(17895701);
				MediaPlayerUtil.getInstance().setOnCompletionListener(null);
			}
		});
	}
	
	public void receiveData() {
		// Each extra is optional; a missing key keeps the field's default, and quesIds stays null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("quesIds")) {
				Log.e("Bundle", "接收activity发送的quesIds");
				quesIds = extras.getStringArray("quesIds");
				Log.e(TAG, "quesIds:" + quesIds.length);
			}
			if (extras.containsKey("unitId")) {
				Log.e("Bundle", "接收activity发送的unitId");
				unitId = extras.getString("unitId");
				Log.e(TAG, "unitId:" + unitId);
			}

			if (extras.containsKey("unit_title")) {
				Log.e("Bundle", "接收activity发送的unit_title");
				unitTitle = extras.getString("unit_title");
				Log.e(TAG, "unitTitle:" + unitTitle);
			}

			if (extras.containsKey("stuTaskId")) {
				Log.e("Bundle", "接收activity发送的stuTaskId");
				stuTaskId = extras.getString("stuTaskId");
				Log.e(TAG, "stuTaskId:" + stuTaskId);
			}

			if (extras.containsKey("ID")) {
				Log.e("Bundle", "接收activity发送的id");
				ID = extras.getString("ID");
				Log.e(TAG, "ID: " + ID);
			}

			if (extras.containsKey("isSubmit")) {
				Log.e("Bundle", "接收activity发送的isSubmit");
				isSubmit = extras.getInt("isSubmit");
				Log.e(TAG, "isSubmit: " + isSubmit);
			}

			if (extras.containsKey("stuId")) {
				Log.e("Bundle", "接收activity发送的UserId");
				userId = extras.getString("stuId");
				Log.e(TAG, "userId: " + userId);
			}
		}
	}

	private void getQuestionsById(String quesId) {
		Log.e(TAG, "getQuestionsById");
		RequestParams params = new RequestParams();
		// One POST per question. Failure shows the reload panel; success hides it and passes the
		// body to getGson.
		params.addBodyParameter("QuestionID", quesId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Configure.GetQuestionInfo, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				Log.e(TAG, "getQuestionByUnit----onLoading");
			}

			@Override
			public void onStart() {
				super.onStart();
				Log.e(TAG, "getQuestionByUnit----onStart");
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e(TAG, "getQuestionByUnit----onFailure" + arg0);
				loadFailed();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.d(TAG, "result: " + arg0.result);
				loadLayout.setVisibility(View.GONE);
				getGson(arg0.result);

			}
		});
	}

	private void loadFailed() {
		// The reload panel's button runs refresh, which repeats the whole load.
		disMissDialog();
		loadLayout.setVisibility(View.VISIBLE);
	}
	
	private void refresh() {
		Loading();
		loadLayout.setVisibility(View.GONE);
		// The new load starts from no replies and no questions, so no page comes twice.
		count = 0;
		questions.clear();
		getQuestionsList();
	}

	private void getQuestionsByTaskId(String taskId, String userId) {
		Log.e(TAG, "getQuestionsByTaskId");
		RequestParams params = new RequestParams();
		// Sends the task id and the user id as POST fields; the reply goes through the same
		// getGson parser as practice.
		params.addBodyParameter("TaskID", stuTaskId);
		params.addBodyParameter("UserID", userId);
		Log.e(TAG, "stuTaskId: " + stuTaskId);
		Log.e(TAG, "UserID: " + userId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Configure.GetQuestionListByTaskID, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e(TAG, "getQuestionByUnit----onFailure" + arg0);
				loadFailed();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.d(TAG, "result: " + arg0.result);
				loadLayout.setVisibility(View.GONE);
				getGson(arg0.result);

			}

		});
	}

	public void getGson(String result) {

		try {
			// The reply must be a JSON object with Success, and with data on success or message on
			// failure.
			if (result != null && result.length() != 0) {
				JSONObject jsonObject = new JSONObject(result);
				boolean isSuccess = jsonObject.getBoolean("Success");
				if (isSuccess) {

					Gson gson = new Gson();
					List<Question> receive = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<Question>>() {
					}.getType());
					Log.e(TAG, "receive: "+receive);
					// In practice mode, the entry without a ParentID becomes the question and the
					// others, sorted, become its sub-questions. Each reply adds one question to
					// the shared list.
					if (type == 0) {
						Question parent = null;
						for (int i = 0; i < receive.size(); i++) {
							if (receive.get(i).getParentID() == null) {
								parent = receive.get(i);
								receive.remove(i);
								break;
							}
						}

						receive = QuestionUtil.sortBySortNum(receive);

						if (parent != null) {
							parent.setSubQuestions(receive);
						}
						questions.add(parent);
						handler.sendEmptyMessage(17895714);
					} else {
						// In homework mode, one reply holds the whole list, which replaces the
						// current list before the handler reorganizes it.
						questions = receive;
						handler.sendEmptyMessage(17895716);
					}

				} else {
					Toast_Util.ToastString(getApplicationContext(), jsonObject.getString("message"));
					// A practice reply counts even when it fails, so the pages of the others are built.
					if (type == 0) {
						handler.sendEmptyMessage(17895714);
					} else {
						disMissDialog();
					}
				}
			} else {
				Toast_Util.ToastString(getApplicationContext(), "网络连接错误");
			}
		} catch (Exception e1) {
			Log.e(TAG, "ssssssssssssssssssss=" + e1);
			loadFailed();
		}
	}

	private void Loading() {
		// Each call makes a new dialog that cannot be cancelled; the field keeps the newest one,
		// and disMissDialog closes that one.
		dialog = new MyProgressDialog(this, "数据加载中...");
		dialog.show();
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch-down outside the focused EditText removes its focus and hides the soft keyboard
		// before the touch is dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				v.setFocusable(false);
				v.setFocusableInTouchMode(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/*
	 * 开始拖动页面时取消待播放的原音并停止播放和录音
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Removing the pending 17895731 stops a delayed auto-play from
		// starting on a page that is being left.
		if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
			handler.removeMessages(17895731);
			setRecordButtonState();
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		Log.e(TAG, "第"+arg0+"页");
		// curQues still holds the page being left here, so its progress bar is reset before the
		// new page's question replaces it.
		if (curQues!= null && curQues.getQuestionType().trim().equals(QuestionTypes.T001.toString())) {
			type1Helper.getRecord().setProgress(0);
		} else if (curQues!= null && curQues.getQuestionType().trim().equals(QuestionTypes.T002.toString())) {
			type2Helper.getRecord().setProgress(0);
		}
		
		// Hands the current list back to the adapter before the new page is read.
		pageAdapter.setPages(questions);
		curQues = questions.get(arg0);
		curIndex = arg0;
		getCurrentView();
		setHomeworkStyle();
	}

	private void getCurrentView() {
		// The page view is looked up by an id equal to its position, and its holder is stored in
		// the view tag.
		currentView = content.findViewById(content.getCurrentItem());
		viewHelper = (QuesBaseHolder) currentView.getTag();
		
		switch (QuestionTypes.getType(curQues.getQuestionType().trim())) {
		case T001:
			Log.e(TAG, "跟读单词");
			// Resets the holder's button to the record look and hides its tips each time the page
			// becomes current.
			type1Helper = (QuesType1Holder) viewHelper;
			type1Helper.getRecord().setBackgroundResource(R.drawable.record_exercise);
			type1Helper.getTips().setVisibility(View.INVISIBLE);
			
			break;

		case T002:
			Log.e(TAG, "跟读课文");

			type2Helper = (QuesType2Holder) viewHelper;
			type2Helper.getRecord().setBackgroundResource(R.drawable.record_exercise);
			type2Helper.getTips().setVisibility(View.INVISIBLE);
			
			break;

		case T003:
		case T004:
		case T005:
		case T006:
		case T007:
		case T008:
		case T009:
		case T010:
		case T011:
		case T012:
		case T013:
		case T021:
		case T025:
			Log.e(TAG, "口语题型");
			// Speaking types play their source after 500 ms in practice and in unsubmitted
			// homework; a drag that starts during the delay removes it.
			if((type == 0) || (type == 1 && isSubmit==0)){
				Log.e(TAG, "题目未完成或题目不存在记录");
				handler.sendEmptyMessageDelayed(17895731, 500);
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] data, int offset, int len) {
		Log.i(TAG, "got " + len + " bytes of pcm 录音中......offset:" + offset + "------len：" + len);
		// Called on the SDK's thread with each chunk of PCM audio, which voiceEvaluate receives as
		// it comes.
		voiceEvaluate.startRecord(iOralEvalSDK, data, offset, len);
	}

	@Override
	public void onError(final IOralEvalSDK sdk, final SDKError err, final IOralEvalSDK.OfflineSDKError ofe) {
		// The callback does not come on the UI thread, so its view and toast work is posted to it.
		// The output file is closed in every case.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (err != null) {
					Log.e(TAG, "onError--->err: " + err.toString());
					setRecordButtonState();
					VoiceEvaluate.onlineSDKError(context, err);
				}

				if (ofe != null) {
					Log.e(TAG, "onError--->ofe: " + ofe.toString());
					Toast_Util.ToastString(context, "离线评测出错");
				}
				
				voiceEvaluate.closeFileOut();
			}

		});
	}

	@Override
	public void onStart(IOralEvalSDK sdk, int track) {
		Log.e(TAG, "onStart:" + track);
	}

	@Override
	public void onStop(IOralEvalSDK iOralEvalSDK, String jsonResult, boolean isOffline, String url,
			IOralEvalSDK.EndReason endReason) {
		// Closes the output file before the result is read. A cancelled attempt is dropped and
		// clears the flag so that the next attempt counts.
		voiceEvaluate.closeFileOut();
		if (jsonResult != null && !evaluateCancel) {
			evaluateResult = voiceEvaluate.parseJsonResult(jsonResult);

			Log.i(TAG, "parseJsonResult:" + evaluateResult.toString());
			// Only the first line's score is used, cut to an int: 87.6 becomes 87.
			int score = (int) (evaluateResult.getLines().get(0).getScore());
			voiceEvaluate.stopIOralEvalSDK();
			// Other question types get no message, so their result is ignored here.
			switch (QuestionTypes.getType(curQues.getQuestionType().trim())) {
			case T001:
				Message msg1 = new Message();
				msg1.arg1 = score;
				msg1.obj = url;
				msg1.what = 17895746;
				handler.sendMessage(msg1);
				break;

			case T002:
				Message msg2 = new Message();
				msg2.arg1 = score;
				msg2.obj = url;
				msg2.what = 17895747;
				handler.sendMessage(msg2);
				break;

			default:
				break;
			}
		} else {
			evaluateCancel = false;
		}
	}

	@Override
	public void onVolume(IOralEvalSDK iOralEvalSDK, int volume) {
		Log.i(TAG, "Volume:" + volume);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageButton_back:
			// Any countdown or evaluation is cancelled first. Unsubmitted homework returns through
			// the main-screen message; practice and submitted homework just close.
			cancelCountDownAndEvaluate();
			if (type == 1) {
				if(isSubmit == 1){
					finish();
				}else{
					handler.sendEmptyMessage(17895728);
				}
			} else {
				finish();
			}
			break;

		case R.id.button_submit:
			setRecordButtonState();
			// The submit dialog is built in one of two forms, depending on whether every question
			// counts as finished.
			if (QuestionUtil.checkAllQuestionsIsFinish(questions)) {
				CustomDialog.createSubmitTaskDialog(context, handler, true);
			} else {
				CustomDialog.createSubmitTaskDialog(context, handler, false);
			}
			break;

		case R.id.imageView_help:
			setRecordButtonState();
			CustomDialog.createSpeakTaskHelpDialog(context);
			break;

		case R.id.button_refresh:
			refresh();
			break;

		default:
			break;
		}
	}

	private void cancelCountDownAndEvaluate() {
		if (curQues != null) {
			// Together with the zeroed duration, this makes the countdown's next tick stop itself
			// and the SDK, and onStop then drops the result.
			evaluateCancel = true;
			
			synchronized (this) {
				duration = 0;
			}

			if (curQues.getQuestionType().trim().equals(QuestionTypes.T001.toString())) {
				type1Helper.setRecordPressedBg(false);
				type1Helper.setTipsVisibility(false);
			} else if (curQues.getQuestionType().trim().equals(QuestionTypes.T002.toString())) {
				type2Helper.setRecordPressedBg(false);
				type2Helper.setTipsVisibility(false);
				setSentencesListState(-1);
			} 
		}
	}

	private void setRecordButtonState() {
		// Button tag states: 0 idle, 1 source playing, 2 recording. Playback is stopped in every
		// case. Tag 1 only resets the look, while tag 2 also posts the cancel message.
		MediaPlayerUtil.stop();
		if (curQues != null && curQues.getQuestionType() != null) {
			if (curQues.getQuestionType().trim().equals(QuestionTypes.T001.toString())) {
				if((Integer) type1Helper.getRecord().getTag() == 1){
					type1Helper.setRecordPressedBg(false);
					type1Helper.setTipsVisibility(false);
					type1Helper.getRecord().setTag(0);
				}else if((Integer) type1Helper.getRecord().getTag() == 2){
					type1Helper.setRecordPressedBg(false);
					type1Helper.getRecord().setTag(0);
					handler.sendEmptyMessage(17895736);
				}
			} else if (curQues.getQuestionType().trim().equals(QuestionTypes.T002.toString())) {
				if ((Integer) type2Helper.getRecord().getTag() == 1) {
					setSentencesListState(-1);
					type2Helper.setRecordPressedBg(false);
					type2Helper.setTipsVisibility(false);
					type2Helper.getRecord().setTag(0);
					
				} else if ((Integer) type2Helper.getRecord().getTag() == 2) {
					type2Helper.setRecordPressedBg(false);
					type2Helper.getRecord().setTag(0);
					handler.sendEmptyMessage(17895736);
				}
			} 
		}
	}

	/**
	 * 高亮指定的句子，-1表示全部取消高亮
	 */
	private void setSentencesListState(int index) {
		// Exactly one sentence is highlighted, the one whose position equals index; -1 matches
		// none, so all are cleared.
		for (int i = 0; i < curQues.getSubQuestions().size(); i++) {
			if(index == i){
				curQues.getSubQuestions().get(i).setTextColor(true);
			}else{
				curQues.getSubQuestions().get(i).setTextColor(false);
			}
		}
		
		type2Helper.getContent().setSelection(index);
		type2Helper.getAdapter().updateList();
	}
	
	private void setSentencesScoreState(int index) {
		// Marks one sentence's score as visible after its evaluation and redraws the list.
		curQues.getSubQuestions().get(index).setDisplayScore(true);
		type2Helper.getAdapter().updateList();
	}
	
	private void setSentencesScoreGone() {
		// Hides every sentence score before a new attempt starts at the first sentence.
		for (int i = 0; i < curQues.getSubQuestions().size(); i++) {
			curQues.getSubQuestions().get(i).setDisplayScore(false);
		}
		type2Helper.getAdapter().updateList();
	}

}
