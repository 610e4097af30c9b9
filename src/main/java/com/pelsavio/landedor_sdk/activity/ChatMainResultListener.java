/*
 * Routes the result map of a permission request to one of three ChatMainActivity handlers (camera,
 * album or video), chosen by the kind fixed at construction. One listener is created per request,
 * each with its own kind, so the switch needs no state beyond the two final fields.
 */
package com.pelsavio.landedor_sdk.activity;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

public final class ChatMainResultListener implements ActivityResultCallback {
	public final int kind;
	public final ChatMainActivity activity;

	public ChatMainResultListener(ChatMainActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onActivityResult(Object o) {
		switch (this.kind) {
			case 0: {
				Map<String, Boolean> result = (Map<String, Boolean>) o;
				ChatMainActivity.onCameraPermissionResult(this.activity, result);
				return;
			}
			case 1: {
				final Map result2 = (Map) o;
				ChatMainActivity.onAlbumPermissionResult(this.activity, result2);
				return;
			}
			// Any kind other than 0 or 1, negative values included, falls through to the video
			// handler.
			default: {
				final Map result3 = (Map) o;
				ChatMainActivity.onVideoPermissionResult(this.activity, result3);
			}
		}
	}
}
