/*
 * Drives swipe-to-reveal on RecyclerView rows of type ListSwipeItem. Every touch, intercepted or
 * not, goes through handleTouch. handleTouch first feeds the GestureDetector, and so
 * SwipeGestureListener, then picks the item on down and settles it on up or cancel. recyclerView,
 * gestureDetector, gestureListener and touchSlop are public and not set here, so they must be
 * assigned before events arrive. Any scroll state change of the list resets every visible swipe
 * item.
 */
package app.swipe;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.widget.PendingDialogHost;

import com.pelsavio.tmmssuite.common.widgets.draglistview.swipe.ListSwipeItem;

public final class SwipeTouchListener extends RecyclerView.OnScrollListener implements RecyclerView.OnItemTouchListener {
    /**
     * Item chosen on the last down event. It is cleared on up or cancel, and stays null when the
     * touch began on a non-swipeable row.
     */
    public ListSwipeItem activeItem;
    public SwipeGestureListener gestureListener;
    public GestureDetector gestureDetector;
    public RecyclerView recyclerView;
    public int touchSlop;

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        handleTouch(recyclerView, motionEvent);
        // Intercepts only after the gesture listener has recognised a swipe, so taps and vertical
        // scrolls still reach the list.
        return this.gestureListener.swiping;
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        handleTouch(recyclerView, motionEvent);
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A child's request does not change the swipe handling.
    }

    public final void handleTouch(RecyclerView recyclerView, MotionEvent motionEvent) {
        // The detector runs first so onScroll and onFling have updated the item before the release
        // logic below reads it.
        this.gestureDetector.onTouchEvent(motionEvent);
        int action = motionEvent.getAction();
        // Action 0 is ACTION_DOWN; 1 and 3 are ACTION_UP and ACTION_CANCEL. Moves get only the
        // detector update above.
        if (action != 0) {
            if (action == 1 || action == 3) {
                ListSwipeItem item = this.activeItem;
                if (item != null) {
                    PendingDialogHost endAction = new PendingDialogHost(this, item, 2);
                    // Only a swipe that actually started and is not in state 3 is animated. A
                    // touch that never moved just clears activeItem.
                    if (item.swipeState != 3 && item.swipeStarted) {
                        SwipeAnimatorListener endListener = new SwipeAnimatorListener(item, 1);
                        // 松手时：未甩动且移动不足三分之一宽度则回到起点，否则按甩动方向和当前位置决定停靠位置
                        if (item.flingSpeed == 0.0f && Math.abs(item.startSwipeTranslationX - item.swipeTranslationX) < item.getMeasuredWidth() / 3) {
                            item.animateToSwipeTranslationX(item.startSwipeTranslationX, endListener, endAction);
                        } else {
                            float target = item.startSwipeTranslationX;
                            float current = item.swipeTranslationX;
                            float flingSpeed = item.flingSpeed;
                            if (flingSpeed != 0.0f || !(Math.abs(target - current) < item.getMeasuredWidth() / 3)) {
                                // Left of the origin, the item snaps to minus the width unless
                                // flung right. From a start of 0 it snaps to plus the width unless
                                // flung left. From any other start it goes to the width only when
                                // flung right, otherwise back to 0. For example, width 300, start
                                // 0 and current 150 with no fling ends at 300.
                                if (current < 0.0f) {
                                    if (flingSpeed > 0.0f) {
                                        target = 0.0f;
                                    } else {
                                        target = -item.getMeasuredWidth();
                                    }
                                } else if (target == 0.0f) {
                                    if (flingSpeed < 0.0f) {
                                        target = 0.0f;
                                    } else {
                                        target = item.getMeasuredWidth();
                                    }
                                } else if (!(flingSpeed > 0.0f)) {
                                    target = 0.0f;
                                } else {
                                    target = item.getMeasuredWidth();
                                }
                            }
                            item.animateToSwipeTranslationX(target, endListener, endAction);
                        }
                        // Cleared so the next swipe begins with no fling speed and a fresh start
                        // position.
                        item.startSwipeTranslationX = 0.0f;
                        item.flingSpeed = 0.0f;
                    }
                } else {
                    // A release with no active item resets every visible swipe row, so tapping
                    // elsewhere closes open rows.
                    closeOpenItems(null);
                }
                this.activeItem = null;
                // Lets the RecyclerView intercept touches again after a swipe blocked it in
                // onScroll.
                this.recyclerView.requestDisallowInterceptTouchEvent(false);
            }
        } else {
            View findChildViewUnder = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // Only ListSwipeItem rows that allow some direction become active; other rows leave
            // activeItem unchanged.
            if (findChildViewUnder instanceof ListSwipeItem) {
                ListSwipeItem listSwipeItem = (ListSwipeItem) findChildViewUnder;
                if (listSwipeItem.getSupportedSwipeDirection() != SwipeDirection.NONE) {
                    this.activeItem = listSwipeItem;
                }
            }
        }
    }

    /**
     * Resets every attached ListSwipeItem child except the given view; passing null resets all of
     * them.
     */
    public final void closeOpenItems(View view) {
        int childCount = this.recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = this.recyclerView.getChildAt(i);
            if ((childAt instanceof ListSwipeItem) && childAt != view) {
                ((ListSwipeItem) childAt).resetSwipe(true);
            }
        }
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        // Any scroll state change, including a return to idle, resets all visible rows.
        closeOpenItems(null);
    }
}
