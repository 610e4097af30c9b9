/*
 * Alert screen with no title bar that shows a message and an icon taken from the intent that
 * started it, then closes when its OK handler runs. It reads the "content" string extra and the
 * "type" int extra; the icon is picked from three drawables by type, and nothing is changed when
 * content is absent.
 */
package com.pelsavio.vpn.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;

public class AlertActivity extends Activity {
	
	private TextView txtViewContent;
	private ImageView imgView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_billingsecurity_expired_dialog);
		
		txtViewContent = (TextView) findViewById(R.id.textView_WarningDialog_Content);
		imgView = (ImageView) findViewById(R.id.iv);
		Intent data = this.getIntent();
		if (data !=  null) {
			String content = data.getStringExtra("content");
			if (content != null) {
				// A missing "type" extra defaults to 0, so the first drawable is used.
				int type = data.getIntExtra("type", 0);
				txtViewContent.setText(content);
				// A type outside 0 to 2 matches no case, so the layout's own image stays in place.
				switch (type) {
				case 0:
					imgView.setImageResource(R.drawable.abs__btn_cab_done_default_holo_dark);
					break;
				case 1:	
					imgView.setImageResource(R.drawable.abs__ab_transparent_light_holo);
					break;
				case 2:
					imgView.setImageResource(R.drawable.abs__activated_background_holo_dark);
					break;
				}
			}
		}
		
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * The public method taking one View is the form Android needs for a method named in a layout's
	 * onClick attribute.
	 */
	public void onOkClick(View v) {
		finish();
	}
	
	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}
}
