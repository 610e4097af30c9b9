package com.pelsavio.tmmssuite.supporttool.ui;

import app.log.Logger2;
import app.guide.listener.DebouncedClickListener;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.pelsavio.tmmssuite.tracker.BaseActivity;

import app.util.AppUtils;

import uninstall.CancelAction;
import supportui.ConfirmAction;

public class ConfirmUploadLog extends BaseActivity {
	
	private static final String logTag = Logger2.tagOf(ConfirmUploadLog.class);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		AppUtils.setupWindow(this);

		setContentView(2131558555);

		Button btn
			= (Button) findViewById(2131362051);
		btn.setOnClickListener(new DebouncedClickListener(new ConfirmAction(this)));
		btn = (Button) findViewById(2131362052);
		btn.setOnClickListener(new DebouncedClickListener(new CancelAction(this)));
	}
}
