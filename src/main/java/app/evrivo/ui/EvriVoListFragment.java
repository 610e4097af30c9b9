/*
 * Builds the history screen. onCreateView wires a CompositeAdapter to a vertical RecyclerView.
 * onResume registers a ResultHolder as the data layer's history observer and queues two
 * PreloadTask loads, and onDestroyView undoes that wiring. The observer is set on each resume but
 * cleared only when the view is destroyed, so it stays attached while the fragment is paused.
 */
package app.evrivo.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing2.MultiPurposeHelper;
import app.billing2.EvriVoDataLayer;
import app.billing2.PreloadTask;
import app.permission.util.SystemUtils;
import app.report.list.CompositeAdapter;
import app.settings2.ResultHolder;

import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;

import java.util.HashSet;

/**
 * Lists EvriVo history in a RecyclerView. It sets a foreground on the container when any
 * required permission is missing.
 */
public class EvriVoListFragment extends Fragment {
    public CompositeAdapter adapter;
    public ResultHolder binding;
    public LinearLayout container;
    public TextView emptyText;
    /**
     * Created without a Looper argument, this handler is bound to the thread that constructs the
     * fragment.
     */
    public final Handler handler = new Handler();
    public RecyclerView recyclerView;

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getBoolean("EXTRA_IS_SHORTCUT");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(2131558617, container, false);
        this.container = (LinearLayout) inflate.findViewById(2131362970);
        this.recyclerView = (RecyclerView) inflate.findViewById(2131363406);
        this.emptyText = (TextView) inflate.findViewById(2131362297);
        FragmentActivity activity = getActivity();
        this.adapter = new CompositeAdapter(this, activity);
        getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the handler first keeps posted callbacks from touching views that are now gone.
        this.handler.removeCallbacksAndMessages(null);
        MultiPurposeHelper multiPurposeHelper = MultiPurposeHelper.getInstance();
        // Both sets are cleared inside one synchronized block on the helper, so code that also
        // locks the helper never sees one set cleared and the other still full.
        synchronized (multiPurposeHelper) {
            ((HashSet) multiPurposeHelper.primary).clear();
            ((HashSet) multiPurposeHelper.secondary).clear();
        }
        // Clearing historyObserver leaves the data layer holding no reference to this fragment's
        // ResultHolder after the view is gone; onResume sets it again.
        EvriVoDataLayer.getInstance().historyObserver = null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        // The ResultHolder is made once and reused on later resumes; it points back at this
        // fragment and at the data layer singleton.
        if (this.binding == null) {
            ResultHolder resultHolder = new ResultHolder();
            resultHolder.fragment = this;
            resultHolder.dataLayer = EvriVoDataLayer.getInstance();
            this.binding = resultHolder;
        }
        ResultHolder resultHolder2 = this.binding;
        EvriVoDataLayer dataLayer = (EvriVoDataLayer) resultHolder2.dataLayer;
        dataLayer.historyObserver = resultHolder2;
        // The preloads, with task codes 2 and 3, are queued only after the observer has been set.
        dataLayer.submit(new PreloadTask(dataLayer, 2));
        dataLayer.submit(new PreloadTask(dataLayer, 3));
        // All four checks must pass before the cover is cleared: usage access, overlay permission,
        // the accessibility service and, on API 26 and up, fine location. On API 24, for example,
        // location is not checked, so the first three checks alone decide.
        if (SystemUtils.hasUsageStatsAccess(getActivity()) && SystemUtils.canDrawOverlays(getActivity()) && TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application) && (Build.VERSION.SDK_INT < 26 || SystemUtils.hasPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION"))) {
            // A LinearLayout's setForeground exists only from API 23, so on older versions the
            // container is never covered or cleared.
            if (Build.VERSION.SDK_INT >= 23) {
                this.container.setForeground(null);
                return;
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            this.container.setForeground(getResources().getDrawable(2131231573));
        }
    }
}
