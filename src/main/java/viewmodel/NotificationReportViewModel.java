package viewmodel;

import androidx.lifecycle.ViewModel;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

/**
 * State of the notification report page (ReportDetailNotificationActivity): the chosen time
 * frame, its daily and alert counts with their totals, the chart highlights and the notification
 * records listed below the chart. Kept in a ViewModel so it survives a configuration change.
 */
public final class NotificationReportViewModel extends ViewModel {
    /** 1 for 30 days, 2 for 14 days, 3 for 7 days. */
    public int timeFrameType;
    public int[] dailyCounts;
    public int[] alertCounts;
    public int dailyTotal;
    public int alertTotal;
    public ArrayList<Highlight> highlights;
    public ArrayList records;
}
