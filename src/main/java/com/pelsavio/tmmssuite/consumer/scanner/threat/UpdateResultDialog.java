/*
 * Shows the result text of a pattern update in a title-less activity with a support link and a
 * close button. The "logresult" extra is compared with the update result strings to decide two
 * things: whether the link is hidden, and which support value goes into the URL that
 * SupportUrlResolver builds for the "PatternUpdate" topic. Network state matters only for the
 * update_complete result.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction;
import com.pelsavio.tmmssuite.ikb.SupportDetailLink;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

import support.SupportUrlResolver;

import app.guide.listener.DebouncedClickListener;

import app.util.AppUtils;

public class UpdateResultDialog extends BaseActivity {
	
	public SupportDetailLink supportLink;
	public final static int defaultResult = 0;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_result);
		AppUtils.initActivity(this);
		supportLink=(SupportDetailLink)this.findViewById(R.id.supportUpdate);
		Intent intent = getIntent();
		String logResult = intent.getStringExtra("logresult");
		
		ConnectivityManager connectivityManager  = (ConnectivityManager)UpdateResultDialog.this.getApplicationContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	    // The network counts as available only when there is an active network and it reports
	    // connected.
	    boolean isNetworkAvailable = activeNetInfo != null && activeNetInfo.isConnected();
	    
		// Any other result keeps the link visible, and update_complete keeps it only while
		// connected; a failed result, for example, shows the link.
		supportLink.setHide((logResult==null) || 
				   logResult.equals(getString(R.string.antivirus_update_result_upToDate)) || 
				   logResult.equals(getString(R.string.antivirus_update_result_start)) || 
				   logResult.equals(getString(R.string.antivirus_update_result_success)) || 
				   (logResult.equals(getString(R.string.update_complete)) && !isNetworkAvailable));

		// With no result the URL stays empty and the resolver is not called.
		String supportUrl = "";
		if (logResult != null) {
			supportUrl = SupportUrlResolver.resolve(this, "PatternUpdate", getSupportValue(logResult));
		}
		supportLink.setSupportURL(supportUrl);
		
		View cancelBtn = (Button) findViewById(R.id.btnDialogSupportClose);
		TextView wvSupportText = (TextView) findViewById(R.id.wvSupportText);
		wvSupportText.setText(logResult);			
		cancelBtn.setOnClickListener(new DebouncedClickListener(new ClickAction(this, 8)));
	}

	/**
	 * Maps a result string to its support value, for example the failed text to "PaU6". A result
	 * that matches none of the four strings yields an empty string, which is still passed to the
	 * resolver.
	 */
	private String getSupportValue(String logResult){
		String supportValue="";
		if (logResult!=null){
			if (logResult.equals(getString(R.string.antivirus_update_result_success))) {
				supportValue="PaU4";
			}else if (logResult.equals(getString(R.string.update_complete))) {
				supportValue="PaU5";
			}else if (logResult.equals(getString(R.string.antivirus_update_result_failed))) {
				supportValue="PaU6";
			}else if (logResult.equals(getString(R.string.antivirus_update_result_right))) {
				supportValue="PaU3";
			}
		}
		return supportValue;
	}
	
}
