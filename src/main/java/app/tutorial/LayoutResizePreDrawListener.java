/*
 * Sizes page five's hint layout from the measured display image once, just before the first draw,
 * so the hint area lines up with the picture.
 */
package app.tutorial;

import android.util.Pair;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.AppUtils;

public final class LayoutResizePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ImageView image;
    public final RelativeLayout layout;

    public LayoutResizePreDrawListener(ImageView image, RelativeLayout layout) {
        this.image = image;
        this.layout = layout;
    }

    @Override
    public final boolean onPreDraw() {
        ImageView imageView = this.image;
        // The listener is removed first so the resize runs only once. Left in place, every draw
        // would request yet another layout.
        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
        // The pair's first value is used as the height and the second as the width.
        Pair<Integer, Integer> size = AppUtils.getViewSize(imageView);
        int height = (Integer) size.first, width = (Integer) size.second;
        RelativeLayout relativeLayout = this.layout;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        // Returning true lets the draw go ahead even when the layout has no params to adjust.
        if (params == null) return true;
        // Fit the hint layout inside the image, leaving a 10% top margin and 92% of its width
        int temp = (int) ((float) height * 0.1f);
        // For a 1000 by 500 image, temp is 100, so the top margin is 100, the height is 900 and
        // the width is 460.
        params.height = height - temp;
        params.topMargin = temp;
        params.width = (int) ((float) width * 0.92f);
        relativeLayout.setLayoutParams(params);
        relativeLayout.requestLayout();
        return true;
    }
}
