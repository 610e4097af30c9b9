package com.pelsavio.landedor_sdk.activity;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.Map;

/**
 * Serves two roles for ExoVideoViewActivity: onActivityResult receives the permission-result map, and onChanged receives
 * download status updates.
 */
public final class ExoResultListener implements ActivityResultCallback<Map<String, Boolean>>, Observer<WorkInfo> {

	public final ExoVideoViewActivity activity;

	public ExoResultListener(ExoVideoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onActivityResult(Map<String, Boolean> result) {
		ExoVideoViewActivity.handlePermissionResult(this.activity, result);
	}

	@Override
	public void onChanged(WorkInfo workInfo) {
		ExoVideoViewActivity.handleDownloadStatus(this.activity, workInfo);
	}
}
