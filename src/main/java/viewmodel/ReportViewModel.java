package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import app.ui.model.DailyRecord;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

/**
 * State of the report main page (ReportMainActivity): the chosen period, its day records for the
 * chart and the per-feature counts for the list. Kept in a ViewModel so it survives a
 * configuration change.
 */
public final class ReportViewModel extends AndroidViewModel {
    /** Context for the feature-state checks of the list items. */
    public final Application activityRef;
    /** Days shown: 7, 14 or 30. */
    public int periodDays = 7;
    /** Manager range of periodDays: 3, 2 or 1. */
    public int currentPeriod = 3;
    public DailyRecord[] dailyRecords;
    public int[] lastOptimizationLevels;
    public ArrayList<Highlight> highlights;
    /** Detected and handled counts per feature item, indexed 0..9. */
    public int[] countN;
    public int[] countQ;
    public ArrayList reportIList;
    public ArrayList reportAList;
    public ArrayList reportBList;
    public ArrayList reportCList;
    public ArrayList reportDList;

    public ReportViewModel(@NonNull Application application) {
        super(application);
        activityRef = application;
    }

    /** Puts an empty record in every null slot, so a chart can be drawn before data is read. */
    public static void fillEmptyRecords(DailyRecord[] records) {
        for (int i = 0; i < records.length; i++) {
            if (records[i] == null) {
                records[i] = new DailyRecord();
            }
        }
    }
}
