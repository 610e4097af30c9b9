package reportmodel;

import androidx.lifecycle.ViewModel;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

/**
 * State of the call block report page (ReportDetailCallActivity): the chosen time frame, the
 * daily counts with their total, the days with blocked calls with their total, and the chart
 * highlights. Kept in a ViewModel so it survives a configuration change.
 */
public final class ReportCallViewModel extends ViewModel {
    /** 1 for 30 days, 2 for 14 days, 3 for 7 days. */
    public int timeFrameType;
    public int[] dailyCounts;
    public int rangeTotal;
    public int[] blockedDays;
    public int count;
    public ArrayList<Highlight> highlights;
}
