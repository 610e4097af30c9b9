package viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * State of the Web Guard report page (ReportDetailWtpActivity): the app lists of the page's
 * category, the chart data of the chosen time frame and the rows built from them. Kept in a
 * ViewModel so it survives a configuration change.
 */
public final class ReportState extends ViewModel {
    /** 4 browsers, 5 e-mail, 6 social, others: other apps. */
    public int pageType;
    /** 1 for 30 days, 2 for 14 days, 3 for 7 days. */
    public int timeFrame;
    /** Click state read by WtpActionListener. */
    public int state;
    public int total;
    public int[] chartData;
    public int[] counts;
    public ArrayList highlights;
    public ArrayList items;
    public ArrayList ignoredList;
    public HashSet knownSet;
    public ArrayList browserList;
    public ArrayList emailList;
    public ArrayList socialList;
    public ArrayList otherList;
    public HashMap mergedCounts;
    public HashMap recordedMap;
}
