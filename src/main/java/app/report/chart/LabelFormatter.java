package app.report.chart;

import android.util.SparseArray;

import androidx.fragment.app.v0_2;

import chart.formatter.AxisValueFormatter;

import app.text.StringUtils2;

import java.util.HashMap;

public final class LabelFormatter extends AxisValueFormatter {
    public static final SparseArray valueCache = new SparseArray();
    public static final HashMap textCache = new HashMap();
    public long baseTime;
    public int unit;
    public int[] indexes;
    public String[] labels;
    public int labelMode;
    public int labelCount;

    /**
     * Only 1 to 9 take the padding branch. 0, negatives and values from 10 up go through the other
     * call.
     */
    public static String formatTwoDigits(int j) {
        if (j > 0 && j < 10) {
            return StringUtils2.padLeft(j, "0");
        }
        return v0_2.k(j, "");
    }

    /**
     * Hours 0 and 12 map to 12, and 13 maps to 1.
     */
    public static int toTwelveHour(int i) {
        int i2 = i % 12;
        return i2 == 0 ? 12 : i2;
    }

    /**
     * The value is truncated toward zero to index the labels. Modes other than 0, 1 and 2, and
     * indexes past the end, give an empty string.
     */
    @Override
    public final String getFormattedValue(float f) {
        String[] strArr = this.labels;
        if (strArr != null && strArr.length != 0) {
            int i = (int) f;
            int mode = this.labelMode;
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
