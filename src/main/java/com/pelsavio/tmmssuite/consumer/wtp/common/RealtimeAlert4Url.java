/*
 * Shows an alert window listing URLs, drawn as an overlay when overlay permission is granted. Each
 * intent, from onCreate or onNewIntent, brings a URL and optionally a package; handleIntent strips
 * the URL's scheme and adds it without duplicates to that package's list in itemsByPackage, then
 * copies the list into items, which backs the list view's adapter. The subclass's simple name and
 * the block type decide whether the title, button and notice view switch to a second set of text.
 * onCreate must find the views and create the adapter before calling handleIntent, which uses
 * both.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

import debug.DebugLog;

import app.guide.listener.DebouncedClickListener;
import app.log.Logger2;
import app.log.PackageUtils;
import app.permission.util.SystemUtils;
import app.resources2.AddUrlClickListener;
import app.resources2.FinishClickListener;
import reputation.ReputationDetail;
import app.util.AppUtils;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelsavio.tmmssuite.tracker.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RealtimeAlert4Url extends BaseActivity {
    public static final int NONE = 0;
    public String currentUrl;
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public Button actionButton;
    public TextView noticeView;
    public String blockType;

    /**
     * Created in onCreate; handleIntent calls notifyDataSetChanged on it, so it must exist before
     * any intent is handled.
     */
    public SimpleAdapter adapter = null;
    /**
     * The adapter holds this list itself, so it is changed in place with clear and addAll, never
     * replaced; a new list would not be shown.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Maps a package name to its own list of URL rows for as long as the activity lives, so repeat
     * alerts for one package build up.
     */
    public final HashMap itemsByPackage = new HashMap();

    /**
     * Inserts value at the front as a one-key map under "item_name", skipping it if a row already
     * has that name. For example, with [a.com] adding b.com gives [b.com, a.com], while adding
     * a.com again leaves the list unchanged. An empty or null value skips the check and is
     * inserted every time.
     */
    public static void addItem(String value, List itemValues) {
        if (!TextUtils.isEmpty(value)) {
            Iterator it = itemValues.iterator();
            while(it.hasNext()) {
                Map map = (Map)it.next();
                String name = (String)map.get("item_name");
                if (!TextUtils.isEmpty(name) && name.equals(value)) {
                    return;
                }
            }
        }
        Map addItem = new HashMap();
        addItem.put("item_name", value);
        DebugLog.log("Add: ", value, "RealtimeAlert4Url");
        itemValues.add(0, addItem);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Touches outside the window go to the windows behind it instead of being blocked.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // The window also receives an ACTION_OUTSIDE event for touches outside it.
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        setContentView(2131558831);

        AppUtils.setupActivity(this);

        blockType = getIntent().getStringExtra("DATA_BLOCK_TYPE");
        if (SystemUtils.canDrawOverlays(this)) {
            try {
                // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; earlier
                // versions use TYPE_SYSTEM_ALERT. If setType throws, the exception is printed and
                // the window keeps its normal type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ListView listView = findViewById(2131364366);
        // A divider height of 0 draws the rows with no dividers.
        listView.setDividerHeight(NONE);
        // Each row's "item_name" value is bound to the text view with the given id in the row
        // layout.
        adapter = new SimpleAdapter(this, items,
            2131558832,
            new String[]{"item_name"}, new int[]{2131362697});
        listView.setAdapter(adapter);

        iconView = findViewById(2131362608);
        titleView = findViewById(2131364274);
        subtitleView = findViewById(2131364261);
        actionButton = findViewById(2131362245);
        noticeView = findViewById(2131363914);

        handleIntent(getIntent());

        actionButton.setOnClickListener(new DebouncedClickListener(new FinishClickListener(this)));
        noticeView.setOnClickListener(new DebouncedClickListener(new AddUrlClickListener(this)));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only the shown list is cleared; itemsByPackage goes with the activity instance.
        items.clear();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        String pkg = intent.getStringExtra("ACTION_DATA_PKG");

        currentUrl = intent.getStringExtra("ACTION_DATA_URL");
        // strip the scheme prefix (e.g. https://) from the url
        int index = currentUrl.indexOf("://");
        if (index > 0) {
            currentUrl = currentUrl.substring(index + 3);
        }

        Logger2.debug("RealtimeAlert4Url", "onNewIntent: " + currentUrl + ", pkg: " + pkg);

        if (!TextUtils.isEmpty(pkg)) {
            List itemValues = (List)itemsByPackage.get(pkg);
            if (itemValues == null) {
                itemValues = new ArrayList();
                itemsByPackage.put(pkg, itemValues);
            }
            addItem(currentUrl, itemValues);
            // The shown list is replaced by this package's URLs alone, so rows from a previous
            // package leave the view.
            items.clear();
            items.addAll(itemValues);

            Drawable icon = PackageUtils.getAppIcon(pkg);
            if (icon != null) {
                iconView.setImageDrawable(icon);
            }
        } else {
            // With no package the URL goes straight into the shown list and into no per-package
            // list, so a later intent with a package clears it from view.
            addItem(currentUrl, items);
        }

        updateCountText();

        String className = this.getClass().getSimpleName();
        // Matches when the block type is not type 1 or 3 and the simple name contains one of the
        // six words. For example, RealtimeAlert4FaceBookLite contains "FaceBook" and matches,
        // while RealtimeAlert4Gmail does not.
        if (!TextUtils.isEmpty(className)
                && !ReputationDetail.blockedTypeName(1).equals(blockType)
                && !ReputationDetail.blockedTypeName(3).equals(blockType)
                && (className.contains("Line")
                || className.contains("Twitter")
                || className.contains("FaceBook")
                || className.contains("Messenger")
                || className.contains("Instagram")
                || className.contains("Snapchat"))) {
            // This overwrites the title that updateCountText set just before.
            titleView.setText(2131887205);
            actionButton.setText(2131886664);

            noticeView.setVisibility(View.VISIBLE);
        } else {
            updateCountText();
            actionButton.setText(2131887196);
            noticeView.setVisibility(View.GONE);
        }

        // Tells the list view that items changed so it redraws the rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Exactly one item selects one title and subtitle pair; zero or several items select the
     * other.
     */
    public final void updateCountText() {
        if (items.size() == 1) {
            titleView.setText(2131888728);
            subtitleView.setText(2131888730);
        } else {
            titleView.setText(2131888727);
            subtitleView.setText(2131888729);
        }
    }
}
