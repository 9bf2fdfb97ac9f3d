/*
 * Keeps one lazily created key-to-object map for the whole process. Putting null under a key is
 * the only way to clear a value.
 */
package com.zalrino.lisspeaking.util;

import java.util.HashMap;

/**
 * 全局会话：one map for the whole process that screens and adapters use to share objects
 * (views, activities, download flags) by key.
 */
public class Session {
	private static Session session;
	private HashMap<String, Object> map = new HashMap<String, Object>();

	private Session() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one Session.
	 */
	public static synchronized Session getSession() {
		if (session == null) {
			session = new Session();
		}
		return session;
	}

	/**
	 * 保存对象，值可以为 null
	 */
	public void put(String key, Object value) {
		map.put(key, value);
	}

	/**
	 * 取出对象，没有时返回 null
	 */
	public Object get(String key) {
		// null means either that the key is absent or that a null value was stored under it.
		return map.get(key);
	}

}
