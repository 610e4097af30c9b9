/*
 * Renders bar charts whose bars, including stacked bars, get rounded top corners. Segments of each
 * bar are drawn into cached off-screen bitmaps taken from the BitmapCacheManager singleton and
 * then combined with a rounded outline using maskXfermode. initBuffers(int) must pick those
 * bitmaps for the chart type, 7, 14 or 30, and drawDataSet calls it lazily when none are set.
 * initBuffers() sizes one value buffer per data set, and drawDataSet indexes those buffers by data
 * set index. Highlights are drawn as plain rectangles, with a highlight anchor at the bar's top
 * that depends on the chart type.
 */
package app.report.chart;

import app.chart.BarBuffer;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import report2.BitmapCacheManager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

public final class RoundedBarRenderer extends BarChartRenderer {
    /**
     * barRects and barColors are parallel lists holding the pixel rectangles and colours of the
     * bar segments collected so far for the current bar.
     */
    public ArrayList barRects;
    public ArrayList barColors;
    public RectF clipBounds;
    public RectF arcRect;
    public Path roundPath;
    /**
     * Upper limit for the top-corner radius, which is also capped by half the bar width and by the
     * bar height.
     */
    public float cornerRadius;
    public Paint layerPaint;
    public PorterDuffXfermode maskXfermode;
    public int chartType;
    public float firstBarWidth;
    public ArrayList maskCanvases;
    public ArrayList layerCanvases;
    public ArrayList maskBitmaps;
    public ArrayList layerBitmaps;
    public RectF barRect;
    /**
     * One buffer per data set, indexed by the data set index that drawDataSet receives, so it must
     * be rebuilt when the number of data sets changes.
     */
    public BarBuffer[] buffers;

    @Override
    public final void drawHighlighted(Canvas c, Highlight[] indices) {
        BarChart barLineChartBase = this.mChart;
        BarData barData = barLineChartBase.getBarData();
        for (Highlight chartHighlight : indices) {
            BarDataSet labeledBarDataSet = (BarDataSet) barData.getDataSetByIndex(chartHighlight.getDataSetIndex());
            if (labeledBarDataSet != null) {
                BarEntry barEntry = labeledBarDataSet.getEntryForXValue(chartHighlight.getX());
                if (isInBoundsX(barEntry, labeledBarDataSet)) {
                    Transformer transformer = barLineChartBase.getTransformer(labeledBarDataSet.getAxisDependency());
                    this.mHighlightPaint.setColor(labeledBarDataSet.getHighLightColor());
                    this.mHighlightPaint.setAlpha(labeledBarDataSet.getHighLightAlpha());
                    int stackIndex = chartHighlight.getStackIndex();
                    float y1;
                    float y2;
                    // For a highlighted stack segment, the whole stacked bar is covered from its
                    // positive sum down to its negative sum when values are drawn above bars.
                    // Otherwise only that segment's range is covered. A non-stacked highlight
                    // spans from the entry's value to zero.
                    if (stackIndex >= 0) {
                        if (barLineChartBase.isDrawValueAboveBarEnabled()) {
                            y1 = barEntry.getPositiveSum();
                            y2 = -barEntry.getNegativeSum();
                        } else {
                            Range range = barEntry.getRanges()[stackIndex];
                            y1 = range.from;
                            y2 = range.to;
                        }
                    } else {
                        y1 = barEntry.getY();
                        y2 = 0.0f;
                    }
                    // Builds mBarRect in pixels from the entry's x, the two y bounds and half the
                    // bar width.
                    prepareBarHighlight(barEntry.getX(), y1, y2, barData.getBarWidth() / 2.0f, transformer);
                    RectF rectF = this.mBarRect;
                    setHighlightDrawPos(chartHighlight, rectF);
                    // The highlight position is stored for every in-bounds entry, but the
                    // rectangle is painted only when the data set enables highlighting.
                    if (labeledBarDataSet.isHighlightEnabled()) {
                        c.drawRect(rectF, this.mHighlightPaint);
                    }
                }
            }
        }
    }

