/*
 * Forwards a view click to one of three static handlers, chosen by kind. Kinds 0 and 1 treat the
 * target as an AlertDialog, and any other kind treats it as an ExoVideoViewActivity.
 */
package com.pelsavio.landedor_sdk.activity;

import android.app.AlertDialog;
import android.view.View;

public final class DispatchingClickListener implements View.OnClickListener {

	public final int kind;
	public final Object target;

	/**
	 * The target's runtime type must match the kind, because onClick casts it without checking and
	 * a mismatch throws ClassCastException.
	 */
	public DispatchingClickListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (this.kind) {
			case 0: {
				DisconnectClickListener.onDialogButtonClick((AlertDialog) this.target, v);
				return;
			}
			case 1: {
				AudioClickListener.onDialogButtonClick((AlertDialog) this.target, v);
				return;
			}
			default: {
				ExoVideoViewActivity.handleAlbumButtonClick(((ExoVideoViewActivity) this.target), v);
			}
		}
	}
}
