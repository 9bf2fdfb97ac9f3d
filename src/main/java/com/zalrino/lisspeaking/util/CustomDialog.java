/*
 * Builds the alert dialogs of the answering screen, most of them on one shared prompt layout
 * created by createConfirmDialog. Each dialog is shown before its content view is set, and every
 * button lookup and listener comes after that, so they act on the replaced layout. The four public
 * createEnterAnswerDialog overloads differ only in the Runnable they hand to the private one. That
 * private method sets the remaining count, both buttons and non-cancelable mode.
 */
package com.zalrino.lisspeaking.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.widgets.QuesType19Holder;
import com.zalrino.lisspeaking.widgets.QuesType21Or23Holder;
import com.zalrino.lisspeaking.widgets.QuesType25Holder;
import com.zalrino.lisspeaking.widgets.QuesType6Holder;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.List;

/**
 * 做题界面的对话框：提交作业、口语题说明和小题未答完时的提交确认。
 */
public class CustomDialog {

	/**
	 * 提交作业确认框，确定后发送消息 17895717 提交作业
	 * @param allFinished 题目是否已全部完成
	 */
	public static void createSubmitTaskDialog(Context context, final Handler handler,
			boolean allFinished) {
		// Only the prompt text and the confirm button change. The cancel button keeps the plain
		// dismiss set by createConfirmDialog.
		final AlertDialog dlg = createConfirmDialog(context);
		TextView tips = (TextView) dlg.getWindow().findViewById(R.id.textView_tips);
		if (allFinished) {
			tips.setText("题目已全部完成，确定提交作业吗？提交后不能再修改。");
		} else {
			tips.setText("还有题目没有完成，确定提交作业吗？提交后不能再修改。");
		}
		Button confirm = (Button) dlg.getWindow().findViewById(R.id.button_confirm);
		confirm.setText("提交");
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The handler that receives 17895717 performs the submission. This dialog only
				// sends the request and closes.
				handler.sendEmptyMessage(17895717);
				dlg.dismiss();
			}
		});
	}

	/**
	 * 口语题（跟读）说明
	 */
	public static void createSpeakTaskHelpDialog(Context context) {
		// Uses its own help layout rather than the prompt layout, but still shows the dialog
		// before setting content and finding the button.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_speak_help);
		window.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * 小题没有全部作答时的提交确认（题型6）
	 */
	public static void createEnterAnswerDialog(Context context, final Question question,
			List<AnswerRecord> answered, Handler handler, final QuesType6Holder holder, int type) {
		// The type 6 finish also displays the score. question.getStuAnswer() still holds the
		// stored record at that point, because only 继续答题 clears it.
		createEnterAnswerDialog(context, question, answered, new Runnable() {
			public void run() {
				holder.getConfirm().setVisibility(View.GONE);
				holder.getAdapter().setUserAnswerEnabled(false);
				holder.setResultDisplay(question.getStuAnswer().getStuScore());
			}
		});
	}

	/**
	 * 小题没有全部作答时的提交确认（题型19）
	 */
	public static void createEnterAnswerDialog(Context context, Question question,
			List<AnswerRecord> answered, Handler handler, final QuesType19Holder holder, int type) {
		// The type 19 finish hides the confirm button and locks the answers but shows no score.
		createEnterAnswerDialog(context, question, answered, new Runnable() {
			public void run() {
				holder.getConfirm().setVisibility(View.GONE);
				holder.getAdapter().setUserAnswerEnabled(false);
			}
		});
	}

	/**
	 * 小题没有全部作答时的提交确认（题型21、23）
	 */
	public static void createEnterAnswerDialog(Context context, final Question question,
			List<AnswerRecord> answered, Handler handler, final QuesType21Or23Holder holder,
			int type) {
		// Same finish as type 6: it hides confirm, locks the answers and shows the stored score.
		createEnterAnswerDialog(context, question, answered, new Runnable() {
			public void run() {
				holder.getConfirm().setVisibility(View.GONE);
				holder.getAdapter().setUserAnswerEnabled(false);
				holder.setResultDisplay(question.getStuAnswer().getStuScore());
			}
		});
	}

	/**
	 * 小题没有全部作答时的提交确认（题型25）
	 */
	public static void createEnterAnswerDialog(Context context, Question question,
			List<AnswerRecord> answered, Handler handler, final QuesType25Holder holder, int type) {
		// Like type 19, this finish displays no score.
		createEnterAnswerDialog(context, question, answered, new Runnable() {
			public void run() {
				holder.getConfirm().setVisibility(View.GONE);
				holder.getAdapter().setUserAnswerEnabled(false);
			}
		});
	}

	/**
	 * The caller has already stored the question's record. "提交答案" ends the question as the
	 * page does when all sub-questions are answered (finish); "继续答题" removes the record again so
	 * the sub-questions stay open.
	 */
	private static void createEnterAnswerDialog(Context context, final Question question,
			List<AnswerRecord> answered, final Runnable finish) {
		final AlertDialog dlg = createConfirmDialog(context);
		Window window = dlg.getWindow();
		// Example: 5 sub-questions with 3 answered records gives "还有2道小题没有作答". The count relies on
		// answered holding one record per answered sub-question.
		int left = question.getSubQuestions().size() - answered.size();
		((TextView) window.findViewById(R.id.textView_tips)).setText("还有" + left
				+ "道小题没有作答，确定提交答案吗？");
		Button cancel = (Button) window.findViewById(R.id.button_cancel);
		cancel.setText("继续答题");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The holder's views are left untouched, so the user keeps answering in the same
				// page.
				question.setStuAnswer(null);
				dlg.dismiss();
			}
		});
		Button confirm = (Button) window.findViewById(R.id.button_confirm);
		confirm.setText("提交答案");
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish runs before dismiss. The type 6 and 21/23 runnables read
				// question.getStuAnswer(), which is still set here.
				finish.run();
				dlg.dismiss();
			}
		});
		// Back or an outside tap cannot close the dialog. Closing without a choice would leave the
		// record stored while the question is not finished.
		dlg.setCancelable(false);
	}

	// Shows the prompt layout; its cancel button only closes the dialog unless replaced.
	private static AlertDialog createConfirmDialog(Context context) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		// Replaces the whole dialog content. Callers then set texts and listeners on views of this
		// layout.
		dlg.getWindow().setContentView(R.layout.dialog_custom_confirm);
		dlg.getWindow().findViewById(R.id.button_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		return dlg;
	}

}
