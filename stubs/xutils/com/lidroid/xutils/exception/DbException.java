package com.lidroid.xutils.exception;

/**
 * Replacement of xUtils' DbException (checked, as in that library), written from this app's calls (not the
 * library's code): thrown by the download records' storage.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
