package com.lidroid.xutils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * Replacement of xUtils' BitmapUtils, written from this app's calls (not the library's code). display() decodes
 * "assets/..." (from the app's assets), "http..." addresses and local file paths on a background thread, then on the
 * main thread sets the image of an ImageView, or the background of any other view.
 */
public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public <T extends View> void display(final T container, final String uri) {
		new Thread(() -> {
			// Every call decodes the image again at full size, with no memory or disk cache,
			// unlike xUtils, which caches bitmaps and scales them down for display.
			final Bitmap bitmap = decode(uri);
			if (bitmap == null) {
				return;
			}
			mainHandler.post(() -> {
				if (container instanceof ImageView) {
					((ImageView) container).setImageBitmap(bitmap);
				} else {
					container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
				}
			});
		}, TAG).start();
	}

	private Bitmap decode(String uri) {
		try {
			if (uri.startsWith("assets/")) {
				InputStream in = context.getAssets().open(uri.substring("assets/".length()));
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			if (uri.startsWith("http")) {
				HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
				c.setConnectTimeout(15 * 1000);
				c.setReadTimeout(15 * 1000);
				try {
					return BitmapFactory.decodeStream(c.getInputStream());
				} finally {
					c.disconnect();
				}
			}
			return BitmapFactory.decodeFile(uri);
		} catch (IOException e) {
			Log.e(TAG, "图片加载失败: " + uri, e);
			return null;
		}
	}
}
