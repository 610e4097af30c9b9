/*
 * Implements several main screen callbacks in one class, each instance bound to a MainActivity and
 * a kind. The scroll callback switches the status bar background when the offset crosses 24 dp.
 * The toggle callback turns scrolling of the card list and the scroll view on or off together. The
 * dismiss callback hides the bottom bar and closes nssPopup, and kind 1 closes it by a different
 * route. Only the dismiss callback reads kind.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import app.callblock2.CallBlockTools;
import app.scroll.ScrollOffsetListener;
import app.util.AppUtils;
import app.wifi.check.TipPopup;
import callbacks.Dismissible;
import ui.callbacks.OnDismissListener;

public final class MainActivityScrollListener implements ScrollOffsetListener, OnDismissListener, OnToggleListener, popup.TipCallback {
    public final int kind;
    public final MainActivity activity;

    public MainActivityScrollListener(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public void onScrollOffsetChanged(NestedScrollView view, int newY) {
        int i = MainActivity.savedProgress;
        MainActivity mainActivity = this.activity;
        boolean atTop;
        // Offsets up to 24 dp count as the top; at density 3, for example, that is 72 px or less.
        if (newY <= AppUtils.dpToPx(mainActivity, 24.0F)) {
            atTop = true;
        } else {
            atTop = false;
        }

        // showCards holds the last state, so the animations run only when the offset crosses the
        // threshold, not on every scroll event.
        if (atTop != mainActivity.showCards) {
            mainActivity.showCards = atTop;
            View statusBarBg = mainActivity.statusBarBg;
            if (atTop) {
                // At the top the background slides out and becomes invisible (4); below the
                // threshold it slides in and becomes visible (0).
                statusBarBg.startAnimation(mainActivity.slideOutAnim);
                statusBarBg.setVisibility(4);
            } else {
                statusBarBg.startAnimation(mainActivity.slideInAnim);
                statusBarBg.setVisibility(0);
            }
        }
    }

    @Override
    public void onToggle(boolean enabled) {
        MainActivity mainActivity = this.activity;
        // The card layout manager and the scroll view are switched together here, so both get the
        // same enabled state.
        mainActivity.cardLayoutManager.scrollEnabled = enabled;
        mainActivity.scrollView.setScrollingEnabled(enabled);
    }

    @Override
    public void onDismiss() {
        switch (this.kind) {
            case 1: {
                MainActivity mainActivity = this.activity;
                mainActivity.bottomBar.setVisibility(8);
                TipPopup popup = mainActivity.nssPopup;
                // Kind 1 never calls popup.dismiss(). It closes the holder's blockDao directly,
                // clears the showing flag and sets a new image in sssEntryView. A null holder
                // skips the close, and errors from the close are printed.
                CallBlockTools holder = (CallBlockTools) popup.popupHolder;
                if (holder != null) {
                    try {
                        ((Dismissible) holder.blockDao).dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                popup.showing = false;
                ((ImageView) mainActivity.sssEntryView.findViewById(2131362744)).setImageResource(2131230969);
                return;
            }
            case 3: {
                MainActivity mainActivity = this.activity;
                mainActivity.bottomBar.setVisibility(8);
                mainActivity.nssPopup.dismiss();
                return;
            }
            case 4: {
                MainActivity mainActivity = this.activity;
                mainActivity.bottomBar.setVisibility(8);
                mainActivity.nssPopup.dismiss();
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                mainActivity.bottomBar.setVisibility(8);
                mainActivity.nssPopup.dismiss();
                return;
            }
        }
    }
}
