/*
 * A tab label for TabPageIndicator that keeps its width between the indicator's minimum and
 * maximum tab widths and can draw a badge view at its top-right corner. onMeasure records each
 * final width in indicator.tabWidths under this tab's index. onDraw measures, lays out and draws
 * the badge itself on each draw, placing it with a canvas translation. TabClickListener reads
 * index to pick the page.
 */
package ui.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.consumer.antispam.AutoResizeTextView;

import app.log.AppGlobals;

import app.log.Logger2;

public final class IndicatorTabView extends AutoResizeTextView {
    /**
     * With -1, the width clamping is skipped, but the width is still recorded under key -1.
     */
    public int index;
    public final TabPageIndicator indicator;
    public View badgeView;
    public final Context context;
    /**
     * The badge is drawn only while this is true and badgeView is non-null.
     */
    public boolean showBadge;
    public TextView textView;
    public IndicatorTabView(TabPageIndicator indicator, Context context) {
        super(context, null, 2130969681); // default style attribute of the tab
        this.indicator = indicator;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        new Rect();
        paint.setColor(Color.RED);
        this.showBadge = false;
        this.context = context;
        Logger2.dpToPx(context, 3.0F);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.showBadge && this.badgeView != null) {

            int measuredWidth = this.getMeasuredWidth();

            // UNSPECIFIED specs let the badge take its natural size, which then sets its offset.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.badgeView.measure(widthSpec, heightSpec);
            int badgeWidth = this.badgeView.getMeasuredWidth();
            int badgeHeight = this.badgeView.getMeasuredHeight();
            // The badge is laid out at the origin, and the translation below moves it into place.
            this.badgeView.layout(0, 0, badgeWidth, badgeHeight);
            // save and restore keep the translation from affecting later drawing on this canvas.
            canvas.save();

            // Right-aligns the badge and moves it down 5 dp; for a 120 px tab and a 30 px badge,
            // it starts at x = 90.
            canvas.translate(measuredWidth - badgeWidth,  Logger2.dpToPx(AppGlobals.appContext, 5.0F));
            this.badgeView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        TabPageIndicator indicator = this.indicator;
        if (this.index != -1) {
            // A maxTabWidth of 0 or less turns the cap off.
            if (indicator.maxTabWidth > 0) {
                int measuredWidth;
                // For a tab measured at 300 with a cap of 200, it is measured again at exactly
                // 200. The width is recorded and the minimum check skipped.
                if ((measuredWidth = this.getMeasuredWidth()) > indicator.maxTabWidth) {
                    int exactSpec = View.MeasureSpec.makeMeasureSpec(indicator.maxTabWidth, View.MeasureSpec.EXACTLY);
                    super.onMeasure(exactSpec, heightMeasureSpec);
                    measuredWidth = this.getMeasuredWidth();
                    indicator.tabWidths.put(this.index, measuredWidth);
                    return;
                }
            }

            // A tab narrower than a positive minTabWidth is measured again at exactly that width.
            if (indicator.minTabWidth > 0 && this.getMeasuredWidth() < indicator.minTabWidth) {
                int exactSpec = View.MeasureSpec.makeMeasureSpec(indicator.minTabWidth, View.MeasureSpec.EXACTLY);
                super.onMeasure(exactSpec, heightMeasureSpec);
            }
        }

        // Every path except the capped one records its width here; the capped one already did
        // before returning.
        int measuredWidth = this.getMeasuredWidth();
        indicator.tabWidths.put(this.index, measuredWidth);
    }
}
