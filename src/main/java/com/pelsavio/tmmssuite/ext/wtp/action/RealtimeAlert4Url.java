/*
 * Floating activity with no title bar that lists URLs passed in the ACTION_DATA_URL extra.
 * startAlertActivity launches it with CLEAR_TOP and SINGLE_TOP, so a running instance gets later
 * URLs through onNewIntent instead of opening a second window. onCreate and onNewIntent do the
 * same three steps for each URL: add it if it is new, switch the title between singular and
 * plural, and tell the SimpleAdapter to refresh. The collected list lasts only as long as the
 * activity, because onDestroy clears it.
 */
package com.pelsavio.tmmssuite.ext.wtp.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.assets.AssetDrawables;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RealtimeAlert4Url extends Activity {

    /**
     * Built in setupListView over urlList, so changes to urlList appear only after
     * notifyDataSetChanged is called.
     */
    protected SimpleAdapter urlAdapter = null;
    /**
     * Each entry is a one-key map from "item_name" to a URL, the shape SimpleAdapter reads; the
     * newest entry comes first.
     */
    protected List<Map<String, Object>> urlList = new ArrayList<Map<String, Object>>();
	protected TextView titleView;
	protected TextView suggestionView;

    /**
     * dst picks the activity class, so subclasses reuse this launcher. NEW_TASK lets a
     * non-activity context start it, and CLEAR_TOP with SINGLE_TOP routes a repeat launch to the
     * existing instance's onNewIntent.
     */
    public static void startAlertActivity(final Context context, final String url, Class<?> dst) {
		Intent intent = new Intent(context, dst);
		intent.putExtra("ACTION_DATA_URL", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	context.startActivity(intent);
	}

    protected void updateAlertText() {
    	// Exactly one URL selects the singular strings; zero or several URLs select the plural
    	// ones.
    	if (urlList.size() == 1) {
    		titleView.setText(R.string.website_alert_singular);
    		suggestionView.setText(R.string.website_alert_suggestion_singular);
    	} else {
    		titleView.setText(R.string.website_alert);
    		suggestionView.setText(R.string.website_alert_suggestion);
    	}
    }

    protected void addUrlItem(final String url) {
        // Duplicate URLs are skipped. containsUrlItem never matches a null or empty url, so such a
        // value is still added as an entry.
        if (!containsUrlItem(url)) {
        	final Map<String, Object> item = new HashMap<String, Object>();
        	item.put("item_name", url);
        	Logger.info("Add: " + url);
    		// Index 0 puts the newest URL at the top of the list.
    		urlList.add(0, item);
        }
    }

    protected void setupListView() {
        final ListView urlListView = (ListView)findViewById(R.id.url_list);
        urlListView.setDividerHeight(0);
	    // Binds each item's "item_name" value to the R.id.item_name view in the row layout.
	    urlAdapter = new SimpleAdapter(this, urlList, R.layout.realtimealert4url_item,
	    		new String[]{"item_name"}, new int[]{R.id.item_name});
	    urlListView.setAdapter(urlAdapter);
    }

    /**
     * Linear scan using exact, case-sensitive equals. An empty query returns false, and entries
     * with empty names are passed over.
     */
    protected boolean containsUrlItem(final String url) {
    	if (!TextUtils.isEmpty(url)) {
	    	for (Map<String, Object> item : urlList) {
	    		String itemName = (String)item.get("item_name");
	    		if (!TextUtils.isEmpty(itemName)) {
		    		if (itemName.equals(url)) {
		    			return true;
		    		}
	    		}
	    	}
    	}
		return false;
	}

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView. NOT_TOUCH_MODAL lets touches
        // outside the window reach whatever lies behind it, and WATCH_OUTSIDE_TOUCH still reports
        // them to this activity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
    			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
        		WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.realtimealert4url);
        ActivityHelper.setupWindow(this);

        // This must run before the notifyDataSetChanged call below, because it creates urlAdapter.
        setupListView();
        titleView = (TextView)findViewById(R.id.tv_title);
        suggestionView = (TextView)findViewById(R.id.tv_suggestion);

        final Intent intent = getIntent();
    	String url = intent.getStringExtra("ACTION_DATA_URL");
        Logger.debug("RealtimeAlert4Url onCreate: " + url);
    	addUrlItem(url);
    	updateAlertText();
    	urlAdapter.notifyDataSetChanged();

        // Set OK button action
		Button okBtn = (Button)findViewById(R.id.dialog_btn_cancel);
		// The dialog_btn_cancel button acts as OK and only closes the alert.
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        Drawable bgDrawable = AssetDrawables.getInstance(this).getDrawable("bg_main_ui_action_bar.9.png");
        View titleBar = findViewById(R.id.v_title);
        titleBar.setBackgroundDrawable(bgDrawable);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	urlList.clear();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
    	super.onNewIntent(intent);
    	String url = intent.getStringExtra("ACTION_DATA_URL");
        Logger.debug("RealtimeAlert4Url onNewIntent: " + url);
    	addUrlItem(url);
    	updateAlertText();
    	urlAdapter.notifyDataSetChanged();
    }
}
