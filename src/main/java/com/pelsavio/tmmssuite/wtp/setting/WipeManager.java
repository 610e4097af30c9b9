package com.pelsavio.tmmssuite.wtp.setting;

import com.tencent.mmkv.MMKV;

/**
 * The web protection switches by key, in the default MMKV store that category.CategorySelection
 * reads: parental control (website filter) and safe surfing (Web Guard).
 */
public final class WipeManager {
	public static final String PARENTAL_CONTROL_ENABLED = "pcstatus";
	public static final String SAFE_SURFING_ENABLED = "wtp_status";

	private static final WipeManager INSTANCE = new WipeManager();

	private WipeManager() {
	}

	public static WipeManager getInstance() {
		return INSTANCE;
	}

	public Object get(String key) {
		return MMKV.defaultMMKV().getBoolean(key, false);
	}

	public void set(String key, Object value) {
		MMKV.defaultMMKV().putBoolean(key, Boolean.TRUE.equals(value));
	}
}
