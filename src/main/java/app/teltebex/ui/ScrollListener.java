/*
 * One scroll listener shared by several owners, with kind choosing how owner is cast: 0 for
 * AppListFragment, 1 for BottomReportPopup, 2 for y_2 and 3 for
 * HorizontalScrollOptimizedRecyclerView. Kinds 0, 1 and 3 act only on scroll state changes, and
 * kind 2 acts only on scroll movement. A kind that does not match its owner's type throws
 * ClassCastException on the cast.
 */
package app.teltebex.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.y_2;

import app.log.Logger2;
import app.report2.BottomReportPopup;
import com.pelsavio.tmmssuite.consumer.main.ui.HorizontalScrollOptimizedRecyclerView;

public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object owner;

    public ScrollListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (this.kind) {
            case 0: {
                AppListFragment owner = (AppListFragment) this.owner;
                AppListFragment.updateVisibleRange(owner, recyclerView);
                // Bottom offset 3 here is larger than the 1 used by onResume and events, so while
                // scrolling the header must be further from the bottom before the tip is prepared.
                if (owner.prepareLostVpnTip(3, "onScrollStateChanged") && owner.vpnItemPosition >= 0) {
                    owner.adapter.notifyItemChanged(owner.vpnItemPosition);
                }
                break;
            }
            case 1: {
                BottomReportPopup bottomPopup = (BottomReportPopup) this.owner;
                if (bottomPopup.enabled && bottomPopup.touchable) {
                    View view = bottomPopup.recycler;
                    // State 0 is idle. Stopping at the top, where upward scrolling is impossible,
                    // shows the popup; stopping at the bottom dismisses it, and any dismiss
                    // failure is only logged.
                    if (!view.canScrollVertically(-1) && newState == 0) {
                        bottomPopup.showPopup();
                    } else if (!view.canScrollVertically(1) && newState == 0) {
                        try {
                            if (bottomPopup.enabled && bottomPopup.popupWindow != null) {
                                bottomPopup.popupWindow.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger2.debug("ReportBottomPopup", "dismiss bottom popup failed");
                        }
                    }
                }
                break;
            }
            case 3: {
                HorizontalScrollOptimizedRecyclerView hostView = (HorizontalScrollOptimizedRecyclerView) this.owner;
                // Host scrolling is re-enabled only on a change into idle; pendingState keeps the
                // last state, so repeated idle reports do nothing.
                if (newState == 0 && newState != hostView.pendingState) {
                    hostView.setHostScrollable(true);
                }
                hostView.pendingState = newState;
                break;
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.kind) {
            // Kinds 0, 1 and 3 ignore movement; 3 reaches the default branch.
            case 0:
            case 1:
                return;
            case 2: {
                int computeHorizontalScrollOffset = recyclerView.computeHorizontalScrollOffset();
                int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                y_2 scroller = (y_2) this.owner;
                int computeVerticalScrollRange = scroller.s.computeVerticalScrollRange();
                // t is true only when s's vertical range exceeds r and r is at least a; u applies
                // the same test horizontally with q.
                scroller.t = computeVerticalScrollRange - scroller.r > 0 && scroller.r >= scroller.a;
                int computeHorizontalScrollRange = scroller.s.computeHorizontalScrollRange();
                scroller.u = computeHorizontalScrollRange - scroller.q > 0 && scroller.q >= scroller.a;
                if (!scroller.t && !scroller.u) {
                    // With neither axis active, f(0) runs only if v is nonzero.
                    if (scroller.v != 0) {
                        scroller.f(0);
                        return;
                    }
                    return;
                }
                if (scroller.t) {
                    // With r 1000, range 4000 and offset 500: l = (500 + 500) * 1000 / 4000 = 250,
                    // and k = min(1000, 1000000 / 4000) = 250.
                    scroller.l = (int) ((((float) scroller.r) / 2.0f + ((float) computeVerticalScrollOffset)) * ((float) scroller.r) / ((float) computeVerticalScrollRange));
                    scroller.k = Math.min(scroller.r, scroller.r * scroller.r / computeVerticalScrollRange);
                }
                if (scroller.u) {
                    scroller.o = (int) ((((float) scroller.q) / 2.0f + ((float) computeHorizontalScrollOffset)) * ((float) scroller.q) / ((float) computeHorizontalScrollRange));
                    scroller.n = Math.min(scroller.q, scroller.q * scroller.q / computeHorizontalScrollRange);
                }
                // f(1) runs only when v is 0 or 1; other v values are left unchanged.
                if (scroller.v == 0 || scroller.v == 1) {
                    scroller.f(1);
                    return;
                }
                return;
            }
            default:
                return;
        }
    }
}
