/*
 * Converts a bar data set's entries into a flat float array of rectangles, four floats per plain
 * bar or per stacked segment. feed walks the entries, scales them by phaseX and phaseY, and writes
 * each rectangle through addVertex, which moves bufferIndex forward. At the end feed sets
 * bufferIndex back to zero, so the next feed overwrites from the start. The size given to the
 * constructor must hold four floats for every rectangle written, or addVertex throws
 * ArrayIndexOutOfBoundsException.
 */
package app.chart;

import com.github.mikephil.charting.data.BarEntry;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer {

    /**
     * float-buffer that holds the data after preparing it
     */
    public final float[] buffer;

    public float barWidth = 1.f;

    public float phaseX = 1.f;
    public float phaseY = 1.f;

    public int bufferIndex = 0;

    public final boolean stacked;

    public BarBuffer(int size, boolean fakeStacked) {

        buffer = new float[size];
        barWidth = 1.f;
        stacked = fakeStacked;
    }
    public void feed(IBarDataSet dataSet) {
        // size stays a float, so a partial phase rounds up. With 10 entries and phaseX 0.5 it is
        // 5.0 and indexes 0 to 4 are read. With phaseX 0.55 it is 5.5, so index 5 is read as well.
        float size = dataSet.getEntryCount() * phaseX;
        float barWidthHalf = barWidth / 2.0f;
        for (int i = 0; i < size; i++) {
            BarEntry entry = dataSet.getEntryForIndex(i);
            // A null entry writes nothing, so fewer rectangles than entries land in the buffer.
            if (entry == null)
                continue;
            float y = entry.getY();
            float x = entry.getX();
            if (stacked) {
                float[] vals = entry.getYVals();
                float posY = 0f;
                // negY starts at minus the entry's negative sum, so negative segments are laid
                // from the lowest point upward.
                float negY = -entry.getNegativeSum();
                for (int k = 0; k < vals.length; k++) {
                    float value = vals[k];
                    float yStart, yEnd;
                    // A zero segment, while either stack is still at zero, becomes a zero-height
                    // rectangle at 0 and moves neither stack.
                    if (value == 0.0f && (posY == 0.0f || negY == 0.0f)) {
                        yStart = value;
                        yEnd = value;
                    } else if (value >= 0.0f) {
                        yStart = posY;
                        yEnd = value + posY;
                        posY = yEnd;
                    } else {
                        // Negative segments start at -entry.getNegativeSum() and stack on by each absolute value.
                        yStart = negY;
                        yEnd = Math.abs(value) + negY;
                        negY += Math.abs(value);
                    }
                    float left = x - barWidthHalf;
                    float right = x + barWidthHalf;
                    float bottom, top;
                    // top is the larger end and bottom the smaller, so each rectangle's ends come
                    // out in the same order whatever the sign.
                    top = yStart >= yEnd ? yStart : yEnd;
                    bottom = yStart <= yEnd ? yStart : yEnd;
                    addVertex(left, top * phaseY, right, bottom * phaseY);
                }
            } else {
                float left = x - barWidthHalf;
                float right = x + barWidthHalf;
                float bottom, top;
                // bottom holds max(y, 0) and top holds min(y, 0), and only the non-zero side is
                // scaled. For y = 4 and phaseY 0.5 this writes (left, 2, right, 0).
                bottom = y >= 0.0f ? y : 0.0f;
                top = y <= 0.0f ? y : 0.0f;
                if (bottom > 0.0f) {
                    bottom *= phaseY;
                } else {
                    top *= phaseY;
                }
                addVertex(left, bottom, right, top);
            }
        }
        // Resetting the index here lets the buffer be read from slot 0 and refilled by the next
        // feed.
        bufferIndex = 0;
    }

    /**
     * Writes four floats starting at bufferIndex and adds 4 to it.
     */
    public final void addVertex(float x1, float y1, float x2, float y2) {
        buffer[bufferIndex++] = x1;
        buffer[bufferIndex++] = y1;
        buffer[bufferIndex++] = x2;
        buffer[bufferIndex++] = y2;
    }
}
