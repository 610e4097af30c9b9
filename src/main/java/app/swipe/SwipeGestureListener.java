/*
 * Gesture callbacks that turn horizontal drags on a SwipeTouchListener's active item into swipe
 * translation. onDown clears the swiping flag for each new gesture. onScroll decides whether a
 * drag is a swipe and moves the item. onFling records the fling speed that the touch listener
 * reads on release. The swiping flag is shared state: the touch listener returns it from
 * onInterceptTouchEvent to take over the gesture.
 */
package app.swipe;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.tmmssuite.common.widgets.draglistview.swipe.ListSwipeItem;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final SwipeTouchListener parent;
    public boolean swiping;

    public SwipeGestureListener(SwipeTouchListener swipeTouchListener) {
        this.parent = swipeTouchListener;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        this.swiping = false;
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        // Ignored while the list itself is scrolling, when no item is active, or when the item
        // allows no direction.
        if (motionEvent == null || motionEvent2 == null || this.parent.activeItem == null || this.parent.recyclerView.getScrollState() != 0 || this.parent.activeItem.getSupportedSwipeDirection() == SwipeDirection.NONE) {
            return false;
        }
        this.parent.activeItem.setFlingSpeed(f);
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        if (motionEvent == null || motionEvent2 == null || this.parent.activeItem == null || this.parent.recyclerView.getScrollState() != 0) {
            return false;
        }
        float abs = Math.abs(motionEvent2.getX() - motionEvent.getX());
        float abs2 = Math.abs(motionEvent2.getY() - motionEvent.getY());
        // A drag becomes a swipe once horizontal distance exceeds twice the touch slop and is more
        // than double the vertical distance. With slop 8, dx 20 and dy 9 qualifies, but dy 10 does
        // not.
        if (!this.swiping && abs > this.parent.touchSlop * 2 && abs * 0.5f > abs2) {
            this.swiping = true;
            // Stops the RecyclerView from intercepting so it cannot start scrolling. The starting
            // translation is saved for the snap decision on release.
            this.parent.recyclerView.requestDisallowInterceptTouchEvent(true);
            ListSwipeItem listSwipeItem = this.parent.activeItem;
            listSwipeItem.startSwipeTranslationX = listSwipeItem.swipeTranslationX;
        }
        if (this.swiping) {
            ListSwipeItem item = this.parent.activeItem;
            // The scroll distance is the previous position minus the current one, so negating it
            // moves the item with the finger.
            float delta = -f;
            RecyclerView.ViewHolder viewHolder = this.parent.recyclerView.getChildViewHolder(item);
            // An item in state 3 is left untouched; otherwise it is marked as state 2 while
            // dragging.
            if (item.swipeState != 3) {
                item.swipeState = 2;
                // 首次移动时记下 ViewHolder，并在滑动期间禁止其被回收
                if (!item.swipeStarted) {
                    item.swipeStarted = true;
                    item.viewHolder = viewHolder;
                    viewHolder.setIsRecyclable(false);
                }
                item.setSwipeTranslationX(item.swipeTranslationX + delta);
            }
        }
        // Stays false for taps and vertical drags, so those events are not consumed.
        return this.swiping;
    }
}
