package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import java.lang.reflect.Constructor;

/**
 * Builds the job that a start action names: "com.pelsavio.tmmssuite.start.GetAuthKeyRequest" is
 * the job class GetAuthKeyRequest, made with the constructor that takes the stored arguments.
 */
public final class JobFactory {
	private static final String TAG = ServiceConfig.makeLogTag(JobFactory.class);

	/** Packages that hold job classes, searched in this order. */
	private static final String[] JOB_PACKAGES = {
			"com.pelsavio.tmmssuite.service.",
			"app.com.pelsavio.tmmssuite.service.",
			"com.pelsavio.tmmssuite.service.mup.",
	};

	private JobFactory() {
	}

	/** The job name of a start action: the part after its last dot. */
	public static String extractFactoryNameFromAction(String action) {
		if (action == null) {
			return "";
		}
		int dot = action.lastIndexOf('.');
		return dot < 0 ? action : action.substring(dot + 1);
	}

	/** A new job for the action with the given arguments, or null when none fits. */
	public static NetworkBaseJob createJobContext(String action, Object... params) {
		String name = extractFactoryNameFromAction(action);
		String[] packages = action != null && action.startsWith("com.pelsavio.mup.")
				? new String[] {"com.pelsavio.tmmssuite.service.mup."} : JOB_PACKAGES;
		for (String pkg : packages) {
			Class<?> cls;
			try {
				cls = Class.forName(pkg + name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			if (!NetworkBaseJob.class.isAssignableFrom(cls)) {
				continue;
			}
			for (Constructor<?> constructor : cls.getConstructors()) {
				if (fits(constructor.getParameterTypes(), params)) {
					try {
						return (NetworkBaseJob) constructor.newInstance(params);
					} catch (Exception e) {
						Logger2.error(TAG, "cannot create job " + name, e);
						return null;
					}
				}
			}
		}
		Logger2.warn(TAG, "no job for action " + action);
		return null;
	}

	private static boolean fits(Class<?>[] types, Object[] params) {
		if (types.length != params.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Object p = params[i];
			Class<?> t = types[i];
			if (p == null) {
				if (t.isPrimitive()) return false;
			} else if (!box(t).isInstance(p)) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> t) {
		if (!t.isPrimitive()) return t;
		if (t == boolean.class) return Boolean.class;
		if (t == int.class) return Integer.class;
		if (t == long.class) return Long.class;
		if (t == double.class) return Double.class;
		if (t == float.class) return Float.class;
		if (t == short.class) return Short.class;
		if (t == byte.class) return Byte.class;
		return Character.class;
	}
}
