package viewmodel;

import androidx.lifecycle.ViewModel;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

/**
 * State of the Fraud Buster report page (ReportDetailSymeNixActivity): the chosen time frame, its
 * daily and alert counts with their totals and the chart highlights. Kept in a ViewModel so it
 * survives a configuration change.
 */
public final class FraudBusterReportViewModel extends ViewModel {
    /** 1 for 30 days, 2 for 14 days, 3 for 7 days. */
    public int timeFrameType;
    public int[] dailyCounts;
    public int[] alertCounts;
    public int dailyTotal;
    public int alertTotal;
    public ArrayList<Highlight> highlights;
}
