package databinding;

import android.widget.LinearLayout;

import com.pelsavio.tmmssuite.consumer.main.ui.HorizontalScrollOptimizedRecyclerView;

/**
 * The views of the main screen's demo footer (app_view_main_demo): the horizontal list of
 * feature cards (demo_features_pager) and the row of page dots (dot_layout).
 */
public final class AppViewMainDemoBinding {
    public final HorizontalScrollOptimizedRecyclerView primary;
    public final LinearLayout secondary;

    public AppViewMainDemoBinding(HorizontalScrollOptimizedRecyclerView primary, LinearLayout secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
