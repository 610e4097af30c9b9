package app.scroll;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView scroll listener that only needs the new vertical offset.
 */
public interface ScrollOffsetListener extends NestedScrollView.OnScrollChangeListener {
    void onScrollOffsetChanged(NestedScrollView view, int newY);

    @Override
    default void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        onScrollOffsetChanged(v, scrollY);
    }
}