    @Override
    public final void drawDataSet(Canvas canvas, IBarDataSet dataSet, int index) {
        ArrayList maskCanvases = this.maskCanvases;
        // Cached canvases are fetched on first draw, or again when the list is empty.
        if (maskCanvases == null || maskCanvases.isEmpty()) {
            initBuffers(chartType);
        }
        BarChart chart = this.mChart;
        Transformer transformer = chart.getTransformer(dataSet.getAxisDependency());
        Paint barBorderPaint = this.mBarBorderPaint;
        barBorderPaint.setColor(dataSet.getBarBorderColor());
        // A 0 dp stroke leaves the bar border at its thinnest.
        barBorderPaint.setStrokeWidth(Utils.convertDpToPixel(0.0F));
        ChartAnimator animator = this.mAnimator;
        float phaseX = animator.getPhaseX();
        float phaseY = animator.getPhaseY();
        boolean drawShadow = chart.isDrawBarShadowEnabled();
        ViewPortHandler viewPortHandler = this.mViewPortHandler;
        if (drawShadow) {
            Paint shadowPaint = this.mShadowPaint;
            shadowPaint.setColor(dataSet.getBarShadowColor());
            float barWidthHalf = chart.getBarData().getBarWidth() / 2.0F;
            java.util.List entries = dataSet.getEntries();
            // Shadows follow the x animation: with 10 entries and phaseX 0.35, ceil(3.5) gives
            // shadows for the first 4 entries.
            int count = Math.min((int) Math.ceil(entries.size() * phaseX), entries.size());
            for (int i = 0; i < count; i++) {
                float x = dataSet.getEntryForIndex(i).getX();
                RectF barRect = this.barRect;
                barRect.left = x - barWidthHalf;
                barRect.right = x + barWidthHalf;
                transformer.rectValueToPixel(barRect);
                // Bars left of the viewport are skipped, and the loop stops at the first bar that
                // starts past the right edge. Shadows fill the full content height.
                if (viewPortHandler.isInBoundsLeft(barRect.right)) {
                    if (!viewPortHandler.isInBoundsRight(barRect.left)) {
                        break;
                    }
                    RectF contentRect = viewPortHandler.getContentRect();
                    barRect.top = contentRect.top;
                    barRect.bottom = contentRect.bottom;
                    canvas.drawRect(barRect, shadowPaint);
                }
            }
        }
        BarBuffer buffer = this.buffers[index];
        buffer.phaseX = phaseX;
        buffer.phaseY = phaseY;
        buffer.barWidth = chart.getBarData().getBarWidth();
        // After feeding, the buffer holds left, top, right, bottom per bar or stack segment in
        // value space, and the next call turns them into pixels in place.
        buffer.feed(dataSet);
        float[] points = buffer.buffer;
        transformer.pointValuesToPixel(points);
        // For chart type 30, the first bar's pixel width is recorded once, only while
        // firstBarWidth is still negative and only if the width is positive.
        if (chartType == 30 && firstBarWidth < 0.0F && points.length > 3) {
            float width = points[2] - points[0];
            if (width > 0.0F) {
                firstBarWidth = width;
            }
        }
        java.util.List<Integer> setColors = ((BarDataSet) dataSet).getColors();
        // With one colour the paint is set once. Otherwise each quad takes the data set colour at
        // its quad index, which MPAndroidChart's getColor wraps over the colour list.
        boolean singleColor = setColors.size() == 1;
        Paint renderPaint = this.mRenderPaint;
        if (singleColor) {
            renderPaint.setColor(((Integer) setColors.get(0)).intValue());
        }
        // Segments of one stacked bar are collected until the bar ends,
        // then drawn off-screen and clipped with a rounded-top mask.
        boolean groupDone = true;
        int groupStart = 0;
        int layerIndex = 0;
        for (int j = 0; j < points.length; j += 4) {
            int rightIndex = j + 2;
            if (viewPortHandler.isInBoundsLeft(points[rightIndex])) {
                if (!viewPortHandler.isInBoundsRight(points[j])) {
                    return;
                }
                ArrayList colors = barColors;
                if (!singleColor) {
                    int entryIndex = j / 4;
                    renderPaint.setColor(dataSet.getColor(entryIndex));
                    colors.add(Integer.valueOf(dataSet.getColor(entryIndex)));
                } else {
                    colors.add(Integer.valueOf(((Integer) setColors.get(0)).intValue()));
                }
                RectF clipBounds = this.clipBounds;
                if (j == 0) {
                    // Every group's clip reuses the first quad's bottom pixel plus one, so all
                    // bars in this pass share that baseline.
                    clipBounds.bottom = (int) points[j + 3] + 1;
                }
                int topIndex = j + 1;
                float top = points[topIndex];
                int bottomIndex = j + 3;
                // Only a segment with non-zero height marks the group as pending. groupStart ends
                // on the last such segment, whose top and edges become the clip's top, left and
                // right.
                if (top != points[bottomIndex]) {
                    groupStart = j;
                    groupDone = false;
                }
                ArrayList rects = barRects;
                rects.add(new RectF((int) points[j], (int) points[topIndex], (int) points[rightIndex], (int) points[bottomIndex]));
                int next = j + 4;
                // A group is flushed at the last quad, or when the next quad starts at another
                // left pixel and the group has a non-empty segment. layerIndex grows by one per
                // flushed group, so the cached lists must hold a canvas and bitmap for every bar
                // drawn in this pass.
                if (next >= points.length || points[j] != points[next] && !groupDone) {
                    Canvas maskCanvas = (Canvas) this.maskCanvases.get(layerIndex);
                    Canvas layerCanvas = (Canvas) layerCanvases.get(layerIndex);
                    Bitmap maskBitmap = (Bitmap) maskBitmaps.get(layerIndex);
                    Bitmap layerBitmap = (Bitmap) layerBitmaps.get(layerIndex);
                    // Both reused bitmaps are cleared to transparent so no pixels from an earlier
                    // bar remain.
                    maskBitmap.eraseColor(0);
                    layerBitmap.eraseColor(0);
                    clipBounds.left = (int) points[groupStart];
                    clipBounds.top = (int) points[groupStart + 1];
                    clipBounds.right = (int) points[groupStart + 2];
                    Paint layerPaint = this.layerPaint;
                    // 31 = Canvas.ALL_SAVE_FLAG
                    int saveCount = canvas.saveLayer(clipBounds, layerPaint, 31);
                    float offsetY = 0.0F;
                    // Segments are drawn in reverse collection order, stacked downward from y 0.
                    // The last collected segment lies at the top of the mask bitmap, and each next
                    // one sits below the one before.
                    for (int k = rects.size() - 1; k >= 0; k--) {
                        RectF rect = (RectF) rects.get(k);
                        layerPaint.setColor(((Integer) colors.get(k)).intValue());
                        maskCanvas.drawRect(0.0F, offsetY, rect.width() + 0.0F, rect.height() + offsetY, layerPaint);
                        offsetY = rect.height() + offsetY;
                    }
                    rects.clear();
                    colors.clear();
                    canvas.drawBitmap(maskBitmap, clipBounds.left, clipBounds.top, layerPaint);
                    float width = clipBounds.width();
                    float height = clipBounds.height();
                    // With width 40, height 100 and cornerRadius 12 the radius is 12. A 16 px wide
                    // bar gets 8, which turns the top into a half circle. A 5 px tall bar is
                    // capped at 5.
                    float radius = Math.min(Math.min((width - 0.0F) / 2.0F, height - 0.0F), cornerRadius);
                    float diameter = radius * 2.0F;
                    float arcSize = 0.0F + diameter;
                    Path path = roundPath;
                    path.reset();
                    // The outline runs up the left side, arcs over the top-left and top-right
                    // corners, down the right side and closes along the bottom, all relative to
                    // the clip's top-left.
                    path.moveTo(0.0F, height);
                    path.lineTo(0.0F, 0.0F + radius);
                    RectF arcRect = this.arcRect;
                    arcRect.set(0.0F, 0.0F, arcSize, arcSize);
                    path.arcTo(arcRect, 180.0F, 90.0F);
                    path.lineTo(width - radius, 0.0F);
                    arcRect.set(width - diameter, 0.0F, width, arcSize);
                    path.arcTo(arcRect, 270.0F, 90.0F);
                    path.lineTo(width, height);
                    path.lineTo(0.0F, height);
                    path.close();
                    layerCanvas.drawPath(path, layerPaint);
                    // The outline bitmap is combined with the segments already drawn in the saved
                    // layer through maskXfermode. The mode is then cleared so later uses of
                    // layerPaint draw normally.
                    layerPaint.setXfermode(maskXfermode);
                    canvas.drawBitmap(layerBitmap, clipBounds.left, clipBounds.top, layerPaint);
                    layerPaint.setXfermode(null);
                    canvas.restoreToCount(saveCount);
                    layerIndex++;
                    groupDone = true;
                }
                if (next >= points.length && rects.size() > 6) {
                    rects.clear();
                    colors.clear();
                }
            }
        }
    }

