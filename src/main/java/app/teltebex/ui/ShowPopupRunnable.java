/*
 * Shows a hint popup next to an anchor view in the app list fragment, as a deferred task. It works
 * only while the hosting activity reports that it is running, and it locks the fragment while it
 * reads and replaces the fragment's popupWindow field. It does nothing when the anchor is null or
 * a popup is already showing. Otherwise it inflates the popup layout, adjusts it by the two flags,
 * sizes it to its measured width and places it vertically from the anchor's position. A tap on the
 * content, or any touch that reaches the interceptor, dismisses it.
 */
package app.teltebex.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.guide.listener.DebouncedClickListener;
import app.util.AppUtils;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public final class ShowPopupRunnable implements Runnable {
    public final View anchor;
    public final boolean above;
    public final AppListFragment fragment;
    public final boolean showDismiss;

    public ShowPopupRunnable(AppListFragment appListFragment, View view, boolean above, boolean showDismiss) {
        this.fragment = appListFragment;
        this.anchor = view;
        this.above = above;
        this.showDismiss = showDismiss;
    }

    @Override
    public final void run() {
        // The activity is cast to TrackedActivity, so the fragment must be hosted by one.
        if (((TrackedActivity) this.fragment.getActivity()).isRunning()) {
            AppListFragment listFragment = this.fragment;
            View anchorView = this.anchor;
            boolean isAbove = this.above;
            boolean isShowDismiss = this.showDismiss;
            // Locking the fragment keeps the check-then-create of popupWindow from running at the
            // same time on another thread that also locks the fragment.
            synchronized (listFragment) {
                if (anchorView != null) {
                    PopupWindow popupWindow = listFragment.popupWindow;
                    if (popupWindow == null || !popupWindow.isShowing()) {
                        View popupView = LayoutInflater.from(listFragment.context).inflate(2131558962, null);
                        TextView titleView = (TextView) popupView.findViewById(2131364274);
                        // When 'above' is set, the title text is replaced and the detail text view
                        // is hidden.
                        if (isAbove) {
                            View detailView = (TextView) popupView.findViewById(2131363978);
                            titleView.setText(2131888721);
                            detailView.setVisibility(8);
                        }
                        // showDismiss decides which one of the two child views is hidden.
                        popupView.findViewById(isShowDismiss ? 2131362577 : 2131362573).setVisibility(8);
                        // Measuring with unspecified specs (0, 0) gives the content's natural
                        // size, which is then used as the window width. The height is WRAP_CONTENT
                        // (-2), and the window is focusable.
                        popupView.measure(0, 0);
                        listFragment.popupWindow = new PopupWindow(popupView, popupView.getMeasuredWidth(), -2, true);
                        popupView.setOnClickListener(new DebouncedClickListener(new DismissClickListener(listFragment)));
                        listFragment.popupWindow.setTouchable(true);
                        listFragment.popupWindow.setBackgroundDrawable(new ColorDrawable(listFragment.getResources().getColor(2131100071)));
                        // TouchListener mode 0 performs a click and dismisses the popup on any
                        // touch.
                        listFragment.popupWindow.setTouchInterceptor(new TouchListener(listFragment, 0));
                        // Example: topVisibleHeight 200, anchor y 50, and 116 dp at density 2 (232
                        // px) give 482. With showDismiss the popup's bottom edge sits there (482
                        // minus the popup height); otherwise the popup starts below the anchor
                        // (482 plus the anchor height).
                        float anchorTop = listFragment.topVisibleHeight + anchorView.getY() + AppUtils.dpToPx(anchorView.getContext(), 116.0F);
                        float popupY = isShowDismiss ? anchorTop - popupView.getMeasuredHeight() : anchorTop + anchorView.getMeasuredHeight();
                        // Gravity 53 is TOP | RIGHT (48 | 5), so x 0 pins the popup to the right
                        // edge and y is counted from the top.
                        listFragment.popupWindow.showAtLocation(listFragment.recyclerView, 53, 0, (int) popupY);
                        return;
                    }
                }
            }
        }
    }
}
