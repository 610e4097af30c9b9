package com.pelsavio.landedor_sdk.activity;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.Map;

/**
 * Serves two roles for ImageViewerActivity: onActivityResult receives the permission-result map, and onChanged receives
 * download status updates.
 */
public final class ImageResultListener implements ActivityResultCallback<Map<String, Boolean>>, Observer<WorkInfo> {

	public final ImageViewerActivity activity;

	public ImageResultListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onActivityResult(Map<String, Boolean> result) {
		ImageViewerActivity.handlePermissionResult(this.activity, result);
	}

	@Override
	public void onChanged(WorkInfo workInfo) {
		ImageViewerActivity.handleDownloadStatus(this.activity, workInfo);
	}
}
