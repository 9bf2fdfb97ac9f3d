/*
 * Builds its whole view in the constructor; requestWindowFeature must come before setContentView,
 * which this order keeps, and the message goes straight into the layout's text view.
 */
package com.zalrino.lisspeaking.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.zalrino.renjiao.pep.lisspeaking.R;

/**
 * Modal "loading" dialog: a spinner and a message such as "数据加载中...".
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_myprogress);
		((TextView) findViewById(R.id.textView_message)).setText(message);
	}
}
