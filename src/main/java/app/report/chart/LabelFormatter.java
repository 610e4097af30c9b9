/*
 * Turns x-axis values into label text by truncating the value to an index into a label array that
 * callers fill. formatDay passes single-digit positive numbers to StringUtils2.padLeft with "0"
 * and returns every other number as plain decimal text.
 */
package app.report.chart;

import android.util.SparseArray;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import strings.StringUtils2;

import java.util.HashMap;

public final class LabelFormatter implements IAxisValueFormatter {
    public static final SparseArray monthNames = new SparseArray();
    public static final HashMap monthDays = new HashMap();
    public long currentTime;
    public int rangeDays;
    public int[] days;
    public String[] labels;
    public int mode;
    public int startMonth;

    public static String formatDay(int j) {
        if (j > 0 && j < 10) {
            return StringUtils2.padLeft(j, "0");
        }
        return j + "";
    }

    /**
     * Months 0 and 12 map to 12, and 13 maps to 1.
     */
    public static int normalizeMonth(int i) {
        int i2 = i % 12;
        return i2 == 0 ? 12 : i2;
    }

    @Override
    public final String getFormattedValue(float f, AxisBase axis) {
        String[] strArr = this.labels;
        // A null or empty label array, an index past its end, or a mode other than 0, 1 or 2 gives
        // an empty label. For modes 0 to 2 the value is truncated, so 2.7 selects labels[2].
        if (strArr != null && strArr.length != 0) {
            int i = (int) f;
            int mode = this.mode;
            if (mode != 0) {
                if ((mode == 1 || mode == 2) && i < strArr.length) {
                    return strArr[i];
                }
            } else if (i < strArr.length) {
                return strArr[i];
            }
        }
        return "";
    }
}
