/*
 * Ends a swipe item's animation by setting its swipe state to 1. Mode 0 stops there. Any other
 * mode also resets a swipe that ended at translation 0 and makes the held ViewHolder recyclable
 * again, undoing the lock placed when the swipe started.
 */
package app.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.pelsavio.tmmssuite.common.widgets.draglistview.swipe.ListSwipeItem;

public final class SwipeAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final ListSwipeItem swipeItem;

    public SwipeAnimatorListener(ListSwipeItem listSwipeItem, int i) {
        this.mode = i;
        this.swipeItem = listSwipeItem;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0:
                this.swipeItem.swipeState = 1;
                return;
            default:
                this.swipeItem.swipeState = 1;
                if (this.swipeItem.swipeTranslationX == 0.0f) {
                    this.swipeItem.resetSwipe(false);
                }
                if (this.swipeItem.viewHolder != null) {
                    this.swipeItem.viewHolder.setIsRecyclable(true);
                    return;
                }
                return;
        }
    }
}
