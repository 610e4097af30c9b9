/*
 * Shows an overlay hint for the app lock, choosing one of four layouts from the "hint_extra_type"
 * extra. While the activity exists, the static AppLockFragment.hintShown flag is true; onDestroy
 * clears it. Type 0 places a highlight hole using ParentalControlsActivity.holeLocation. Type 1
 * shows the system Settings app icon. Type 2 is a message that closes on any tap. Type 3 cuts a
 * hole from a HoleRect passed in the intent and puts text under it. Each layout's button is a
 * debounced HintLockFinishClickListener with its own code.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.page;

import com.pelsavio.tmmspersonal.R;

import app.dialog.LayoutPositionListener;

import app.guide.listener.DebouncedClickListener;

import app.log.Logger2;
import app.log.PackageUtils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmssuite.consumer.parentalControls.BackgroundTransparencyView;
import com.pelsavio.tmmssuite.consumer.tutorial.TutorialBackgroundView;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

import app.lock.ui.AppLockFragment;
import app.lock.ui.HintLockFinishClickListener;
import app.lock.ui.HoleRect;

import app.util.AppUtils;

public class HintLockSettingActivity extends BaseActivity {
    public static final int DEFAULT_HINT_TYPE = 0;

    public TextView titleText = null;
    public ImageView iconView = null;
    public Button okButton = null;
    public TutorialBackgroundView backgroundView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so the flag is already true while the hint is being built.
        AppLockFragment.hintShown = true;
        AppUtils.setupWindow(this);
        // The window setup runs before any content view is attached, and it runs for every hint
        // type.
        AppUtils.setupOverlayWindow(this);
        int type = getIntent().getIntExtra("hint_extra_type", DEFAULT_HINT_TYPE);
        // A type outside 0 to 3 sets no content view at all.
        switch (type) {
            case 0:
                setContentView(R.layout.hint_lock_setting_layout);
                titleText = (TextView) findViewById(R.id.title_text);
                iconView = (ImageView) findViewById(R.id.hint_icon);
                okButton = (Button) findViewById(R.id.got_it_btn);
                backgroundView = (TutorialBackgroundView) findViewById(R.id.back_ground);
                okButton.setOnClickListener(new DebouncedClickListener(new HintLockFinishClickListener(this,0)));

                // Reads the static array from ParentalControlsActivity, so that array must already
                // hold the hole position when this hint opens.
                backgroundView.setHoleX(ParentalControlsActivity.holeLocation[0]);

                try {
                    ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
                    if (vto != null && vto.isAlive()) {
                        // The listener receives the observer it was registered on, so it can be
                        // removed from that observer later.
                        vto.addOnGlobalLayoutListener(new LayoutPositionListener(this,vto,2));
                    }
                } catch (Exception e) {
                    Logger2.error("Failed to create ViewTreeObserver");
                    e.printStackTrace();
                }
                break;
            case 1:
                setContentView(R.layout.hint_lock_app_detail_layout);
                PackageManager pm = PackageUtils.getPackageManager();
                PackageInfo settingsApp = null;
                try {
                    // A lookup failure is caught and leaves settingsApp null, which later selects
                    // the default icon.
                    settingsApp = pm.getPackageInfo("com.android.settings",
                            PackageManager.GET_DISABLED_COMPONENTS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Button ok_btn = (Button)findViewById(R.id.gotit_btn);
                ok_btn.setOnClickListener(new DebouncedClickListener(new HintLockFinishClickListener(this,1)));

                int curWidth = getWindowManager().getDefaultDisplay().getWidth();
                ImageView appIcon = (ImageView)findViewById(R.id.app_icon);
                ViewGroup.LayoutParams appIconlp = appIcon.getLayoutParams();
                if (getResources().getBoolean(R.bool.isTablet)) {
                    // Only on tablets, the icon is sized to a sixth of the screen width plus 4 dp.
                    // On a 1200-pixel-wide screen that is 200 pixels plus 4 dp.
                    appIconlp.width = curWidth / 6 + AppUtils.dpToPx(this, 4.0f);
                    appIconlp.height = curWidth / 6 + AppUtils.dpToPx(this, 4.0f);
                }
                appIcon.setLayoutParams(appIconlp);

                if (settingsApp != null) {
                    Drawable d = settingsApp.applicationInfo.loadIcon(pm);
                    appIcon.setImageDrawable(d);
                } else {
                    appIcon.setImageResource(R.drawable.default_app);
                }
                break;
            case 2:
                setContentView(R.layout.hint_lock_msg_layout);
                RelativeLayout msgLayout = (RelativeLayout)findViewById(R.id.msg_layout);
                // The whole message area closes the hint, so a tap anywhere on it counts.
                msgLayout.setOnClickListener(new DebouncedClickListener(new HintLockFinishClickListener(this,3)));
                break;
            case 3:
                setContentView(R.layout.hint_lock_guide_layout);
                // This type requires the extra; the next line dereferences the rect without a null
                // check.
                HoleRect holeRect = (HoleRect) getIntent().getSerializableExtra("hint_extra_hole_rect");
                // Wraps an x position past the screen width back onto the screen. With a left of
                // 1500 on a 1080-pixel screen, the left becomes 420.
                holeRect.left = holeRect.left % getResources().getDisplayMetrics().widthPixels;
                BackgroundTransparencyView backgroundTransparencyView = (BackgroundTransparencyView) findViewById(R.id.back_ground);
                Logger2.debug("Hint hole: " + holeRect.toString());
                backgroundTransparencyView.setHoleRect(holeRect);

                View bottomTextView = (TextView) findViewById(R.id.bottom_text);
                // Places the text 20 dp below the hole's bottom edge. With top 300, height 150 and
                // a density of 2, the text sits at 490.
                int topLocation = holeRect.top + holeRect.height + AppUtils.dpToPx(this, 20.0F);
                bottomTextView.setY(topLocation);

                Button okBtn = (Button)findViewById(R.id.got_it_btn);
                okBtn.setOnClickListener(new DebouncedClickListener(new HintLockFinishClickListener(this, 2)));
                break;
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cleared here because onCreate set it, so the flag tracks the hint's lifetime.
        AppLockFragment.hintShown = false;
    }
}
