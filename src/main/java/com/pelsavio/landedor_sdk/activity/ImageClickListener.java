package com.pelsavio.landedor_sdk.activity;

import android.view.View;

/**
 * Click listener of ImageViewerActivity: kind 0 (the picture) closes the viewer, kind 1 (the
 * download button) saves the picture.
 */
public final class ImageClickListener implements View.OnClickListener {

	public final ImageViewerActivity activity;
	public final int kind;

	public ImageClickListener(ImageViewerActivity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void onClick(View v) {
		if (this.kind == 0) {
			ImageViewerActivity.handleCloseClick(this.activity, v);
		} else {
			ImageViewerActivity.handleDownloadClick(this.activity, v);
		}
	}
}
