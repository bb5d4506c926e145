package com.telvalia.dictator;

import com.telvalia.lib.utils.SQLite;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new application, while SQLite keeps one static instance built on
 * the first: tests drop it before they start.
 */
public class TestSupport {

	public static void reset() throws Exception {
		Field instance = SQLite.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
