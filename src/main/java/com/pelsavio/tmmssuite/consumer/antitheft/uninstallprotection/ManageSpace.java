/*
 * Title-less uninstall-related screen. It applies AppUtils.setupWindow and gives its single OK
 * button a FinishClickListener for this activity, wrapped in a DebouncedClickListener.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.uninstallprotection;

import app.guide.listener.DebouncedClickListener;

import app.antitheft.ui.FinishClickListener;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.pelsavio.tmmspersonal.R;

import app.util.AppUtils;

public class ManageSpace extends Activity {
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {		
		// This must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uninstall_ok);
		
		AppUtils.setupWindow(this);

		Button ok = (Button)findViewById(R.id.ok);
		ok.setOnClickListener(new DebouncedClickListener(new FinishClickListener(this)));
	}
}
