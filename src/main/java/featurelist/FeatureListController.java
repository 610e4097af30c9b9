package featurelist;

import app.featurelist.ConnectionSettings;

import java.util.ArrayList;

/**
 * The feature comparison list: the activity it shows in, the measured widths of its name and value
 * columns, its rows and their adapter (an app.featurelist.FeatureAdapter). TaskRunnable kind 11
 * rebuilds the rows from the header widths once the header is laid out.
 */
public final class FeatureListController {
    public Object activity;
    public Object adapter;
    public int nameWidth;
    public int valueWidth;
    public final ArrayList<ConnectionSettings> items = new ArrayList<>();
}