    @Override
    public final void setHighlightDrawPos(Highlight highlight, RectF rectF) {
        // Type 30 anchors the highlight at the bar's top-left corner. Other types anchor it at the
        // top-centre.
        if (this.chartType == 30) {
            highlight.setDraw(rectF.left, rectF.top);
        } else {
            highlight.setDraw(rectF.centerX(), rectF.top);
        }
    }

    /**
     * Chart types 7 and 14 take mask lists from the "B" getters and layer lists from the "A"
     * getters. Type 30 does the reverse and initialises the cache under the manager's lock if
     * canvas30A is still null. Any other type only stores chartType.
     */
    public final void initBuffers(int chartType) {
        this.chartType = chartType;
        if (chartType != 7) {
            if (chartType != 14) {
                if (chartType == 30) {
                    BitmapCacheManager bitmapCacheManagerInstance = BitmapCacheManager.getInstance();
                    ArrayList canvases;
                    synchronized (bitmapCacheManagerInstance) {
                        if (bitmapCacheManagerInstance.canvas30A == null) {
                            bitmapCacheManagerInstance.initBuffers();
                        }
                        canvases = (ArrayList) bitmapCacheManagerInstance.canvas30A;
                    }
                    this.maskCanvases = canvases;
                    this.layerCanvases = BitmapCacheManager.getInstance().getCanvas30B();
                    this.maskBitmaps = BitmapCacheManager.getInstance().getBitmap30A();
                    this.layerBitmaps = BitmapCacheManager.getInstance().getBitmap30B();
                    return;
                }
                return;
            }
            this.maskCanvases = BitmapCacheManager.getInstance().getCanvas14B();
            this.layerCanvases = BitmapCacheManager.getInstance().getCanvas14A();
            this.maskBitmaps = BitmapCacheManager.getInstance().getBitmap14B();
            this.layerBitmaps = BitmapCacheManager.getInstance().getBitmap14A();
            return;
        }
        this.maskCanvases = BitmapCacheManager.getInstance().getCanvas7B();
        this.layerCanvases = BitmapCacheManager.getInstance().getCanvas7A();
        this.maskBitmaps = BitmapCacheManager.getInstance().getBitmap7B();
        this.layerBitmaps = BitmapCacheManager.getInstance().getBitmap7A();
    }

    /** One buffer per data set: four floats per bar, or per stack segment. */
    @Override
    public void initBuffers() {
        super.initBuffers();
        BarData barData = mChart.getBarData();
        if (barData != null) {
            buffers = new BarBuffer[barData.getDataSetCount()];
            for (int i = 0; i < buffers.length; i++) {
                IBarDataSet set = barData.getDataSetByIndex(i);
                // For example, 7 entries stacked 3 high need 7 × 4 × 3 = 84 floats, and 7
                // non-stacked entries need 28.
                buffers[i] = new BarBuffer(set.getEntryCount() * 4 * (set.isStacked() ? set.getStackSize() : 1), set.isStacked());
            }
        }
    }

    public RoundedBarRenderer(BarChart provider, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(provider, animator, viewPortHandler);
    }
}
