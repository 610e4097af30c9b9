package viewmodel;

import androidx.lifecycle.ViewModel;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

/**
 * State of the Pay Guard report page (ReportDetailPGMActivity): the chosen time frame, its daily
 * counts and alert days for the chart, and the protected apps with their total. Kept in a
 * ViewModel so it survives a configuration change.
 */
public final class PayGuardReportViewModel extends ViewModel {
    /** 1 for 30 days, 2 for 14 days, 3 for 7 days. */
    public int timeFrameType;
    public int[] dailyCounts;
    public int[] alertCounts;
    public ArrayList entries;
    public int entryTotal;
    public ArrayList<Highlight> highlights;
}
