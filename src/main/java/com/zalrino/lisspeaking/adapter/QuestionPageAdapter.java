/*
 * Builds one ViewPager page per Question. The page's holder widget and list adapter are picked
 * from the question's type code, filled from any saved answer or local operate records, and given
 * listeners. Two flags fixed at construction choose the behaviour: type 0 is practice, type 1 is
 * homework, and isSubmit 1 turns homework pages into a read-only report. Answers are graded in the
 * listeners as 0 or 100, stored back on the Question with setStuAnswer, and read again whenever a
 * page is rebuilt. Recording, playback, voice playing and homework saving are handed to the
 * Handler as message codes, and DateDiff is read and reset around saved answers. instantiateItem
 * returns the page view itself as the pager key, and isViewFromObject and destroyItem depend on
 * that.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.data.Selection;
import com.zalrino.lisspeaking.util.CustomDialog;
import com.zalrino.lisspeaking.util.DateDiff;
import com.zalrino.lisspeaking.util.ImageUtil;
import com.zalrino.lisspeaking.util.MediaPlayerUtil;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.QuesType10Or11Or15Holder;
import com.zalrino.lisspeaking.widgets.QuesType12Holder;
import com.zalrino.lisspeaking.widgets.QuesType13Holder;
import com.zalrino.lisspeaking.widgets.QuesType14Holder;
import com.zalrino.lisspeaking.widgets.QuesType18Or28Holder;
import com.zalrino.lisspeaking.widgets.QuesType19Holder;
import com.zalrino.lisspeaking.widgets.QuesType1Holder;
import com.zalrino.lisspeaking.widgets.QuesType21Or23Holder;
import com.zalrino.lisspeaking.widgets.QuesType22Holder;
import com.zalrino.lisspeaking.widgets.QuesType25Holder;
import com.zalrino.lisspeaking.widgets.QuesType2Holder;
import com.zalrino.lisspeaking.widgets.QuesType3Holder;
import com.zalrino.lisspeaking.widgets.QuesType4Or5Or17Holder;
import com.zalrino.lisspeaking.widgets.QuesType6Holder;
import com.zalrino.lisspeaking.widgets.QuesType7Or8Or9Or16Holder;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PagerAdapter whose pages are built new in instantiateItem and only removed in destroyItem; no
 * holder is reused, so a page reflects its Question as it stood when the page was created. The
 * Question objects are the shared state: listeners write AnswerRecords into them, and later builds
 * of the same position read those records back.
 */
public class QuestionPageAdapter extends PagerAdapter {
    /**
     * Used to create every holder and sub-adapter, to build the enter-answer dialog and the toast,
     * and to look up the input method service for the typed-answer page.
     */
    private Context context;
    /**
     * The caller's list is held as given, not copied; getPages returns this same reference and
     * getCount reads its size on every call.
     */
    private List<Question> pages;
    /**
     * Read in almost every branch together with isSubmit. The combinations handled are practice
     * (0), homework in progress (1 with isSubmit 0) and homework report (1 with isSubmit 1).
     */
    private int type = 0;// 判断是练习模式，还是作业模式。0表示练习模式，1表示作业模式。
    /**
     * Passed with each image URL to ImageUtil.selectImageSourceDisplay and to the Type4Or5Or17 and
     * Type12Or22 adapters.
     */
    private String unitId = "";
    /**
     * Only the value 1 is treated as report mode: the input guards then reject clicks when type is
     * 1, and the record buttons of T001 and T002 are disabled.
     */
    private int isSubmit = 0;// 判断是否为作业汇报
    /**
     * Receives button actions as empty messages, and homework answers as message 17895720 with an
     * AnswerRecord, or a list of them, in obj. The voice buttons of several types share code
     * 17895731.
     */
    private Handler handler;
    private String TAG = "QuestionPageAdapter";
    /**
     * One ImageUtil per adapter, shared by every page that shows a picture.
     */
    ImageUtil utils;

