package util;

import app.log.Logger2;

/** Log helpers: a message made of a prefix and a value, and tags for classes. */
public final class LogUtils {
	private LogUtils() {
	}

	public static String makeTag(Class<?> cls) {
		return Logger2.tagOf(cls);
	}

	public static void logJoined(String prefix, Object value, String tag) {
		Logger2.debug(tag, prefix + value);
	}

	public static void logWithPrefix(String prefix, Object value, String tag) {
		Logger2.debug(tag, prefix + value);
	}
}
