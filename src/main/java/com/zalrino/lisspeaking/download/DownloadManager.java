/*
 * Keeps an in-memory list of DownloadInfo entries mirrored in a SQLite table and starts requests
 * through one HttpUtils instance. The constructor loads every stored row, and each add, resume,
 * stop or remove changes both the list and the table. Every request gets a ManagerCallBack, which
 * writes each event's state and progress to its DownloadInfo and row before handing the event to
 * the caller's callback, and holds events back until that callback carries a user tag. Entries are
 * found by file name, and addNewDownload keeps at most one entry per name.
 */
package com.zalrino.lisspeaking.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

/**
 * 下载管理：starts, stops, resumes and removes the downloads of unit resource packages, one per file
 * name (the unit ID). The list with state and progress is kept in SQLite, so a download that was
 * running when the app ended shows as stopped ("继续") next time.
 */
public class DownloadManager {
	private static final String TABLE = "DownloadInfo";
	/**
	 * Kept in insertion order, which is id order after loading; searched linearly by file name.
	 */
	private List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	private SQLiteOpenHelper helper;
	/**
	 * One client shared by every download this manager starts.
	 */
	private HttpUtils http = new HttpUtils();

	/**
	 * Package-private, so only code in this package creates instances. Reading the table here
	 * opens or creates the database at once.
	 */
	DownloadManager(Context context) {
		helper = new SQLiteOpenHelper(context, "download.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, downloadUrl TEXT,"
						+ " fileName TEXT, fileSavePath TEXT, autoResume INTEGER, autoRename INTEGER, state TEXT,"
						+ " progress INTEGER, fileLength INTEGER, downloadstate TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Ordered by id, so the list keeps the order in which downloads were added.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
				info.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("downloadUrl")));
				info.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
				info.setFileSavePath(cursor.getString(cursor.getColumnIndexOrThrow("fileSavePath")));
				// toValues stores booleans as 0 or 1, so any non-zero value reads back as true.
				info.setAutoResume(cursor.getInt(cursor.getColumnIndexOrThrow("autoResume")) != 0);
				info.setAutoRename(cursor.getInt(cursor.getColumnIndexOrThrow("autoRename")) != 0);
				// The state is stored by enum name; a name that HttpHandler.State lacks makes
				// valueOf throw and stops the load.
				info.setState(HttpHandler.State.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("state"))));
				info.setProgress(cursor.getLong(cursor.getColumnIndexOrThrow("progress")));
				info.setFileLength(cursor.getLong(cursor.getColumnIndexOrThrow("fileLength")));
				info.setDownloadstate(cursor.getString(cursor.getColumnIndexOrThrow("downloadstate")));
				// 上次退出时未完成的下载已不在进行
				if (isRunning(info.getState())) {
					info.setState(HttpHandler.State.CANCELLED);
				}
				downloadInfoList.add(info);
			}
		} finally {
			cursor.close();
		}
	}

	/** 按文件名（单元ID）获取下载信息，没有时返回null */
	public DownloadInfo getDownloadInfo(String fileName) {
		for (DownloadInfo info : downloadInfoList) {
			// The stored name's equals is used, so a null argument matches nothing; the first
			// match wins.
			if (info.getFileName().equals(fileName)) {
				return info;
			}
		}
		return null;
	}

	/** 添加并开始一个下载；同名的旧下载先被移除 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) throws DbException {
		DownloadInfo old = getDownloadInfo(fileName);
		// Removing first cancels any running request under that name and deletes its row, so the
		// new download never shares a name with an older entry.
		if (old != null) {
			removeDownload(old);
		}
		DownloadInfo info = new DownloadInfo();
		info.setDownloadUrl(url);
		info.setFileName(fileName);
		info.setFileSavePath(target);
		info.setAutoResume(autoResume);
		info.setAutoRename(autoRename);
		try {
			// The row is written before the request starts, so the entry has its id when the first
			// callback saves it. insertOrThrow turns a failed insert into an exception instead of
			// returning -1.
			info.setId(db().insertOrThrow(TABLE, null, toValues(info)));
		} catch (SQLException e) {
			throw new DbException(e);
		}
		downloadInfoList.add(info);
		// ManagerCallBack uses only the DownloadInfo and its row, so it does not depend on the
		// handler being set yet.
		HttpHandler<File> handler = http.download(url, target, autoResume, autoRename, new ManagerCallBack(info,
				callback));
		info.setHandler(handler);
		// Copies whatever state the new handler reports at this point.
		info.setState(handler.getState());
	}

	/** 继续（重新开始）一个停止或失败的下载，已下载的部分按autoResume续传 */
	public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		// Starts a new request from the stored URL, path and flags. A fresh ManagerCallBack wraps
		// the given callback, so this request's events go to that callback.
		HttpHandler<File> handler = http.download(info.getDownloadUrl(), info.getFileSavePath(),
				info.isAutoResume(), info.isAutoRename(), new ManagerCallBack(info, callback));
		info.setHandler(handler);
		info.setState(handler.getState());
		// Saved so the table shows the new state even before any event arrives.
		save(info);
	}

	/** 停止下载 */
	public void stopDownload(DownloadInfo info) throws DbException {
		// The state is set explicitly because cancel does nothing when no running handler exists,
		// as for an entry loaded from the database.
		cancel(info);
		info.setState(HttpHandler.State.CANCELLED);
		save(info);
	}

	/** 停止并删除一个下载记录（已下载的文件不删除） */
	public void removeDownload(DownloadInfo info) throws DbException {
		cancel(info);
		downloadInfoList.remove(info);
		try {
			// Once the row is gone, a later save from this entry's callback matches no id and
			// updates nothing.
			db().delete(TABLE, "id = ?", new String[] { String.valueOf(info.getId()) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** 停止并删除全部下载记录 */
	public void removeDownloadALL() throws DbException {
		// Every handler is cancelled before the list is cleared, so no request keeps running
		// without an entry.
		for (DownloadInfo info : downloadInfoList) {
			cancel(info);
		}
		downloadInfoList.clear();
		try {
			// A null where clause deletes every row.
			db().delete(TABLE, null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/**
	 * SQLiteOpenHelper caches the open database, so calling this each time does not reopen it.
	 */
	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/**
	 * Updates by id; an entry whose row was deleted changes nothing.
	 */
	private void save(DownloadInfo info) throws DbException {
		try {
			db().update(TABLE, toValues(info), "id = ?", new String[] { String.valueOf(info.getId()) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/**
	 * The id column is left out, so inserts get an AUTOINCREMENT id and updates never change it.
	 */
	private ContentValues toValues(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("downloadUrl", info.getDownloadUrl());
		values.put("fileName", info.getFileName());
		values.put("fileSavePath", info.getFileSavePath());
		values.put("autoResume", info.isAutoResume() ? 1 : 0);
		values.put("autoRename", info.isAutoRename() ? 1 : 0);
		// Stored as the enum name so that the constructor can read it back with valueOf.
		values.put("state", info.getState().name());
		values.put("progress", info.getProgress());
		values.put("fileLength", info.getFileLength());
		values.put("downloadstate", info.getDownloadstate());
		return values;
	}

	/** 停止仍在进行的请求 */
	private void cancel(DownloadInfo info) {
		HttpHandler<File> handler = info.getHandler();
		// Only WAITING, STARTED and LOADING handlers are cancelled; finished, failed or already
		// cancelled ones are left alone.
		if (handler != null && isRunning(handler.getState())) {
			handler.cancel();
		}
	}

	/**
	 * Shared by the constructor, which marks loaded in-flight rows as stopped, and by cancel.
	 */
	private static boolean isRunning(HttpHandler.State state) {
		return state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED
				|| state == HttpHandler.State.LOADING;
	}

	/**
	 * 下载回调：records each event's state and progress in the DownloadInfo and the database, then
	 * passes the event on to the base callback that the list screen sets. The user tag belongs to
	 * the base callback. Until the list listens (a base callback with a user tag), events wait and
	 * are then passed on in order, so a download that ends before its row is drawn still reaches
	 * the row while LOADING, as the row's MD5 check and unzip expect.
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;
		/**
		 * Events waiting for the list to listen, oldest first; flush runs them from the front.
		 */
		private final List<Runnable> pending = new ArrayList<Runnable>();
		/**
		 * Bound to the main looper, so the flush posted by setUserTag runs on the main thread
		 * after the current task.
		 */
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			// Without a base callback the tag lives in this object. With one, the tag is read from
			// and written to the base callback, which is what listening checks.
			if (baseCallBack == null) {
				return super.getUserTag();
			}
			return baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack == null) {
				super.setUserTag(userTag);
			} else {
				// A non-null tag makes listening true, so the posted flush releases the held
				// events; a null tag leaves them held.
				baseCallBack.setUserTag(userTag);
				// After the caller's own work (a list row being drawn)
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						flush();
					}
				});
			}
		}

		@Override
		public void onStart() {
			// Like every event except a stop, this one is queued and run only through flush, so
			// the order of arrival is kept.
			deliver(new Runnable() {
				@Override
				public void run() {
					record(HttpHandler.State.STARTED);
					baseCallBack.onStart();
				}
			});
		}

		@Override
		public void onLoading(final long total, final long current, final boolean isUploading) {
			deliver(new Runnable() {
				@Override
				public void run() {
					// Example: total 2000 and current 500 set the length to 2000 and the progress
					// to 500 just before the base callback gets the same numbers. Held events
					// update the entry only when they run, not when they arrive.
					downloadInfo.setFileLength(total);
					downloadInfo.setProgress(current);
					record(HttpHandler.State.LOADING);
					baseCallBack.onLoading(total, current, isUploading);
				}
			});
		}

		@Override
		public void onSuccess(final ResponseInfo<File> responseInfo) {
			deliver(new Runnable() {
				@Override
				public void run() {
					record(HttpHandler.State.SUCCESS);
					baseCallBack.onSuccess(responseInfo);
				}
			});
		}

		@Override
		public void onFailure(final HttpException error, final String msg) {
			deliver(new Runnable() {
				@Override
				public void run() {
					record(HttpHandler.State.FAILURE);
					baseCallBack.onFailure(error, msg);
				}
			});
		}

		@Override
		public void onCancelled() {
			// A stop is the user's own act: recorded at once, and no waiting event follows it
			pending.clear();
			// A stop is recorded even with no base callback, and the base callback is called only
			// if one exists, whereas queued events run only while listening.
			record(HttpHandler.State.CANCELLED);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}

		private boolean listening() {
			// A base callback without a tag keeps events held just like no base callback.
			return baseCallBack != null && baseCallBack.getUserTag() != null;
		}

		private void deliver(Runnable event) {
			// Appended before flushing, so an event that arrives while others wait runs after
			// them, never ahead.
			pending.add(event);
			flush();
		}

		/** Passes the waiting events on, in order, while the list listens */
		private void flush() {
			// Listening is re-checked on each turn, because a base callback may clear its tag or
			// the base callback may be replaced; the rest stays queued.
			while (listening() && !pending.isEmpty()) {
				// remove(0) takes the oldest event out before running it, so a nested flush cannot
				// run it twice.
				pending.remove(0).run();
			}
		}

		/**
		 * The state is set and saved together, so the row matches what the base callback is about
		 * to see.
		 */
		private void record(HttpHandler.State state) {
			downloadInfo.setState(state);
			try {
				save(downloadInfo);
			} catch (DbException e) {
				// A failed save is only logged, and the event still reaches the base callback, so
				// the screen can show a state the table does not hold.
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