    /**
     * Stores the arguments as given. Because pages is kept by reference, later edits to that list
     * change getCount, but pages already built stay as they are unless setPages passes a different
     * list object.
     */
    public QuestionPageAdapter(Context context, Handler handler,
                               List<Question> pages, String unitId, int type, int isSubmit) {
        this.context = context;
        this.handler = handler;
        this.pages = pages;
        this.type = type;
        this.unitId = unitId;
        this.isSubmit = isSubmit;
        // ImageUtil is built from the context, so it is created after context has been stored.
        utils = new ImageUtil(context);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Returns the live list held by the adapter, so edits through it reach the questions the pages
     * are built from.
     */
    public List<Question> getPages() {
        return pages;
    }

    /**
     * A null list is ignored and the current pages stay. A new list rebuilds the pages already made.
     */
    public void setPages(List<Question> pages) {
        if (pages != null) {
            // replaced is true only during notifyDataSetChanged. In that window the pager asks
            // getItemPosition about each live page. Passing the same list object leaves it false,
            // so no page is rebuilt.
            replaced = this.pages != pages;
            this.pages = pages;
            notifyDataSetChanged();
            // Cleared at once, so any other notifyDataSetChanged call keeps the pages already
            // built.
            replaced = false;
        }
    }

    /** True while setPages hands over a new list. */
    private boolean replaced = false;

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy the page and call instantiateItem for it again,
        // while POSITION_UNCHANGED keeps it. Outside setPages every page is therefore kept.
        return replaced ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view returned by instantiateItem, so the cast holds; removing it
        // from the container is the only cleanup done.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stays null until a case assigns the holder's container to it.
        View page = null;
        final Question question = pages.get(position);
        Log.e(TAG, "question: " + question);
        // The type string is trimmed before the lookup. Cases shared by several types compare the
        // same trimmed string again against QuestionTypes names to tell them apart.
        switch (QuestionTypes.getType(question.getQuestionType().trim())) {
            // Picture-and-word item with record and playback buttons. Recording and playing are
            // asked of the handler, and this branch only sets up counts, scores and visibility.
            case T001:
                final QuesType1Holder type1Holder = new QuesType1Holder(context);

                // The picture source is resolved by ImageUtil from unitId and the question's image
                // URL.
                utils.selectImageSourceDisplay(type1Holder.getPicture(), unitId, question.getImgUrl()
                );
                type1Holder.setWord(question.getQuestionsContent().trim());

                // Practice hides the repetition counter and offers playback only after at least
                // one attempt, that is when getDoTimes is not 0.
                if (type == 0) {
                    type1Holder.setTimesVisibility(false);
                    if (question.getDoTimes() == 0) {
                        type1Holder.setPlaybackVisibility(false);
                    } else {
                        type1Holder.setPlaybackVisibility(true);
                    }

                    // Only a session score of 0 or more is displayed, with 0 passed as isSubmit; a
                    // negative value leaves the score area as the holder built it.
                    if (question.getOnceTimeScore() >= 0) {
                        type1Holder.setScoreDisplay(question.getOnceTimeScore(), 0,
                                question.getStuAnswer() == null ? false : true);
                    }
                } else {// 作业模式
                    // Homework always shows the minimum-repetition label built from
                    // getQuestionTimes.
                    type1Holder.getCount().setVisibility(View.VISIBLE);
                    type1Holder.getCount().setText(
                            "至少跟读" + question.getQuestionTimes() + "遍");
                    if (isSubmit == 0) {
                        // A saved answer decides whether the item counts as finished. Without one,
                        // local operate records, if any, drive the display.
                        if (question.getStuAnswer() != null) {
                            type1Holder.setPlaybackVisibility(true);
                            // Unfinished when the saved round lies strictly between 0 and
                            // getQuestionTimes. With 3 required times and round 1, doTimes becomes
                            // 1, the counter shows 1 and the tips show 3 - 1 = 2 still to do.
                            if (question.getStuAnswer().getRound() > 0
                                    && question.getStuAnswer().getRound() < question
                                    .getQuestionTimes()) {// 未完成
                                question.setDoTimes(question.getStuAnswer()
                                        .getRound());
                                type1Holder.setDoTimesDisplay(question
                                        .getStuAnswer().getRound());
                                type1Holder.setCountTips(question
                                        .getQuestionTimes()
                                        - question.getStuAnswer().getRound());
                            } else {// 完成
                                // Otherwise (round 0, or at least the required count) the item
                                // counts as finished and doTimes takes the full requirement. Round
                                // 0 is the only case in which the saved score and remark are also
                                // copied into the high score.
                                question.setDoTimes(question.getQuestionTimes());
                                if (question.getStuAnswer().getRound() == 0)
                                    question.setHighScore(question
                                            .getStuAnswer().getStuScore(),
                                            question.getStuAnswer().getRemark());
                                type1Holder.setFinishState(true);
                                type1Holder.countFinished();
                            }
                            // The session score is used when it is 0 or more; otherwise the saved
                            // answer's score is shown. The last argument is true here because
                            // stuAnswer is non-null in this branch.
                            if (question.getOnceTimeScore() >= 0) {
                                type1Holder
                                        .setScoreDisplay(question
                                                .getOnceTimeScore(), isSubmit,
                                                question.getStuAnswer() == null ? false
                                                        : true);
                            } else {
                                type1Holder.setScoreDisplay(
                                        question.getStuAnswer().getStuScore(),
                                        isSubmit,
                                        question.getStuAnswer() == null ? false
                                                : true);
                            }
                        } else {
                            // No saved answer. With operate records present, the high score,
                            // doTimes, counter and remaining-count tips all come from those
                            // records: 2 records against 3 required times give doTimes 2 and tips
                            // 1.
                            type1Holder.setFinishState(false);
                            if (question.getOperateRecordList() != null
                                    && question.getOperateRecordList().size() > 0) {
                                QuestionUtil
                                        .setHighScoreFromOperateRecord(question);

                                question.setDoTimes(question
                                        .getOperateRecordList().size());
                                type1Holder.setPlaybackVisibility(true);
                                type1Holder.setDoTimesDisplay(question
                                        .getOperateRecordList().size());
                                type1Holder.setCountTips(question
                                        .getQuestionTimes()
                                        - question
                                        .getOperateRecordList().size());
                                // The displayed score comes from
                                // QuestionUtil.getLastestOperateRecord, not from the high score
                                // set just above.
                                type1Holder
                                        .setScoreDisplay(
                                                QuestionUtil
                                                        .getLastestOperateRecord(
                                                                question
                                                                        .getOperateRecordList())
                                                        .getStuScore(),
                                                isSubmit,
                                                question.getOperateRecordList() == null ? false
                                                        : true);
                            } else {
                                // With neither a saved answer nor records, the playback, counter,
                                // tips and result widgets are all hidden.
                                type1Holder.setPlaybackVisibility(false);
                                type1Holder.setTimesVisibility(false);
                                type1Holder.setCountTipsVisibility(false);
                                type1Holder.setResultVisibility(false);
                            }

                        }
                    } else {// 作业报告浏览模式
                        // Report mode disables recording; only the saved result, or a score of 0,
                        // is shown.
                        type1Holder.getRecord().setEnabled(false);
                        if (question.getStuAnswer() != null) {
                            type1Holder.setPlaybackVisibility(true);
                            type1Holder.setFinishState(true);
                            type1Holder.countFinished();
                            type1Holder.setResultVisibility(true);

                            type1Holder
                                    .setScoreDisplay(
                                            question.getStuAnswer().getStuScore(),
                                            isSubmit,
                                            question.getStuAnswer() == null ? false
                                                    : true);
                        } else {
                            // Without a saved answer the report shows 0 with the last argument
                            // false. Records, if present, still fill the counter and tips, but
                            // doTimes and the high score are left as they are.
                            type1Holder.setFinishState(false);
                            type1Holder
                                    .setScoreDisplay(0, isSubmit, question.getStuAnswer() == null ? false : true);
                            if (question.getOperateRecordList() != null
                                    && question.getOperateRecordList().size() > 0) {
                                type1Holder.setPlaybackVisibility(true);
                                type1Holder.setDoTimesDisplay(question
                                        .getOperateRecordList().size());
                                type1Holder.setCountTips(question
                                        .getQuestionTimes()
                                        - question
                                        .getOperateRecordList().size());
                            } else {
                                type1Holder.setPlaybackVisibility(false);
                                type1Holder.setTimesVisibility(false);
                                type1Holder.setCountTipsVisibility(false);
                            }
                        }
                    }

                }

                // The record button's tag is a small state number read on every click. It is set
                // to 0 for each new page.
                type1Holder.getRecord().setTag(0);
                type1Holder.getRecord().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Tag 0 hides the tips and sends 17895696. Tags 1 and 2 send
                                // 17895745 or 17895736 and put the tag back to 0. Any other tag
                                // value does nothing.
                                if ((Integer) v.getTag() == 0) {
                                    type1Holder.setTipsVisibility(false);
                                    handler.sendEmptyMessage(17895696);
                                } else if ((Integer) v.getTag() == 1) {
                                    v.setTag(0);
                                    handler.sendEmptyMessage(17895745);
                                } else if ((Integer) v.getTag() == 2) {
                                    v.setTag(0);
                                    handler.sendEmptyMessage(17895736);
                                }
                            }
                        });

                // Playback is a toggle. Tag 0 asks the handler to play with 17895699 and moves to
                // 1; tag 1 stops MediaPlayerUtil directly and returns to 0.
                type1Holder.getPlayback().setTag(0);
                type1Holder.getPlayback().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if ((Integer) v.getTag() == 0) {
                                    handler.sendEmptyMessage(17895699);
                                    v.setTag(1);
                                } else if ((Integer) v.getTag() == 1) {
                                    MediaPlayerUtil.stop();
                                    v.setTag(0);
                                }
                            }
                        });

                page = type1Holder.getContainer();
                page.setTag(type1Holder);
                break;
            // Same flow as T001, but the content is the sub-question list shown through
            // Type2Adapter, and finishing also updates each sub-question.
            case T002:
                final QuesType2Holder type2Holder = new QuesType2Holder(context);
                Type2Adapter subAdapter = new Type2Adapter(
                        context,
                        question.getSubQuestions()
                );
                type2Holder.setAdapter(subAdapter);

                // Practice handling matches T001: counter hidden, playback after the first
                // attempt, session score shown when 0 or more.
                if (type == 0) {
                    type2Holder.setTimesVisibility(false);
                    if (question.getDoTimes() == 0) {
                        type2Holder.setPlaybackVisibility(false);
                    } else {
                        type2Holder.setPlaybackVisibility(true);
                    }

                    if (question.getOnceTimeScore() >= 0) {
                        type2Holder.setScoreDisplay(question.getOnceTimeScore(), 0,
                                question.getStuAnswer() == null ? false : true);
                    }
                } else {// 作业模式
                    // Homework shows the same minimum-repetition label as T001.
                    type2Holder.getCount().setVisibility(View.VISIBLE);
                    type2Holder.getCount().setText(
                            "至少跟读" + question.getQuestionTimes() + "遍");
                    if (isSubmit == 0) {
                        if (question.getStuAnswer() != null) {
                            type2Holder.setPlaybackVisibility(true);
                            // Unfinished when the round lies strictly between 0 and the required
                            // times: 4 required and round 3 give counter 3 and tips 1.
                            if (question.getStuAnswer().getRound() > 0
                                    && question.getStuAnswer().getRound() < question
                                    .getQuestionTimes()) {// 未完成
                                question.setDoTimes(question.getStuAnswer()
                                        .getRound());
                                type2Holder.setDoTimesDisplay(question
                                        .getStuAnswer().getRound());
                                type2Holder.setCountTips(question
                                        .getQuestionTimes()
                                        - question.getStuAnswer().getRound());
                            } else {// 完成
                                question.setDoTimes(question.getQuestionTimes());
                                // When the saved round is 0, the parent's high score takes the
                                // saved score with an empty remark. Each sub-question then gets
                                // doTimes equal to its own getQuestionTimes and a high score from
                                // its own saved answer, so this loop reads getStuAnswer on every
                                // sub-question.
                                if (question.getStuAnswer().getRound() == 0) {
                                    question.setHighScore(question
                                            .getStuAnswer().getStuScore(), "");

                                    for (int i = 0; i < question
                                            .getSubQuestions().size(); i++) {
                                        question.getSubQuestions().get(i)
                                                .setDoTimes(
                                                        question.getSubQuestions().get(i)
                                                                .getQuestionTimes()
                                                );
                                        question.getSubQuestions()
                                                .get(i)
                                                .setHighScore(
                                                        question.getSubQuestions()
                                                                .get(i).getStuAnswer()
                                                                .getStuScore(),
                                                        question.getSubQuestions()
                                                                .get(i).getStuAnswer()
                                                                .getRemark());
                                    }
                                }
                                type2Holder.setFinishState(true);
                                type2Holder.countFinished();
                            }

                            // Score choice as in T001: the session score if 0 or more, else the
                            // saved score.
                            if (question.getOnceTimeScore() >= 0) {
                                type2Holder
                                        .setScoreDisplay(question
                                                .getOnceTimeScore(), isSubmit,
                                                question.getStuAnswer() == null ? false
                                                        : true);
                            } else {
                                type2Holder.setScoreDisplay(
                                        question.getStuAnswer().getStuScore(),
                                        isSubmit,
                                        question.getStuAnswer() == null ? false
                                                : true);
                            }
                        } else {
                            // Operate-record handling mirrors T001. For example, 1 record against
                            // 2 required times gives doTimes 1, counter 1 and tips 1, with the
                            // score from the latest record.
                            type2Holder.setFinishState(false);
                            if (question.getOperateRecordList() != null
                                    && question.getOperateRecordList().size() > 0) {
                                QuestionUtil
                                        .setHighScoreFromOperateRecord(question);

                                question.setDoTimes(question
                                        .getOperateRecordList().size());
                                type2Holder.setPlaybackVisibility(true);
                                type2Holder.setDoTimesDisplay(question
                                        .getOperateRecordList().size());
                                type2Holder.setCountTips(question
                                        .getQuestionTimes()
                                        - question
                                        .getOperateRecordList().size());
                                type2Holder
                                        .setScoreDisplay(
                                                QuestionUtil
                                                        .getLastestOperateRecord(
                                                                question
                                                                        .getOperateRecordList())
                                                        .getStuScore(),
                                                isSubmit,
                                                question.getOperateRecordList() == null ? false
                                                        : true);
                            } else {
                                type2Holder.setPlaybackVisibility(false);
                                type2Holder.setTimesVisibility(false);
                                type2Holder.setCountTipsVisibility(false);
                                type2Holder.setResultVisibility(false);
                            }
                        }
                    } else {// 作业报告浏览模式
                        // Report mode disables recording. When no answer was saved, the counter
                        // and tips are filled only from records and the score shows as 0.
                        type2Holder.getRecord().setEnabled(false);
                        if (question.getStuAnswer() != null) {
                            type2Holder.setPlaybackVisibility(true);
                            type2Holder.setFinishState(true);
                            type2Holder.countFinished();
                            type2Holder.setResultVisibility(true);
                            type2Holder
                                    .setScoreDisplay(
                                            question.getStuAnswer().getStuScore(),
                                            isSubmit,
                                            question.getStuAnswer() == null ? false
                                                    : true);
                        } else {
                            type2Holder.setFinishState(false);
                            type2Holder
                                    .setScoreDisplay(0, isSubmit, question.getStuAnswer() == null ? false : true);
                            if (question.getOperateRecordList() != null
                                    && question.getOperateRecordList().size() > 0) {
                                type2Holder.setPlaybackVisibility(true);
                                type2Holder.setDoTimesDisplay(question
                                        .getOperateRecordList().size());
                                type2Holder.setCountTips(question
                                        .getQuestionTimes()
                                        - question
                                        .getOperateRecordList().size());
                            } else {
                                type2Holder.setPlaybackVisibility(false);
                                type2Holder.setTimesVisibility(false);
                                type2Holder.setCountTipsVisibility(false);
                            }
                        }
                    }

                }

                // Same tag states as T001's record button, except that tag 0 sends 17895702.
                type2Holder.getRecord().setTag(0);
                type2Holder.getRecord().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if ((Integer) v.getTag() == 0) {
                                    type2Holder.setTipsVisibility(false);
                                    handler.sendEmptyMessage(17895702);
                                } else if ((Integer) v.getTag() == 1) {
                                    v.setTag(0);
                                    handler.sendEmptyMessage(17895745);
                                } else if ((Integer) v.getTag() == 2) {
                                    v.setTag(0);
                                    handler.sendEmptyMessage(17895736);
                                }
                            }
                        });

                type2Holder.getPlayback().setTag(0);
                // Unlike T001, playback hides the tips on every click before toggling, and starts
                // playing with 17895744.
                type2Holder.getPlayback().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                type2Holder.setTipsVisibility(false);
                                if ((Integer) v.getTag() == 0) {
                                    handler.sendEmptyMessage(17895744);
                                    v.setTag(1);
                                } else if ((Integer) v.getTag() == 1) {
                                    MediaPlayerUtil.stop();
                                    v.setTag(0);
                                }
                            }
                        });

                page = type2Holder.getContainer();
                page.setTag(type2Holder);
                break;
            // Typed-answer item. The text is graded with QuestionUtil.inputIsRightOrNot against
            // the first entry of getAnswerList, either when Enter is pressed in practice or
            // silently when the field loses focus in homework.
            case T003:
                final QuesType3Holder type3Holder = new QuesType3Holder(context);
                // Input tips start hidden; onTextChanged shows them in practice once the field
                // holds text.
                type3Holder.setInputTipsVisibility(false);
                if (question.getStuAnswer() != null) {// 有作答记录
                    // Practice or report with a saved answer shows that answer read-only, together
                    // with its score and the first expected answer.
                    if (type == 0 || (type == 1 && isSubmit == 1)) {// 练习模式或作业报告浏览模式
                        type3Holder.setUserAnswerDisplay(question.getStuAnswer().getAnswer());
                        type3Holder.setResultDisplay(
                                question.getStuAnswer()
                                        .getStuScore(),
                                question.getAnswerList()
                                        .get(0).getAnswer(), type
                        );
                    } else {
                        // Homework in progress puts the saved text back into the editable field
                        // and moves the cursor to its end so typing continues after it.
                        type3Holder.getUserAnswer().setText(
                                question.getStuAnswer().getAnswer()
                        );
                        type3Holder.getUserAnswer().setSelection(
                                type3Holder.getUserAnswer().getText()
                                        .length());
                    }
                } else {
                    // No saved answer: the report shows an empty answer scored 0. Practice and
                    // unsubmitted homework make the result invisible, which still keeps its space
                    // in the layout.
                    if (isSubmit == 1) {// 作业报告浏览模式
                        type3Holder.setUserAnswerDisplay("");
                        type3Holder.setResultDisplay(
                                0,
                                question.getAnswerList().get(0).getAnswer(), type
                        );
                    } else {
                        type3Holder.getResult().setVisibility(View.INVISIBLE);
                    }
                }

                // The voice button only asks the handler to play with 17895731, the code shared
                // with the voice buttons of the other branches.
                type3Holder.getPlayVoice().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(17895731);
                            }
                        });

                type3Holder.getUserAnswer().addTextChangedListener(
                        new TextWatcher() {
                            // temp keeps the text passed to onTextChanged for the space check in
                            // afterTextChanged.
                            private CharSequence temp;
                            private int selectionStart;
                            private int selectionEnd;

                            // Tips show only in practice and only while the text is non-empty;
                            // clearing the field hides them again.
                            public void onTextChanged(CharSequence s,
                                                      int start, int before, int count) {
                                temp = s;
                                if (type == 0 && s != null && !s.toString().equals("")) {
                                    type3Holder.setInputTipsVisibility(true);
                                } else {
                                    type3Holder.setInputTipsVisibility(false);
                                }
                            }

                            public void beforeTextChanged(CharSequence s,
                                                          int start, int count, int after) {
                            }

                            public void afterTextChanged(Editable s) {
                                // selectionEnd is the text length; the second test below uses it
                                // to make sure a character exists after the cursor.
                                selectionEnd = s.length();
                                selectionStart = type3Holder.getUserAnswer()
                                        .getSelectionStart();// 光标所在位置
                                // 光标旁出现连续空格时删掉一个
                                if ((selectionStart >= 2)) {
                                    // The cursor must be at 2 or more so that both
                                    // charAt(selectionStart - 2) and charAt(selectionStart - 1)
                                    // exist. For "a  b" with the cursor at 3, positions 1 and 2
                                    // are spaces, so the first test holds. With the cursor at 2,
                                    // the second test compares positions 1 and 2 and needs 2 < 4.
                                    if ((temp.charAt(selectionStart - 1) == ' '
                                            && temp.charAt(selectionStart - 1) == temp
                                            .charAt(selectionStart - 2))
                                            || (selectionStart < selectionEnd
                                            && temp.charAt(selectionStart - 1) == ' ' && temp
                                            .charAt(selectionStart - 1) == temp
                                            .charAt(selectionStart))) {
                                        // Deletes the space just before the cursor, writes the
                                        // edited text back into the field and puts the cursor
                                        // where the deleted space was: the delete calls this
                                        // watcher again, which reads selectionStart anew.
                                        s.delete(selectionStart - 1,
                                                selectionStart);
                                        int tempSelection = selectionStart;
                                        type3Holder.getUserAnswer()
                                                .setText(s);
                                        type3Holder
                                                .getUserAnswer()
                                                .setSelection(
                                                        tempSelection);
                                    }
                                }
                            }
                        });
                // Focus changes drive silent saving in homework and the soft keyboard when focus
                // is gained.
                type3Holder.getUserAnswer().setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // The text is trimmed before any check, so spaces alone count as
                                // empty here.
                                String ans = ((EditText) v).getText().toString().trim();
                                if (!hasFocus) {// 失去焦点
                                    // Saves only in unsubmitted homework and only when the trimmed
                                    // text is non-empty; practice grades on Enter instead.
                                    if (type == 1 && isSubmit == 0 && ans != null && !ans.equals("")) {
                                        Log.e("作业模式下静默保存答案", "作业模式下静默保存答案");
                                        float score = 0;
                                        if (QuestionUtil.inputIsRightOrNot(ans,
                                                question.getAnswerList().get(0).getAnswer())) {
                                            score = 100;
                                        }

                                        // The score is 0 or 100 scaled by the question's weight.
                                        // With getScore() 5, a right answer gives 100 / 100 * 5 =
                                        // 5.0 and a wrong one 0.
                                        float weightScore = score / 100 * question.getScore();
                                        // Stars come from QuestionUtil.calculateStarsNum with the
                                        // type, the weighted score and a last argument of 0.
                                        int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 0);
                                        Log.e(TAG, "stars: " + stars);
                                        // The value from DateDiff.getMinutes() is added to the
                                        // previous record's getAnswerTimes(), so answering again
                                        // builds up the total. DateDiff.setStartTime() is called
                                        // once the message has been sent.
                                        float answerTime = DateDiff.getMinutes();
                                        if (question.getStuAnswer() != null) {
                                            answerTime += question.getStuAnswer().getAnswerTimes();
                                        }
                                        AnswerRecord ar = new AnswerRecord(question.getQuestionID(),
                                                ans, weightScore, question.getScore(), stars, answerTime);
                                        // The record replaces stuAnswer on the Question before the
                                        // message goes out, so a rebuilt homework page puts this
                                        // text back into the field.
                                        question.setStuAnswer(ar);
                                        Message msg = new Message();
                                        msg.what = 17895720;
                                        msg.obj = ar;
                                        handler.sendMessage(msg);
                                        DateDiff.setStartTime();
                                    }
                                } else {// 获取焦点
                                    // On gaining focus the soft keyboard is toggled with the
                                    // HIDE_NOT_ALWAYS flag.
                                    InputMethodManager imm = (InputMethodManager) v.getContext()
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                        });
                // A click makes the field focusable and requests focus, which runs the focus
                // listener above.
                type3Holder.getUserAnswer().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                v.setFocusable(true);
                                v.setFocusableInTouchMode(true);
                                v.requestFocus();
                            }
                        });
                type3Holder
                        .getUserAnswer()
                        .setOnEditorActionListener(
                                new TextView.OnEditorActionListener() {

                                    @Override
                                    public boolean onEditorAction(TextView v,
                                                                  int actionId, KeyEvent event) {
                                        // Acts only in practice, and only for a key event whose
                                        // code is ENTER. A null event skips everything and returns
                                        // false.
                                        if (type == 0 && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                            Log.e(TAG, "监听回车键");
                                            // The emptiness test uses the untrimmed text, so any
                                            // character, even a space, passes it; the saved answer
                                            // is trimmed, though.
                                            if (type3Holder.getUserAnswer().getText() != null
                                                    && !type3Holder.getUserAnswer().getText().toString().equals("")) {
                                                InputMethodManager in = (InputMethodManager) context
                                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                                in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                                // The question is marked done before grading, and
                                                // the keyboard is hidden first.
                                                question.setDone(true);
                                                float score = 0;
                                                if (QuestionUtil.inputIsRightOrNot(
                                                        type3Holder.getUserAnswer().getText()
                                                                .toString(),
                                                        question.getAnswerList().get(0)
                                                                .getAnswer())) {
                                                    score = 100;
                                                }

                                                float weightScore = score / 100 * question.getScore();
                                                int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 0);
                                                Log.e(TAG, "stars: " + stars);
                                                // Unlike the focus save, the time here is
                                                // DateDiff.getMinutes() alone, not added to a
                                                // previous record, and DateDiff.setStartTime() is
                                                // not called.
                                                AnswerRecord ar = new AnswerRecord(question.getQuestionID(),
                                                        type3Holder.getUserAnswer().getText().toString().trim(),
                                                        weightScore, question.getScore(), stars, DateDiff.getMinutes());
                                                question.setStuAnswer(ar);

                                                // The field's text is shown as the user answer, and
                                                // the result gets the weighted score and the trimmed
                                                // first expected answer. Returning true consumes the
                                                // key.
                                                type3Holder.setUserAnswerDisplay(type3Holder.getUserAnswer()
                                                        .getText().toString());
                                                type3Holder.setResultDisplay(weightScore,
                                                        question.getAnswerList().get(0).getAnswer().trim(), type);
                                                type3Holder.setInputTipsVisibility(false);
                                                return true;
                                            } else {
                                                // An empty field only shows a toast, and the method
                                                // returns false.
                                                Toast_Util.ToastString(context, "请输入答案");
                                            }
                                        }
                                        return false;
                                    }
                                });

                page = type3Holder.getContainer();
                page.setTag(type3Holder);
                break;
            // Single-choice items share one holder. The trimmed type string makes T004 hide the
            // title, T005 show it, and T017 show it but hide the voice button.
            case T004:
            case T005:
            case T017:
                final QuesType4Or5Or17Holder type4Or5Or17Holder = new QuesType4Or5Or17Holder(
                        context);
                // The title background is chosen from the mode flag type.
                type4Or5Or17Holder.setTitleLayoutBg(type);

                if (question.getQuestionType().trim()
                        .equals(QuestionTypes.T004.toString())) {
                    type4Or5Or17Holder.setTitleVisibility(false);
                } else if (question.getQuestionType().trim()
                        .equals(QuestionTypes.T005.toString())) {
                    type4Or5Or17Holder.setTitleVisibility(true);
                } else {
                    type4Or5Or17Holder.setTitleVisibility(true);
                    type4Or5Or17Holder.setVoiceVisibility(false);
                }

                // correctSelect is the sort number of the correct option, computed once per page
                // and compared with the chosen option's sort.
                final int correctSelect = QuestionUtil
                        .getCorrectSelectSort(question.getSelectList());
                if (question.getQuestionsContent() != null) {
                    type4Or5Or17Holder.setTitleText(question
                            .getQuestionsContent().trim());
                }
                final Type4Or5Or17Adapter type4Or5Or17Adapter = new Type4Or5Or17Adapter(
                        context, unitId, question.getSelectList()
                );
                type4Or5Or17Holder.setType4Or5Adapter(type4Or5Or17Adapter);
                type4Or5Or17Holder.getSelects().setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Input guard used by every choice and ordering branch: clicks
                                // count unless this is practice with a saved answer, or homework
                                // in report mode. Type 0 with an answer blocks answering again,
                                // while type 1 with isSubmit 0 lets the choice be changed and
                                // saved again.
                                if ((type != 0 || question.getStuAnswer() == null)
                                        && (type != 1 || isSubmit != 1)) {

                                    type4Or5Or17Adapter
                                            .setSelect(question
                                                    .getSelectList()
                                                    .get(position).getSort());
                                    float score = 0;
                                    // The answer is the option's sort number stored as a string;
                                    // picking the option with sort 3 stores "3", which the restore
                                    // code below parses back with Integer.parseInt.
                                    int userSelect = ((Selection) type4Or5Or17Adapter
                                            .getItem(position)).getSort();
                                    if (userSelect == correctSelect) {
                                        score = 100;
                                    }
                                    // With getScore() 10, a match gives 10.0 and a miss 0.
                                    float weightScore = score / 100 * question.getScore();
                                    int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 0);
                                    Log.e(TAG, "stars: " + stars);
                                    // Time builds up over repeated choices by adding the previous
                                    // record's getAnswerTimes().
                                    float answerTime = DateDiff.getMinutes();
                                    if (question.getStuAnswer() != null) {
                                        answerTime += question.getStuAnswer().getAnswerTimes();
                                    }
                                    AnswerRecord ar = new AnswerRecord(
                                            question.getQuestionID(), userSelect + "",
                                            weightScore, question.getScore(), stars, answerTime);
                                    question.setStuAnswer(ar);

                                    // Practice shows the result right away. Homework sends the
                                    // record to the handler as message 17895720 instead.
                                    if (type == 0) {
                                        type4Or5Or17Holder.setResultDisplay(
                                                weightScore, correctSelect + "", type);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 17895720;
                                        msg.obj = ar;
                                        handler.sendMessage(msg);
                                    }
                                    // The timer is reset after every accepted choice, in both
                                    // modes.
                                    DateDiff.setStartTime();
                                }
                            }
                        });
                type4Or5Or17Holder.getPlayVoice().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(17895731);
                            }
                        });

                // Restore: the saved sort is selected again. The result appears only in practice
                // or report mode; unsubmitted homework shows the selection without a result.
                if (question.getStuAnswer() != null) {
                    type4Or5Or17Adapter.setSelect(Integer
                            .parseInt(question.getStuAnswer().getAnswer()
                                    .trim()));
                    if (type == 0 || (type == 1 && isSubmit == 1)) {
                        type4Or5Or17Holder.setResultDisplay(question.getStuAnswer()
                                .getStuScore(), correctSelect + "", type);
                    }
                } else {
                    // No saved answer: report shows score 0 with the correct option, and the other
                    // modes make the result invisible.
                    if (isSubmit == 1) {
                        type4Or5Or17Holder.setResultDisplay(0, correctSelect + "", type);
                    } else {
                        type4Or5Or17Holder.getResult().setVisibility(View.INVISIBLE);
                    }
                }

                page = type4Or5Or17Holder.getContainer();
                page.setTag(type4Or5Or17Holder);
                break;
            // Picture with a list of sub-questions handled by Type19Or25ItemAdapter, which gets
            // the handler and both mode flags. A confirm button totals the sub-answers.
            case T006:
                final QuesType6Holder type6Holder = new QuesType6Holder(context);
                utils.selectImageSourceDisplay(type6Holder.getPic(),
                        unitId,
                        question.getImgUrl());
                Type19Or25ItemAdapter type6ItemAdapter = new Type19Or25ItemAdapter(question,
                        context, handler, type, isSubmit);

                type6Holder.setAdapter(type6ItemAdapter);
                type6Holder.getPlayVoice().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(17895731);
                            }
                        });

                // A saved parent answer hides the confirm button and, in practice or report, shows
                // its score.
                if (question.getStuAnswer() != null) {
                    type6Holder.getConfirm().setVisibility(View.INVISIBLE);
                    if (type == 0 || (type == 1 && isSubmit == 1)) {
                        type6Holder.setResultDisplay(question.getStuAnswer()
                                .getStuScore());
                    }
                } else {
                    // Without a saved answer only practice offers confirm; homework hides it, and
                    // report also shows 0.
                    if (type == 0) {
                        type6Holder.getConfirm().setVisibility(View.VISIBLE);
                        type6Holder.getResult().setVisibility(View.INVISIBLE);
                    } else {
                        type6Holder.getConfirm().setVisibility(View.INVISIBLE);
                        if (isSubmit == 1) {
                            type6Holder.setResultDisplay(0);
                        }
                    }
                }

                type6Holder.getConfirm().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Confirm adds up getStuScore of each answered sub-question and
                                // counts them. With 3 sub-questions of which 2 are answered with
                                // 2.0 and 3.0, totalScore is 5.0 and answerNum 2.
                                int answerNum = 0;
                                float totalScore = 0;
                                List<AnswerRecord> answeredRecords = new ArrayList<AnswerRecord>();
                                for (int i = 0; i < question.getSubQuestions()
                                        .size(); i++) {
                                    if (question.getSubQuestions().get(i)
                                            .getStuAnswer() != null) {
                                        answerNum++;
                                        totalScore += question.getSubQuestions()
                                                .get(i).getStuAnswer()
                                                .getStuScore();
                                        answeredRecords.add(question.getSubQuestions()
                                                .get(i).getStuAnswer());
                                        Log.e(TAG,
                                                "question.getSubQuestions()"
                                                        + i
                                                        + ": "
                                                        + question
                                                        .getSubQuestions()
                                                        .get(i).getStuAnswer()
                                                        .toString());
                                    }

                                }
                                // 将一级子问题栏的分数就计算为子问题栏的总分数
                                AnswerRecord answerRecord = new AnswerRecord(
                                        question.getQuestionID(), "", totalScore, question.getScore(), 0, 0);
                                // The parent record, holding the total with 0 stars and 0 time, is
                                // stored even when some sub-questions are still unanswered.
                                question.setStuAnswer(answerRecord);
                                // All answered: confirm is removed (GONE), the adapter stops
                                // taking answers and the total is shown. Otherwise, as with 2 of
                                // 3, CustomDialog.createEnterAnswerDialog receives the answered
                                // records, the handler, this holder and type.
                                if (answerNum == question.getSubQuestions()
                                        .size()) {
                                    v.setVisibility(View.GONE);
                                    type6Holder.getAdapter().setUserAnswerEnabled(false);
                                    type6Holder.setResultDisplay(question
                                            .getStuAnswer().getStuScore());
                                } else {
                                    CustomDialog
                                            .createEnterAnswerDialog(context,
                                                    question, answeredRecords, handler,
                                                    type6Holder, type);
                                }

                            }
                        });

                page = type6Holder.getContainer();
                page.setTag(type6Holder);
                break;
            // Ordering item. Tapping list entries fills numbered slots, tapping a slot button
            // removes its number, and once every slot is full the input tips view carries the
            // submit action.
            case T012:
                final QuesType12Holder type12Holder = new QuesType12Holder(context);
                final Type12Or22Adapter type12Adapter = new Type12Or22Adapter(
                        context, unitId, question.getSubQuestions()
                );
                type12Holder.setAdapter(type12Adapter);
                // One slot per sub-question. initializeNumbers builds the user answer list for
                // this question, and rightNumbersToString the expected string it is compared with.
                type12Holder.initializeNumberList(question.getSubQuestions()
                        .size());
                final List<Integer> type12UserAnswers = QuestionUtil
                        .initializeNumbers(question);
                final String type12RightAnsStr = QuestionUtil
                        .rightNumbersToString(question.getSubQuestions());

                type12Holder.getSelects().setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Same input guard as the choice branches; in report mode taps are
                                // ignored.
                                if ((type != 0 || question.getStuAnswer() == null)
                                        && (type != 1 || isSubmit != 1)) {
                                    type12Holder.setInputTipsVisibility(false);
                                    // Each accepted tap inserts the tapped sub-question's sort
                                    // into the slot list, and the slots are redrawn from it.
                                    QuestionUtil.insertNumber(
                                            ((Question) type12Adapter.getItem(position))
                                                    .getSort(), type12UserAnswers);
                                    type12Holder
                                            .refreshNumberList(type12UserAnswers);

                                    // When every slot is filled, practice shows the tips view for
                                    // the user to submit, while unsubmitted homework clicks it at
                                    // once so the answer is saved without another tap.
                                    if (QuestionUtil
                                            .checkNumbersFull(type12UserAnswers)) {
                                        Log.e("T012", "序号格子已填满");
                                        if (type == 0) {
                                            type12Holder
                                                    .setInputTipsVisibility(true);
                                        } else {
                                            type12Holder
                                                    .setInputTipsVisibility(false);
                                            if (isSubmit == 0) {
                                                type12Holder
                                                        .getInputTips()
                                                        .performClick();
                                            }
                                        }
                                    }
                                }
                            }
                        });

                type12Holder.getInputTips().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Submission: the slot list is turned into a map, and sub-question
                                // i is given the value at key i + 1, so the keys start at 1. Each
                                // sub-record has score 0 and the sub-question's own getScore().
                                List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
                                Map<Integer, Integer> userAnsMap = QuestionUtil
                                        .userNumbersToString(type12UserAnswers);
                                String userAnsStr = QuestionUtil
                                        .userMapToString(userAnsMap);
                                for (int i = 0; i < userAnsMap.size(); i++) {

                                    AnswerRecord subAr = new AnswerRecord(
                                            question.getSubQuestions().get(i)
                                                    .getQuestionID(),
                                            String.valueOf(userAnsMap
                                                    .get(i + 1)), 0, question.getSubQuestions().get(i).getScore(),
                                            0, 0);
                                    answerRecords.add(subAr);
                                    question.getSubQuestions()
                                            .get(i).setStuAnswer(subAr);
                                }

                                // The whole order is right or wrong. The score is 100 only if the
                                // user string equals the expected string, and, unlike the choice
                                // branches, it is not scaled by getScore().
                                float score = 0;
                                if (userAnsStr.equals(type12RightAnsStr)) {
                                    score = 100;
                                }
                                int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), score, 0);
                                Log.e(TAG, "stars: " + stars);
                                // Time builds up on any previous record and the timer is reset, as
                                // in the choice branches.
                                float answerTime = DateDiff.getMinutes();
                                if (question.getStuAnswer() != null) {
                                    answerTime += question.getStuAnswer().getAnswerTimes();
                                }
                                AnswerRecord ar = new AnswerRecord(
                                        question.getQuestionID(), userAnsStr, score, question.getScore(), stars, answerTime);
                                DateDiff.setStartTime();
                                // The parent record goes last in answerRecords, after the
                                // sub-question records.
                                answerRecords.add(ar);
                                question.setStuAnswer(ar);

                                // Practice calls setNumberButtonsDisabled and shows the result.
                                // Homework sends a new list holding the sub-question records in
                                // slot order with the parent record last.
                                if (type == 0) {
                                    type12Holder.setNumberButtonsDisabled();
                                    type12Holder.setResultDisplay(score,
                                            type12RightAnsStr, type);
                                } else {
                                    Message msg = new Message();
                                    msg.what = 17895720;
                                    List<AnswerRecord> temp = new ArrayList<AnswerRecord>();
                                    temp.addAll(answerRecords);
                                    msg.obj = temp;
                                    handler.sendMessage(msg);
                                }
                                // The tips view is hidden after submission in both modes.
                                v.setVisibility(View.GONE);
                            }
                        });

                // Slot buttons: outside report mode, a tap on a numbered slot deletes that number
                // from the answers. Blank slots are skipped, and a non-blank label must be a
                // number for Integer.parseInt.
                for (int i = 0; i < type12Holder.getNumberButtons().length; i++) {
                    type12Holder.getNumberButtons()[i]
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (isSubmit != 1) {
                                        type12Holder.setInputTipsVisibility(false);
                                        if (((Button) v).getText() != null && !((Button) v).getText().toString().trim().equals("")) {
                                            int number = Integer.parseInt(((Button) v)
                                                    .getText().toString().trim());
                                            QuestionUtil.deleteNumber(number,
                                                    type12UserAnswers);
                                            type12Holder
                                                    .refreshNumberList(type12UserAnswers);
                                        }
                                    }
                                }
                            });
                }
                type12Holder.getPlayVoice().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(17895731);
                            }
                        });

                // Restore: the saved answer string is turned into a list and then into the same
                // 1-keyed map used on submission. Slots are shown with the flag false in practice
                // or report, together with the result, and with the flag true in unsubmitted
                // homework.
                if (question.getStuAnswer() != null) {
                    Map<Integer, Integer> recordMap = QuestionUtil
                            .userNumbersToString(QuestionUtil
                                    .convertStringToList(question
                                            .getStuAnswer().getAnswer()));
                    if (type == 0 || (type == 1 && isSubmit == 1)) {
                        type12Holder.setNumberButtonsDisplay(recordMap, false);
                        type12Holder.setResultDisplay(question.getStuAnswer()
                                .getStuScore(), type12RightAnsStr, type);
                    } else {
                        type12Holder.setNumberButtonsDisplay(recordMap, true);
                    }
                } else {
                    // Report without an answer shows 0 and the expected order; the other modes
                    // make the result invisible.
                    if (isSubmit == 1) {
                        type12Holder.setResultDisplay(0, type12RightAnsStr,
                                type);
                    } else {
                        type12Holder.getResult().setVisibility(View.INVISIBLE);
                    }
                }

                page = type12Holder.getContainer();
                page.setTag(type12Holder);
                break;
            // Same ordering flow as T012, with Type13Adapter for the entries. Scores, records,
            // timing and messages match T012.
            case T013:
                final QuesType13Holder type13Holder = new QuesType13Holder(context);
                final Type13Adapter type13Adapter = new Type13Adapter(context, question.getSubQuestions());
                type13Holder.setAdapter(type13Adapter);
                type13Holder.initializeNumberList(question.getSubQuestions().size());
                final List<Integer> type13UserAnswers = QuestionUtil.initializeNumbers(question);
                final String type13RightAnsStr = QuestionUtil.rightNumbersToString(question.getSubQuestions());

                type13Holder.getSelects().setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Same input guard, slot insert and auto-submit in homework as
                                // T012.
                                if ((type != 0 || question.getStuAnswer() == null)
                                        && (type != 1 || isSubmit != 1)) {
                                    type13Holder.setInputTipsVisibility(false);
                                    QuestionUtil.insertNumber(
                                            ((Question) type13Adapter.getItem(position)).getSort(), type13UserAnswers);
                                    type13Holder.refreshNumberList(type13UserAnswers);

                                    if (QuestionUtil.checkNumbersFull(type13UserAnswers)) {
                                        Log.e("T013", "序号格子已填满");
                                        if (type == 0) {
                                            type13Holder.setInputTipsVisibility(true);
                                        } else {
                                            type13Holder.setInputTipsVisibility(false);
                                            if (isSubmit == 0) {
                                                type13Holder.getInputTips().performClick();
                                            }
                                        }
                                    }
                                }
                            }
                        });

                // Submission mirrors T012: records per slot from the 1-keyed map, a parent score
                // of 0 or 100, and the parent record last in the list sent in homework.
                type13Holder.getInputTips().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
                                Map<Integer, Integer> userAnsMap = QuestionUtil
                                        .userNumbersToString(type13UserAnswers);
                                String userAnsStr = QuestionUtil
                                        .userMapToString(userAnsMap);
                                for (int i = 0; i < userAnsMap.size(); i++) {

                                    AnswerRecord subAr = new AnswerRecord(
                                            question.getSubQuestions().get(i)
                                                    .getQuestionID(),
                                            String.valueOf(userAnsMap
                                                    .get(i + 1)), 0, question.getSubQuestions().get(i).getScore(),
                                            0, 0);
                                    answerRecords.add(subAr);
                                    question.getSubQuestions()
                                            .get(i).setStuAnswer(subAr);
                                }

                                float score = 0;
                                if (userAnsStr.equals(type13RightAnsStr)) {
                                    score = 100;
                                }

                                int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), score, 0);
                                Log.e(TAG, "stars: " + stars);
                                float answerTime = DateDiff.getMinutes();
                                if (question.getStuAnswer() != null) {
                                    answerTime += question.getStuAnswer().getAnswerTimes();
                                }
                                AnswerRecord ar = new AnswerRecord(
                                        question.getQuestionID(), userAnsStr, score, question.getScore(), stars, answerTime);
                                DateDiff.setStartTime();
                                answerRecords.add(ar);

                                question.setStuAnswer(ar);

                                if (type == 0) {
                                    type13Holder.setNumberButtonsDisabled();
                                    type13Holder.setResultDisplay(score,
                                            type13RightAnsStr, type);
                                } else {
                                    Message msg = new Message();
                                    msg.what = 17895720;
                                    List<AnswerRecord> temp = new ArrayList<AnswerRecord>();
                                    temp.addAll(answerRecords);
                                    msg.obj = temp;
                                    handler.sendMessage(msg);
                                }
                                v.setVisibility(View.GONE);
                            }
                        });

                // Slot removal as in T012, skipped in report mode and for blank labels.
                for (int i = 0; i < type13Holder.getNumberButtons().length; i++) {
                    type13Holder.getNumberButtons()[i]
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (isSubmit != 1) {
                                        type13Holder.setInputTipsVisibility(false);
                                        if (((Button) v).getText() != null && !((Button) v).getText().toString().trim().equals("")) {
                                            int number = Integer.parseInt(((Button) v).getText().toString().trim());
                                            QuestionUtil.deleteNumber(number, type13UserAnswers);
                                            type13Holder.refreshNumberList(type13UserAnswers);
                                        }
                                    }
                                }
                            });
                }
                type13Holder.getPlayVoice().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(17895731);
                            }
                        });

                // Restore as in T012, with the flag false in practice or report and true in
                // unsubmitted homework.
                if (question.getStuAnswer() != null) {
                    Map<Integer, Integer> recordMap = QuestionUtil
                            .userNumbersToString(QuestionUtil
                                    .convertStringToList(question
                                            .getStuAnswer().getAnswer()));
                    if (type == 0 || (type == 1 && isSubmit == 1)) {
                        type13Holder.setNumberButtonsDisplay(recordMap, false);
                        type13Holder.setResultDisplay(question.getStuAnswer()
                                .getStuScore(), type13RightAnsStr, type);
                    } else {
                        type13Holder.setNumberButtonsDisplay(recordMap, true);
                    }
                } else {
                    if (isSubmit == 1) {
                        type13Holder.setResultDisplay(0, type13RightAnsStr,
                                type);
                    } else {
                        type13Holder.getResult().setVisibility(View.INVISIBLE);
                    }
                }

                page = type13Holder.getContainer();
                page.setTag(type13Holder);
                break;
            // Picture choice with the voice button hidden. Choosing, grading, saving and restoring
            // follow the T004 pattern, with type14CorrectSelect as the correct sort.
            case T014:
                final QuesType14Holder type14Holder = new QuesType14Holder(context);
                type14Holder.setVoiceVisibility(false);
                utils.selectImageSourceDisplay(type14Holder.getPic(),
                        unitId,
                        question.getImgUrl());

                final Type14Adapter type14Adapter = new Type14Adapter(context,
                        question.getSelectList()
                );

                // Computed once per page from the option list, like correctSelect in T004.
                final int type14CorrectSelect = QuestionUtil.getCorrectSelectSort(question.getSelectList());

                type14Holder.setAdapter(type14Adapter);

                type14Holder.getSelects().setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {

                                if ((type != 0 || question.getStuAnswer() == null)
                                        && (type != 1 || isSubmit != 1)) {
                                    type14Adapter
                                            .setSelect(question
                                                    .getSelectList()
                                                    .get(position).getSort());

                                    float score = 0;
                                    int userSelect = ((Selection) type14Adapter
                                            .getItem(position)).getSort();
                                    if (userSelect == type14CorrectSelect) {
                                        score = 100;
                                    }
                                    // Weighted as in T004: 0 or 100 times getScore() / 100.
                                    float weightScore = score / 100 * question.getScore();
                                    int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 0);
                                    Log.e(TAG, "stars: " + stars);
                                    float answerTime = DateDiff.getMinutes();
                                    if (question.getStuAnswer() != null) {
                                        answerTime += question.getStuAnswer().getAnswerTimes();
                                    }
                                    AnswerRecord ar = new AnswerRecord(
                                            question.getQuestionID(), userSelect + "",
                                            weightScore, question.getScore(), stars, answerTime);
                                    question.setStuAnswer(ar);

                                    if (type == 0) {
                                        type14Holder.setResultDisplay(weightScore,
                                                type14CorrectSelect + "", type);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 17895720;
                                        msg.obj = ar;
                                        handler.sendMessage(msg);
                                    }
                                    DateDiff.setStartTime();
                                }
                            }
                        });
                type14Holder.getPlayVoice().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(17895731);
                            }
                        });

                // The saved sort is parsed back and selected again; the result is shown only in
                // practice or report.
                if (question.getStuAnswer() != null) {
                    type14Adapter.setSelect(Integer.parseInt(question
                            .getStuAnswer().getAnswer().trim()));
                    if (type == 0 || (type == 1 && isSubmit == 1)) {
                        type14Holder.setResultDisplay(question.getStuAnswer()
                                .getStuScore(), type14CorrectSelect + "", type);
                    }
                } else {
                    // No saved answer: report shows 0 with the correct option, and otherwise the
                    // result is made invisible.
                    if (isSubmit == 1) {
                        type14Holder.setResultDisplay(0, type14CorrectSelect + "", type);
                    } else {
                        type14Holder.getResult().setVisibility(View.INVISIBLE);
                    }
                }

                page = type14Holder.getContainer();
                page.setTag(type14Holder);
                break;
            // Text-option choice shared by five types. T016 hides voice and title, T007 and T008
            // hide the title, T027 hides voice, and T009 keeps both.
            case T007:
            case T008:
            case T009:
            case T016:
            case T027:
                final QuesType7Or8Or9Or16Holder type7Or8Or9Or16Holder = new QuesType7Or8Or9Or16Holder(
                        context
                );

                if (question.getQuestionType().trim()
                        .equals(QuestionTypes.T016.toString())) {
                    type7Or8Or9Or16Holder.setVoiceVisibility(false);
                    type7Or8Or9Or16Holder.setTitleVisibility(false);
                } else if (question.getQuestionType().trim()
                        .equals(QuestionTypes.T007.toString())
                        || question.getQuestionType().trim()
                        .equals(QuestionTypes.T008.toString())) {
                    type7Or8Or9Or16Holder.setTitleVisibility(false);
                } else if (question.getQuestionType().trim()
                        .equals(QuestionTypes.T027.toString())) {
                    type7Or8Or9Or16Holder.setVoiceVisibility(false);
                }

                // The title text is set whenever content exists, even for types where the title is
                // hidden.
                if (question.getQuestionsContent() != null) {
                    type7Or8Or9Or16Holder.getTitle().setText(
                            question.getQuestionsContent().trim());
                }

                final Type7Or8Or9Or16Adapter type7Or8Or9Or16Adapter = new Type7Or8Or9Or16Adapter(
                        context, question.getSelectList()
                );
                type7Or8Or9Or16Holder.setAdapter(type7Or8Or9Or16Adapter);

                // Correct sort computed once per page from the option list.
                final int type7Or8Or9Or16CorrectSelect = QuestionUtil
                        .getCorrectSelectSort(question.getSelectList());

                type7Or8Or9Or16Holder.getSelects().setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                if ((type != 0 || question.getStuAnswer() == null)
                                        && (type != 1 || isSubmit != 1)) {

                                    type7Or8Or9Or16Adapter.setSelect(question.getSelectList().get(position).getSort());
                                    float score = 0;
                                    int userSelect = ((Selection) type7Or8Or9Or16Adapter.getItem(position)).getSort();
                                    if (userSelect == type7Or8Or9Or16CorrectSelect) {
                                        score = 100;
                                    }

                                    float weightScore = score / 100 * question.getScore();
                                    // Here practice shows the result before the record is built,
                                    // and homework sends message 17895720 after setStuAnswer.
                                    if (type == 0) {
                                        type7Or8Or9Or16Holder.setResultDisplay(weightScore, type7Or8Or9Or16CorrectSelect + "", type);
                                    }
                                    int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 0);
                                    Log.e(TAG, "stars: " + stars);
                                    float answerTime = DateDiff.getMinutes();
                                    if (question.getStuAnswer() != null) {
                                        answerTime += question.getStuAnswer().getAnswerTimes();
                                    }
                                    AnswerRecord ar = new AnswerRecord(question.getQuestionID(),
                                            userSelect + "", weightScore, question.getScore(), stars, answerTime);
                                    question.setStuAnswer(ar);
                                    if (type == 1) {
                                        Message msg = new Message();
                                        msg.what = 17895720;
                                        msg.obj = ar;
                                        handler.sendMessage(msg);
                                    }
                                    DateDiff.setStartTime();
                                }
                            }
                        });
                type7Or8Or9Or16Holder.getPlayVoice().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(17895731);
                            }
                        });

                // Restore follows T004, but with no saved answer and no report the result keeps
                // whatever visibility the holder gave it.
                if (question.getStuAnswer() != null) {
                    type7Or8Or9Or16Adapter.setSelect(Integer
                            .parseInt(question.getStuAnswer().getAnswer().trim()));
                    if (type == 0 || (type == 1 && isSubmit == 1)) {
                        Log.e("Type7Or8Or9Or16Adapter", "练习模式");
                        type7Or8Or9Or16Holder.setResultDisplay(question.getStuAnswer()
                                .getStuScore(), type7Or8Or9Or16CorrectSelect + "", type);
                    }
                } else {
                    if (isSubmit == 1) {
                        Log.e("Type7Or8Or9Or16Adapter", "作业报告浏览模式");
                        type7Or8Or9Or16Holder.setResultDisplay(0, type7Or8Or9Or16CorrectSelect + "", type);
                    }
                }

                page = type7Or8Or9Or16Holder.getContainer();
                page.setTag(type7Or8Or9Or16Holder);
                break;

            // True/false buttons. Each option gets a button styled right or wrong from its text,
            // and the pressed style marks the saved or chosen option.
            case T010:
            case T011:
            case T015:
                final QuesType10Or11Or15Holder type10Or11Or15Holder = new QuesType10Or11Or15Holder(
                        context);

                // T011 hides the picture and shows the title. T015 hides voice and shows both. The
                // remaining T010 shows the picture without the title.
                type10Or11Or15Holder.setPicVisibility(true);
                if (question.getQuestionType().trim()
                        .equals(QuestionTypes.T011.toString())) {
                    Log.e("Listen and judge。听声音，判断正误。文字", "设置组件显示");
                    type10Or11Or15Holder.setPicVisibility(false);
                    type10Or11Or15Holder.setTitleVisibility(true);
                } else if (question.getQuestionType().trim()
                        .equals(QuestionTypes.T015.toString())) {
                    Log.e("Look and judge。看图，做判断题。图片与句子意思相同的用“√”表示，不同的用“×”表示",
                            "设置组件显示");

                    type10Or11Or15Holder.setVoiceVisibility(false);
                    type10Or11Or15Holder.setPicVisibility(true);
                    type10Or11Or15Holder.setTitleVisibility(true);
                } else {
                    type10Or11Or15Holder.setPicVisibility(true);
                    type10Or11Or15Holder.setTitleVisibility(false);
                    Log.e("Listen and judge。听声音，判断正误。图片", "设置组件显示");
                }

                if (question.getQuestionsContent() != null) {
                    type10Or11Or15Holder.getTitle().setText(
                            question.getQuestionsContent().trim());
                }
                // The result starts hidden; the loop below shows it when an answer is saved or in
                // report mode.
                type10Or11Or15Holder.setResultVisibility(false);
                utils.selectImageSourceDisplay(
                        type10Or11Or15Holder.getPic(),
                        unitId,
                        question.getImgUrl());
                // correctItem is the correct option's text from getCorrectSelectItem, passed to
                // every result display on this page.
                final String correctItem = QuestionUtil
                        .getCorrectSelectItem(question.getSelectList());
                // Option i is bound to button i of getSelects(), so there must be at least as many
                // buttons as options.
                for (int i = 0; i < question.getSelectList().size(); i++) {
                    // Copied into final locals so the click listener can use this option's values;
                    // the loop index itself cannot be captured.
                    final boolean isAnswer = question.getSelectList().get(i)
                            .isIsAnswer();
                    final int sort = question.getSelectList().get(i).getSort();
                    final String selectItem = question.getSelectList().get(i)
                            .getSelectItem().trim();
                    // An option whose trimmed text is "true", in any case, gets the right-style
                    // background, and anything else the wrong style. If the saved answer's sort
                    // equals this option's sort, the pressed variant replaces it.
                    if (selectItem.equalsIgnoreCase("true")) {
                        type10Or11Or15Holder.getSelects()[i].setBackgroundResource(R.drawable.button_judge_right);
                        if (question.getStuAnswer() != null) {
                            if (sort == Integer.parseInt(question.getStuAnswer().getAnswer().trim())) {
                                type10Or11Or15Holder.getSelects()[i]
                                        .setBackgroundResource(R.drawable.judge_right_pressed);
                            }
                            // The result is set once per option with the same arguments, so
                            // repeating it leaves the same display.
                            if (type == 0 || (type == 1 && isSubmit == 1)) {
                                type10Or11Or15Holder.setResultDisplay(question.getStuAnswer().getStuScore(),
                                        correctItem, type);
                            }
                        } else {
                            if (isSubmit == 1) {
                                type10Or11Or15Holder.setResultDisplay(0, correctItem, type);
                            }
                        }
                    } else {
                        type10Or11Or15Holder.getSelects()[i].setBackgroundResource(R.drawable.button_judge_wrong);
                        if (question.getStuAnswer() != null) {
                            if (sort == Integer.parseInt(question.getStuAnswer().getAnswer().trim())) {
                                type10Or11Or15Holder.getSelects()[i]
                                        .setBackgroundResource(R.drawable.judge_wrong_pressed);
                            }
                            if (type == 0 || (type == 1 && isSubmit == 1)) {
                                type10Or11Or15Holder.setResultDisplay(question.getStuAnswer().getStuScore(),
                                        correctItem, type);
                            }
                        } else {
                            if (isSubmit == 1) {
                                type10Or11Or15Holder.setResultDisplay(0, correctItem, type);
                            }
                        }
                    }
                    type10Or11Or15Holder.getSelects()[i]
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same input guard as the choice branches.
                                    if ((type != 0 || question.getStuAnswer() == null)
                                            && (type != 1 || isSubmit != 1)) {
                                        // Every button is reset to its unpressed style before the
                                        // tapped one is marked, so only one looks pressed; this
                                        // loop declares its own i.
                                        for (int i = 0; i < question.getSelectList().size(); i++) {
                                            if (question.getSelectList().get(i).getSelectItem().trim().equalsIgnoreCase("true")) {
                                                type10Or11Or15Holder.getSelects()[i]
                                                        .setBackgroundResource(R.drawable.button_judge_right);
                                            } else {
                                                type10Or11Or15Holder.getSelects()[i]
                                                        .setBackgroundResource(R.drawable.button_judge_wrong);
                                            }
                                        }

                                        if (selectItem.equalsIgnoreCase("true")) {
                                            v.setBackgroundResource(R.drawable.judge_right_pressed);
                                        } else {
                                            v.setBackgroundResource(R.drawable.judge_wrong_pressed);
                                        }

                                        // The score comes from the option's isIsAnswer flag, not
                                        // from comparing it with correctItem. calculateStarsNum
                                        // gets a last argument of 1 here, where the other branches
                                        // pass 0.
                                        float score = 0;
                                        if (isAnswer) {
                                            score = 100;
                                        }

                                        float weightScore = score / 100 * question.getScore();
                                        int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 1);
                                        Log.e(TAG, "stars: " + stars);
                                        float answerTime = DateDiff.getMinutes();
                                        if (question.getStuAnswer() != null) {
                                            answerTime += question.getStuAnswer().getAnswerTimes();
                                        }
                                        // The saved answer is the option's sort, which the restore
                                        // loop compares against each option.
                                        AnswerRecord ar = new AnswerRecord(
                                                question.getQuestionID(), sort + "",
                                                weightScore, question.getScore(), stars, answerTime);
                                        question.setStuAnswer(ar);
                                        // Practice shows the result at once; homework sends the
                                        // record as message 17895720.
                                        if (type == 0) {
                                            type10Or11Or15Holder.setResultDisplay(weightScore,
                                                    correctItem, type);
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 17895720;
                                            msg.obj = ar;
                                            handler.sendMessage(msg);
                                        }
                                        DateDiff.setStartTime();
                                    }
                                }
                            });
                }
                type10Or11Or15Holder.getPlayVoice().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(17895731);
                            }
                        });

                page = type10Or11Or15Holder.getContainer();
                page.setTag(type10Or11Or15Holder);
                break;
            // Picture-and-option choice for T018 and T028 with voice hidden. The title text is set
            // untrimmed, and grading follows T004.
            case T018:
            case T028:
                final QuesType18Or28Holder type18Holder = new QuesType18Or28Holder(context);

                type18Holder.setTitleLayoutBg(type);
                if (question.getQuestionsContent() != null) {
                    Log.e(TAG, "QuesType18Or28Holder: " + question.getQuestionsContent());
                    type18Holder.setTitleText(question.getQuestionsContent());
                }

                // Correct sort computed once per page and compared with each chosen option's sort.
                final int type18CorrectSelect = QuestionUtil
                        .getCorrectSelectSort(question.getSelectList());
                type18Holder.setVoiceVisibility(false);

                utils.selectImageSourceDisplay(type18Holder.getPic(),
                        unitId,
                        question.getImgUrl());

                final Type18Or28Adapter type18Adapter = new Type18Or28Adapter(context, question.getSelectList());

                type18Holder.setAdapter(type18Adapter);
                type18Holder.getSelects().setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                if ((type != 0 || question.getStuAnswer() == null)
                                        && (type != 1 || isSubmit != 1)) {

                                    type18Adapter
                                            .setSelect(question.getSelectList()
                                                    .get(position).getSort());

                                    float score = 0;
                                    int userSelect = ((Selection) type18Adapter
                                            .getItem(position)).getSort();
                                    if (userSelect == type18CorrectSelect) {
                                        score = 100;
                                    }
                                    float weightScore = score / 100 * question.getScore();
                                    int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 0);
                                    Log.e(TAG, "stars: " + stars);
                                    float answerTime = DateDiff.getMinutes();
                                    if (question.getStuAnswer() != null) {
                                        answerTime += question.getStuAnswer().getAnswerTimes();
                                    }
                                    AnswerRecord ar = new AnswerRecord(question.getQuestionID(),
                                            userSelect + "", weightScore, question.getScore(), stars, answerTime);
                                    // Here the timer is reset before the record is stored on the
                                    // Question.
                                    DateDiff.setStartTime();
                                    question.setStuAnswer(ar);

                                    if (type == 0) {
                                        type18Holder.setResultDisplay(weightScore,
                                                type18CorrectSelect + "", type);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 17895720;
                                        msg.obj = ar;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        });

                type18Holder.getPlayVoice().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(17895731);
                            }
                        });

                // Restore as in T004, except that the result is not hidden when there is neither
                // an answer nor report mode.
                if (question.getStuAnswer() != null) {
                    type18Adapter.setSelect(Integer.parseInt(question
                            .getStuAnswer().getAnswer().trim()));
                    if (type == 0 || (type == 1 && isSubmit == 1)) {
                        type18Holder.setResultDisplay(question.getStuAnswer()
                                .getStuScore(), type18CorrectSelect + "", type);
                    }
                } else {
                    if (isSubmit == 1) {
                        type18Holder.setResultDisplay(0, type18CorrectSelect + "", type);
                    }
                }

                page = type18Holder.getContainer();
                page.setTag(type18Holder);
                break;
            // Sub-question list through Type19Or25ItemAdapter with a confirm button. Unlike T006,
            // no picture is loaded, and a saved answer shows its score only in report mode.
            case T019:
                final QuesType19Holder type19Holder = new QuesType19Holder(
                        context);
                Type19Or25ItemAdapter type19ItemAdapter = new Type19Or25ItemAdapter(
                        question, context, handler, type, isSubmit);

                type19Holder.setAdapter(type19ItemAdapter);

                // A saved answer hides confirm; only report mode shows its score.
                if (question.getStuAnswer() != null) {
                    type19Holder.getConfirm().setVisibility(View.INVISIBLE);
                    if (type == 1 && isSubmit == 1) {
                        type19Holder.setResultDisplay(question.getStuAnswer()
                                .getStuScore());
                    }
                } else {
                    // Without an answer only practice offers confirm; homework hides it, and
                    // report also shows 0.
                    if (type == 0) {
                        type19Holder.getConfirm().setVisibility(View.VISIBLE);
                        type19Holder.getResult().setVisibility(View.INVISIBLE);
                    } else {
                        type19Holder.getConfirm().setVisibility(View.INVISIBLE);
                        if (isSubmit == 1) {
                            type19Holder.setResultDisplay(0);
                        }
                    }
                }
                type19Holder.getPlayVoice().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(17895731);
                            }
                        });
                type19Holder.getConfirm().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Answered sub-scores are totalled and counted as in T006.
                                int answerNum = 0;
                                float totalScore = 0;
                                List<AnswerRecord> answeredRecords = new ArrayList<AnswerRecord>();
                                for (int i = 0; i < question.getSubQuestions()
                                        .size(); i++) {
                                    if (question.getSubQuestions().get(i)
                                            .getStuAnswer() != null) {
                                        answerNum++;
                                        totalScore += question.getSubQuestions()
                                                .get(i).getStuAnswer()
                                                .getStuScore();
                                        answeredRecords.add(question.getSubQuestions()
                                                .get(i).getStuAnswer());
                                        Log.e(TAG,
                                                "question.getSubQuestions()"
                                                        + i
                                                        + ": "
                                                        + question
                                                        .getSubQuestions()
                                                        .get(i).getStuAnswer()
                                                        .toString());
                                    }

                                }
                                // Unlike T006, the parent record carries time built up on any
                                // previous record, and the timer is reset.
                                float answerTime = DateDiff.getMinutes();
                                if (question.getStuAnswer() != null) {
                                    answerTime += question.getStuAnswer().getAnswerTimes();
                                }
                                AnswerRecord answerRecord = new AnswerRecord(
                                        question.getQuestionID(), "", totalScore, question.getScore(), 0, answerTime);
                                DateDiff.setStartTime();
                                question.setStuAnswer(answerRecord);
                                // When all are answered, the button goes away and input is
                                // disabled without showing a result; otherwise the enter-answer
                                // dialog opens with the answered records.
                                if (answerNum == question.getSubQuestions()
                                        .size()) {
                                    v.setVisibility(View.GONE);
                                    type19Holder.getAdapter().setUserAnswerEnabled(false);
                                } else {
                                    CustomDialog
                                            .createEnterAnswerDialog(context,
                                                    question, answeredRecords, handler,
                                                    type19Holder, type);
                                }
                            }
                        });

                page = type19Holder.getContainer();
                page.setTag(type19Holder);
                break;

            // HTML passage loaded into the holder's content view from getQuestionsContentOriginal
            // after QuestionUtil.adaptHtmlCodeString, with Type21Or23Adapter for the answers. T023
            // removes the voice button (GONE).
            case T021:
            case T023:
                final QuesType21Or23Holder type21Holder = new QuesType21Or23Holder(
                        context);
                if (question.getQuestionType().trim()
                        .equals(QuestionTypes.T023.toString())) {
                    type21Holder.getPlayVoice().setVisibility(View.GONE);
                }
                type21Holder
                        .getContent()
                        .loadDataWithBaseURL(null, QuestionUtil.adaptHtmlCodeString(question.getQuestionsContentOriginal()), "text/html", "utf-8", null);

                Type21Or23Adapter type21Adapter = new Type21Or23Adapter(
                        question, context, handler, type, isSubmit);

                type21Holder.setAdapter(type21Adapter);

                // In report mode a saved answer also disables the adapter's input before the score
                // is shown.
                if (question.getStuAnswer() != null) {
                    type21Holder.getConfirm().setVisibility(View.INVISIBLE);
                    if (type == 1 && isSubmit == 1) {
                        type21Holder.getAdapter().setUserAnswerEnabled(false);
                        type21Holder.setResultDisplay(question.getStuAnswer()
                                .getStuScore());
                    }
                } else {
                    // Without an answer only practice offers confirm; homework hides it, and
                    // report also shows 0.
                    if (type == 0) {
                        type21Holder.getConfirm().setVisibility(View.VISIBLE);
                        type21Holder.getResult().setVisibility(View.INVISIBLE);
                    } else {
                        type21Holder.getConfirm().setVisibility(View.INVISIBLE);
                        if (isSubmit == 1) {
                            type21Holder.setResultDisplay(0);
                        }
                    }
                }
                type21Holder.getPlayVoice().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(17895731);
                            }
                        });
                type21Holder.getConfirm().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Confirm works as in T006: it sums the answered sub-scores,
                                // stores the parent record with 0 stars and 0 time, then either
                                // finishes and shows the total or opens the enter-answer dialog.
                                int answerNum = 0;
                                float totalScore = 0;
                                List<AnswerRecord> answeredRecords = new ArrayList<AnswerRecord>();
                                for (int i = 0; i < question.getSubQuestions()
                                        .size(); i++) {
                                    if (question.getSubQuestions().get(i)
                                            .getStuAnswer() != null) {
                                        Log.e(TAG,
                                                "StuAnswer: "
                                                        + question
                                                        .getSubQuestions()
                                                        .get(i).getStuAnswer()
                                                        .toString());
                                        answerNum++;
                                        totalScore += question.getSubQuestions()
                                                .get(i).getStuAnswer()
                                                .getStuScore();
                                        answeredRecords.add(question.getSubQuestions()
                                                .get(i).getStuAnswer());
                                    }

                                }
                                //将一级子问题栏的分数就计算为子问题栏的总分数
                                AnswerRecord answerRecord = new AnswerRecord(
                                        question.getQuestionID(), "", totalScore, question.getScore(), 0, 0);
                                question.setStuAnswer(answerRecord);
                                if (answerNum == question.getSubQuestions()
                                        .size()) {
                                    v.setVisibility(View.GONE);
                                    type21Holder.getAdapter().setUserAnswerEnabled(false);
                                    type21Holder.setResultDisplay(question
                                            .getStuAnswer().getStuScore());
                                } else {
                                    CustomDialog
                                            .createEnterAnswerDialog(context,
                                                    question, answeredRecords, handler,
                                                    type21Holder, type);
                                }
                            }
                        });

                page = type21Holder.getContainer();
                page.setTag(type21Holder);
                break;
            // Ordering variant of T012 that sets up its slots from the sub-question list itself.
            // User answers are read by list position rather than through a 1-keyed map.
            case T022:
                Log.e(TAG, "QuesType22Holder");
                final QuesType22Holder type22Holder = new QuesType22Holder(context);

                final Type12Or22Adapter type22Adapter = new Type12Or22Adapter(
                        context, unitId, question.getSubQuestions()
                );
                type22Holder.setAdapter(type22Adapter);
                type22Holder.initializeNumberList(question.getSubQuestions());
                final List<Integer> type22UserAnswers = QuestionUtil
                        .initializeNumbers(question);
                final String type22RightAnsStr = QuestionUtil
                        .rightNumbersToString(question.getSubQuestions());

                type22Holder.getSelects().setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Same input guard, slot insert and auto-submit in homework as
                                // T012.
                                if ((type != 0 || question.getStuAnswer() == null)
                                        && (type != 1 || isSubmit != 1)) {
                                    type22Holder.setInputTipsVisibility(false);

                                    QuestionUtil.insertNumber(((Question) type22Adapter.getItem(position)).getSort(), type22UserAnswers);
                                    type22Holder.refreshNumberList(type22UserAnswers);

                                    if (QuestionUtil.checkNumbersFull(type22UserAnswers)) {
                                        Log.e("T022", "序号格子已填满");
                                        if (type == 0) {
                                            type22Holder.setInputTipsVisibility(true);
                                        } else {
                                            type22Holder.setInputTipsVisibility(false);
                                            if (isSubmit == 0) {
                                                type22Holder.getInputTips().performClick();
                                            }
                                        }
                                    }
                                }
                            }
                        });

                type22Holder.getInputTips().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
                                // Sub-question i gets the value at index i of the slot list, with
                                // score 0 and its own getScore().
                                for (int i = 0; i < type22UserAnswers.size(); i++) {

                                    AnswerRecord subAr = new AnswerRecord(
                                            question.getSubQuestions().get(i)
                                                    .getQuestionID(),
                                            String.valueOf(type22UserAnswers
                                                    .get(i)), 0, question.getSubQuestions().get(i).getScore(), 0, 0);
                                    answerRecords.add(subAr);
                                    question.getSubQuestions()
                                            .get(i).setStuAnswer(subAr);
                                }

                                float score = 0;
                                // Correct only when userSortNumbersToString of the slots equals
                                // the expected string; that same string is saved as the parent
                                // answer.
                                if (QuestionUtil.userSortNumbersToString(
                                        type22UserAnswers).equals(
                                        type22RightAnsStr)) {
                                    score = 100;
                                }

                                int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), score, 0);
                                Log.e(TAG, "stars: " + stars);
                                float answerTime = DateDiff.getMinutes();
                                if (question.getStuAnswer() != null) {
                                    answerTime += question.getStuAnswer().getAnswerTimes();
                                }
                                AnswerRecord ar = new AnswerRecord(question.getQuestionID(),
                                        QuestionUtil.userSortNumbersToString(type22UserAnswers), score, question.getScore(), stars, answerTime);
                                DateDiff.setStartTime();
                                answerRecords.add(ar);
                                question.setStuAnswer(ar);

                                // As in T012: practice disables the slot buttons and shows the
                                // result, and homework sends a copy of the records with the parent
                                // last.
                                if (type == 0) {
                                    type22Holder.setNumberButtonsDisabled();
                                    type22Holder.setResultDisplay(score,
                                            type22RightAnsStr, type);
                                } else {
                                    Message msg = new Message();
                                    msg.what = 17895720;
                                    List<AnswerRecord> temp = new ArrayList<AnswerRecord>();
                                    temp.addAll(answerRecords);
                                    msg.obj = temp;
                                    handler.sendMessage(msg);
                                }
                                v.setVisibility(View.GONE);
                            }
                        });

                // Slot removal as in T012, skipped in report mode and for blank labels.
                for (int i = 0; i < type22Holder.getNumberButtons().length; i++) {
                    type22Holder.getNumberButtons()[i]
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (isSubmit != 1) {
                                        type22Holder.setInputTipsVisibility(false);
                                        if (((Button) v).getText() != null && !((Button) v).getText().toString().trim().equals("")) {
                                            int number = Integer.parseInt(((Button) v).getText().toString().trim());
                                            QuestionUtil.deleteNumber(
                                                    number, type22UserAnswers);
                                            type22Holder.refreshNumberList(type22UserAnswers);
                                        }
                                    }
                                }
                            });
                }
                type22Holder.getPlayVoice().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(17895731);
                            }
                        });

                // Restore passes the converted list straight to setNumberButtonsDisplay, with the
                // flag false in practice or report and true in unsubmitted homework.
                if (question.getStuAnswer() != null) {
                    List<Integer> recordList = QuestionUtil
                            .convertStringToList(question
                                    .getStuAnswer().getAnswer());
                    if (type == 0 || (type == 1 && isSubmit == 1)) {
                        type22Holder.setNumberButtonsDisplay(recordList, false);
                        type22Holder.setResultDisplay(question.getStuAnswer()
                                .getStuScore(), type22RightAnsStr, type);
                    } else {
                        type22Holder.setNumberButtonsDisplay(recordList, true);
                    }
                } else {
                    if (isSubmit == 1) {
                        type22Holder.setResultDisplay(0, type22RightAnsStr,
                                type);
                    } else {
                        type22Holder.getResult().setVisibility(View.INVISIBLE);
                    }
                }
                page = type22Holder.getContainer();
                page.setTag(type22Holder);
                break;
            // HTML content from getQuestionsContent with JavaScript enabled in the holder's web
            // view. Answers go through Type19Or25ItemAdapter, and no voice listener is attached.
            case T024:
            case T025:
            case T026:
                QuesType25Holder type25Holder = new QuesType25Holder(context);
                type25Holder.getContent().getSettings().setJavaScriptEnabled(true);
                type25Holder
                        .getContent()
                        .loadDataWithBaseURL(null, QuestionUtil.adaptHtmlCodeString(question.getQuestionsContent()), "text/html", "utf-8", null);

                Type19Or25ItemAdapter type25ItemAdapter = new Type19Or25ItemAdapter(
                        question, context, handler, type, isSubmit);

                type25Holder.setAdapter(type25ItemAdapter);

                // A saved answer hides confirm and shows its score only in report mode; without
                // one, only practice offers confirm.
                if (question.getStuAnswer() != null) {
                    type25Holder.getConfirm().setVisibility(View.INVISIBLE);
                    if (type == 1 && isSubmit == 1) {
                        type25Holder.setResultDisplay(question.getStuAnswer()
                                .getStuScore());
                    }
                } else {
                    if (type == 0) {
                        type25Holder.getConfirm().setVisibility(View.VISIBLE);
                        type25Holder.getResult().setVisibility(View.INVISIBLE);
                    } else {
                        type25Holder.getConfirm().setVisibility(View.INVISIBLE);
                        if (isSubmit == 1) {
                            type25Holder.setResultDisplay(0);
                        }
                    }
                }
                // Confirm as in T006, with 0 stars and 0 time in the parent record, but finishing
                // hides the button and disables input without showing the total.
                type25Holder.getConfirm().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int answerNum = 0;
                                float totalScore = 0;
                                List<AnswerRecord> answeredRecords = new ArrayList<AnswerRecord>();
                                for (int i = 0; i < question.getSubQuestions()
                                        .size(); i++) {
                                    if (question.getSubQuestions().get(i)
                                            .getStuAnswer() != null) {
                                        answerNum++;
                                        totalScore += question.getSubQuestions()
                                                .get(i).getStuAnswer()
                                                .getStuScore();
                                        answeredRecords.add(question.getSubQuestions()
                                                .get(i).getStuAnswer());
                                        Log.e(TAG,
                                                "question.getSubQuestions()"
                                                        + i
                                                        + ": "
                                                        + question
                                                        .getSubQuestions()
                                                        .get(i).getStuAnswer()
                                                        .toString());
                                    }

                                }
                                // 将一级子问题栏计算为子问题栏的总分数
                                AnswerRecord answerRecord = new AnswerRecord(
                                        question.getQuestionID(), "", totalScore, question.getScore(), 0, 0);
                                question.setStuAnswer(answerRecord);

                                if (answerNum == question.getSubQuestions()
                                        .size()) {
                                    v.setVisibility(View.GONE);
                                    type25Holder.getAdapter().setUserAnswerEnabled(false);
                                } else {
                                    CustomDialog
                                            .createEnterAnswerDialog(context,
                                                    question, answeredRecords, handler,
                                                    type25Holder, type);
                                }
                            }
                        });

                page = type25Holder.getContainer();
                page.setTag(type25Holder);
                break;
        }

        // The view id is set to the position. The returned view is both the page and its key,
        // which isViewFromObject and destroyItem expect.
        page.setId(position);
        // The page must be added to the container here; destroyItem removes it again.
        container.addView(page);
        return page;
    }
}
