/*
 * While the guide's RecyclerView scrolls, a progress value is derived from how far the first
 * visible page has slid left. That value fades the page itself, the page after it, and one dot of
 * the FeaturesGuideView's indicator. The divisor for progress is guideView.pendingIndex when the
 * first visible page is the second-to-last adapter item, and guideView.lastIndex otherwise. The
 * dot at index guideView.count changes only when that page or the one before it is first visible,
 * and only in the scroll direction given by dx.
 */
package app.guide;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import viewbinding.FeaturesGuideViewBinding;
import app.sellerel.FeatureCardAdapter;

import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeaturesGuideIndicator;
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeaturesGuideView;

import java.util.ArrayList;

public final class GuideScrollListener extends RecyclerView.OnScrollListener {

    public final LinearLayoutManager layoutManager;
    public final FeatureCardAdapter adapter;
    public final FeaturesGuideView guideView;

    public GuideScrollListener(LinearLayoutManager layoutManager, FeatureCardAdapter adapter, FeaturesGuideView guideView) {
        this.layoutManager = layoutManager;
        this.adapter = adapter;
        this.guideView = guideView;
    }

    // Fades the current and next pages and the matching indicator dot while scrolling.
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager manager = this.layoutManager;
        // On an empty list this is RecyclerView.NO_POSITION, and no view or holder is found for
        // it.
        int position = manager.findFirstVisibleItemPosition();
        View view = manager.findViewByPosition(position);
        int left;
        if (view != null) {
            left = view.getLeft();
        } else {
            // With no view, left becomes a large negative number, which drives progress far above
            // 1. A current page found at that position would clamp to its 0.5 floor, and the next
            // page to full opacity.
            left = -2147483647;
        }
        float progress;
        if (position == this.adapter.getItemCount() - 2) {
            // Example: with a divisor of 1000 and left at -250, progress is 0.25.
            progress = Math.abs((float) left / this.guideView.pendingIndex);
        } else {
            progress = Math.abs((float) left / this.guideView.lastIndex);
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        View itemView = holder != null ? holder.itemView : null;
        if (itemView != null) {
            // With progress 0.25 the current page gets 1 - 0.125 = 0.875. Over progress 0 to 1 it
            // fades from 1 down to the 0.5 floor.
            float value = 1.0f - (progress * 0.5f);
            int id2 = FeaturesGuideView.defaultId;
            if (value > 1.0f) {
                value = 1.0f;
            } else if (value < 0.5f) {
                value = 0.5f;
            }
            itemView.setAlpha(value);
        }
        RecyclerView.ViewHolder nextHolder = recyclerView.findViewHolderForAdapterPosition(position + 1);
        View nextView = nextHolder != null ? nextHolder.itemView : null;
        if (nextView != null) {
            // With progress 0.25 the next page gets 1 - 0.375 = 0.625. It rises from 0.5 to 1 as
            // the current page fades, giving a crossfade.
            float value = (1.0f - progress) * 0.5f;
            float result = 1.0f - value;
            int id2 = FeaturesGuideView.defaultId;
            if (result > 1.0f) {
                result = 1.0f;
            } else if (result < 0.5f) {
                result = 0.5f;
            }
            nextView.setAlpha(result);
        }
        FeaturesGuideView guideView = this.guideView;
        int count = guideView.count;
        final FeaturesGuideViewBinding binding = guideView.getBinding();
        // Scrolling forward (dx > 0) while page count is partly off to the left fades dot count
        // out as 1 - progress, for example 0.75 at progress 0.25.
        if (position == count && left < 0 && dx > 0) {
            final FeaturesGuideIndicator indicator = (FeaturesGuideIndicator) binding.indicator;
            ArrayList list = indicator.indicators;
            final View indicatorView;
            // The size check keeps an out-of-range count from reaching list.get.
            if (count < list.size()) {
                indicatorView = (View) list.get(count);
            } else {
                indicatorView = null;
            }
            if (indicatorView != null) {
                int val = FeaturesGuideIndicator.defaultIndex;
                float alpha2 = 1.0f - progress;
                if (alpha2 > 1.0f) {
                    alpha2 = 1.0f;
                } else if (alpha2 < 0.0f) {
                    alpha2 = 0.0f;
                }
                indicatorView.setAlpha(alpha2);
            }
        }
        // This holds guideView.count again, so the dot faded when scrolling back from page count -
        // 1 is still the one at index count.
        int countMinus1 = guideView.count;
        if (position == countMinus1 - 1 && left < 0 && dx < 0) {
            final FeaturesGuideIndicator indicator = (FeaturesGuideIndicator) binding.indicator;
            ArrayList list = indicator.indicators;
            final View indicatorView;
            if (countMinus1 < list.size()) {
                indicatorView = (View) list.get(countMinus1);
            } else {
                indicatorView = null;
            }
            if (indicatorView != null) {
                int val = FeaturesGuideIndicator.defaultIndex;
                // Scrolling back, the dot's alpha equals progress clamped to 0..1, for example
                // 0.25 at progress 0.25.
                float alpha2 = progress;
                if (alpha2 > 1.0f) {
                    alpha2 = 1.0f;
                } else if (alpha2 < 0.0f) {
                    alpha2 = 0.0f;
                }
                indicatorView.setAlpha(alpha2);
            }
        }
    }
}
