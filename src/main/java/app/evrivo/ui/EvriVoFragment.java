/*
 * Shows the pay guard settings card: a toggle for checking risks, rows that open the approved-app
 * and trusted Wi-Fi lists, and a shortcut row hidden in shortcut mode. onCreate reads the mode
 * from the arguments before onCreateView builds the views and wires the listeners. Each onResume
 * restores the toggle from preferences and registers the fragment as the one-shot observer for the
 * approved-app preload. It also disables the rows when any required permission is missing.
 */
package app.evrivo.ui;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.billing2.EvriVoDataLayer;
import app.billing2.PreloadCallback;
import app.billing2.PreloadTask;
import app.guide.listener.DebouncedClickListener;
import app.permission.util.SystemUtils;
import app.task.DispatchTask;
import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.tmmssuite.consumer.R;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import model.PathUtils;
import app.prefs.PrefsHolder;
import work.ActionConfig;

import java.util.ArrayList;

public class EvriVoFragment extends Fragment implements PreloadCallback {
    public CheckBox checkBox;
    public LinearLayout approvedListRow;
    public LinearLayout shortcutRow;
    public TextView trustedWifiCountText;
    public LinearLayout trustedWifiRow;
    public RelativeLayout toggleRow;
    public LinearLayout cardLayout;
    public TextView approvedCountText;
    public TextView statusText;

    public boolean isShortcut = false;
    public final Handler handler = new Handler();

    /**
     * Called when the preload finishes. The list is passed through the handler as DispatchTask 23,
     * and the observer slot is cleared, so later loads don't reach this fragment until onResume
     * registers it again.
     */
    @Override
    public final void onLoaded(ArrayList apps) {
        handler.post(new DispatchTask(this, apps, 23));
        EvriVoDataLayer.getInstance().approvedAppObserver = null;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity();

        PathUtils viewModel = new PathUtils();
        ActionConfig observer = new ActionConfig(this);
        viewModel.lifecycle.observe(this, observer);
    }

    /**
     * Arguments are optional; without them isShortcut stays false.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null){
            this.isShortcut = args.getBoolean("EXTRA_IS_SHORTCUT");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_guard, container, false);

        this.cardLayout = view.findViewById(R.id.card_layout);
        this.toggleRow = view.findViewById(R.id.toggle_row);
        this.statusText = view.findViewById(R.id.txt_status);
        this.checkBox = view.findViewById(R.id.check_box);
        this.approvedListRow = view.findViewById(R.id.approved_list_row);
        this.approvedCountText = view.findViewById(R.id.app_count);
        this.trustedWifiRow = view.findViewById(R.id.trusted_wifi_row);
        this.trustedWifiCountText = view.findViewById(R.id.wifi_count);
        this.shortcutRow = view.findViewById(R.id.shortcut_row);

        if (this.isShortcut) {
            this.shortcutRow.setVisibility(View.GONE);
        } else {
            this.shortcutRow.setVisibility(View.VISIBLE);
        }

        this.toggleRow.setOnClickListener(new DebouncedClickListener(new CheckRowClickListener(this)));
        // The checked-change listener is not debounced and fires for programmatic changes too,
        // including those made in onResume and by CheckRowClickListener.
        this.checkBox.setOnCheckedChangeListener(new RiskCheckChangeListener(this));
        this.approvedListRow.setOnClickListener(new DebouncedClickListener(new OpenApprovedListListener(this)));
        this.trustedWifiRow.setOnClickListener(new DebouncedClickListener(new OpenTrustedWifiListener(this)));
        this.shortcutRow.setOnClickListener(new DebouncedClickListener(new CreateShortcutListener(this)));

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops pending posts, including a queued onLoaded task, so none of them runs against the
        // views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public final void onResume() {
        super.onResume();

        // An absent preference counts as checked. When the box's state differs, setChecked
        // triggers RiskCheckChangeListener, which writes the same value back and sets the same
        // text.
        if (PrefsHolder.prefs.getBoolean("check_risks_without_evrivo", true)) {
            this.checkBox.setChecked(true);
            this.statusText.setText(getString(R.string.evrivo_setting_protect_app));
        } else {
            this.checkBox.setChecked(false);
            this.statusText.setText(getString(R.string.evrivo_setting_not_protect_app));
        }

        // Registration comes before submit, so the fragment is already the observer when the
        // preload task is handed over.
        EvriVoDataLayer instance = EvriVoDataLayer.getInstance();
        instance.approvedAppObserver = this;
        instance.submit(new PreloadTask(instance, 4));

        // Usage access, overlay permission and the accessibility service are needed on all
        // versions, but fine location only from Android O. Missing any one greys the card and
        // disables the toggle, check box, approved list and shortcut rows; the trusted Wi-Fi row
        // stays enabled in both branches.
        if (!SystemUtils.hasUsageStatsAccess(getActivity()) || !SystemUtils.canDrawOverlays(getActivity()) ||
                !TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        !SystemUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))) {

            // View.setForeground exists only from API 23, so older versions skip the overlay and
            // rely on the disabled rows alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.cardLayout.setForeground(getResources().getDrawable(R.drawable.no_pay_guard_card_foreground));
            }

            this.toggleRow.setEnabled(false);
            this.checkBox.setEnabled(false);
            this.approvedListRow.setEnabled(false);
            this.shortcutRow.setEnabled(false);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.cardLayout.setForeground(null);
            }

            this.toggleRow.setEnabled(true);
            this.checkBox.setEnabled(true);
            this.approvedListRow.setEnabled(true);
            this.shortcutRow.setEnabled(true);
        }
    }
}
