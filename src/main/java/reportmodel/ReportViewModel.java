package reportmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

/**
 * State of the scan report page (ReportDetailAppActivity): the chosen time frame, the daily counts
 * and marked days for the chart, the totals of the three categories and their item lists. Kept in
 * a ViewModel so it survives a configuration change.
 */
public final class ReportViewModel extends AndroidViewModel {
    /** Context for the feature-state checks of the list. */
    public final Application context;
    /** 1 for 30 days, 2 for 14 days, 3 for 7 days. */
    public int timeFrameType;
    public int[] dailyCounts;
    public int[] markedDays;
    /** Totals of the primary, secondary and tertiary items, in that order. */
    public int[] categoryTotals;
    public int totalCount;
    public ArrayList primaryItems;
    public ArrayList secondaryItems;
    public ArrayList tertiaryItems;
    public ArrayList<Highlight> highlights;

    public ReportViewModel(@NonNull Application application) {
        super(application);
        context = application;
    }
}
