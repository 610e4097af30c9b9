/*
 * Opens the web guard demo screen through the application context, which is not an activity, so
 * the intent needs FLAG_ACTIVITY_NEW_TASK to start at all.
 */
package app.teltebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WebGuardDemoActivity;

public final class DemoClickListener implements View.OnClickListener {

	public final Activity activity;

	public DemoClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		com.bumptech.glide.manager.s_2.b();
		Activity activity = this.activity;
		Intent demo = new Intent(activity.getApplicationContext(), WebGuardDemoActivity.class);
		demo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);		
		activity.getApplicationContext().startActivity(demo);
	}
}
