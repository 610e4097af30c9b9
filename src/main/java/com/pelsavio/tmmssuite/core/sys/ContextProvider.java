package com.pelsavio.tmmssuite.core.sys;

import android.content.Context;

import app.log.Logger2;

import com.pelsavio.tmmssuite.core.base.DataKey;
import com.pelsavio.tmmssuite.core.base.DataMap;

/**
 * The application's shared data map (set up by BaseApplication before any entry is set), read and
 * written by key, and the runner of the actions that the AppComponent names for an event.
 */
public final class ContextProvider {
	private static final String TAG = "ContextProvider";
	private static volatile DataMap dataMap = new DataMap();

	private ContextProvider() {
	}

	public static void init(DataMap map) {
		dataMap = map;
	}

	public static <T> T get(DataKey<T> key) {
		return dataMap.get(key);
	}

	public static Context getContext(DataKey<Context> key) {
		return dataMap.get(key);
	}

	public static <T> T getValue(DataKey<T> key) {
		return dataMap.get(key);
	}

	public static <T> void putValue(DataKey<T> key, T value) {
		dataMap.set(key, value);
	}

	/** Runs each action in order: an action is the class name of a Runnable with a no-argument constructor. */
	public static void execute(String[] actions) {
		if (actions == null) {
			return;
		}
		for (String action : actions) {
			Logger2.info(TAG, "execute action " + action);
			Runnable runnable;
			try {
				runnable = (Runnable) Class.forName(action).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("unknown action " + action, e);
			}
			runnable.run();
		}
	}
}
