package f8;

import android.content.Context;

import app.log.AppGlobals;

/** The application context for code that has no context of its own. */
public final class AppContextHolder {
	/** The application context: AppGlobals.appContext, which the application sets in onCreate. */
	public static Context appContext = AppGlobals.appContext;

	private AppContextHolder() {
	}

	public static Context get() {
		if (appContext == null) {
			appContext = AppGlobals.appContext;
		}
		return appContext;
	}

	public static Context context() {
		return get();
	}
}
