package com.pelsavio.landedor_sdk.activity;

import androidx.activity.result.a_2;
import androidx.lifecycle.F_2;
import androidx.work.A_2;

import java.util.Map;

/**
 * Serves two roles for ExoVideoViewActivity: c receives the permission-result map, and o receives
 * download status updates.
 */
public final class ExoResultListener implements a_2, F_2 {

	public final ExoVideoViewActivity activity;

	public ExoResultListener(ExoVideoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void c(Object o) {
		Map<String, Boolean> result = (Map<String, Boolean>) o;
		ExoVideoViewActivity.handlePermissionResult(this.activity, result);
	}

	@Override
	public void o(Object o) {
		A_2 workInfo = (A_2) o;
		ExoVideoViewActivity.handleDownloadStatus(this.activity, workInfo);
	}
}
