/*
 * Walks the entries the same way as BarBuffer.feed but writes each rectangle with its axes
 * swapped. The value extents go in slots one and three and the x-position extents in slots two and
 * four. Unlike the parent, the stacked loop has no special case for zero segments.
 */
package app.chart;

import com.github.mikephil.charting.data.BarEntry;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public final class HorizontalBarBuffer extends BarBuffer {

    public HorizontalBarBuffer(int size, boolean fakeStacked) {
        super(size, fakeStacked);
    }

    @Override
    public final void feed(IBarDataSet dataSet) {
        float size = dataSet.getEntryCount() * phaseX;
        float barWidthHalf = barWidth / 2.0f;
        for (int i = 0; i < size; i++) {
            BarEntry entry = dataSet.getEntryForIndex(i);
            if (entry == null)
                continue;
            float y = entry.getY();
            float x = entry.getX();
            if (stacked) {
                float[] vals = entry.getYVals();
                float posY = 0f;
                float negY = -entry.getNegativeSum();
                for (int k = 0; k < vals.length; k++) {
                    float value = vals[k];
                    float yStart, yEnd;
                    // Zero counts as positive here, so a zero segment becomes a zero-height
                    // rectangle at the current positive stack top.
                    if (value >= 0.0f) {
                        yStart = posY;
                        yEnd = value + posY;
                        posY = yEnd;
                    } else {
                        yStart = negY;
                        yEnd = Math.abs(value) + negY;
                        negY += Math.abs(value);
                    }
                    float left = x - barWidthHalf;
                    float right = x + barWidthHalf;
                    float bottom, top;
                    top = yStart >= yEnd ? yStart : yEnd;
                    bottom = yStart <= yEnd ? yStart : yEnd;
                    // Writes (bottom, right, top, left) with the values scaled. For x 3, barWidth
                    // 1, a segment 0..2 and phaseY 1 this gives (0, 3.5, 2, 2.5).
                    addVertex(bottom * phaseY, right, top * phaseY, left);
                }
            } else {
                float left = x - barWidthHalf;
                float right = x + barWidthHalf;
                float bottom, top;
                bottom = y >= 0.0f ? y : 0.0f;
                top = y <= 0.0f ? y : 0.0f;
                if (bottom > 0.0f) {
                    bottom *= phaseY;
                } else {
                    top *= phaseY;
                }
                // top is min(y, 0) and bottom is max(y, 0). For y = -4 and phaseY 0.5 this writes
                // (-2, right, 0, left).
                addVertex(top, right, bottom, left);
            }
        }
        bufferIndex = 0;
    }
}
