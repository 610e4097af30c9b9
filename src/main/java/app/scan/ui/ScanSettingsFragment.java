/*
 * Settings screen for pattern updates and scans: it finds its views on the host activity, fills
 * them from ScanSettings and ScanDataStore, and attaches checkbox and click listeners.
 * refreshUpdateInfo shows the pattern version and last update time, and onResume switches between
 * the progress spinner and the idle buttons depending on whether a scan is in progress. A receiver
 * for the update-success action is registered in onStart and removed in onStop. When
 * NetworkJobManager reports EOS, the start button and four setting rows become unclickable and
 * covered with an overlay drawable.
 */
package app.scan.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.alert.ScanAlertHelper;
import app.guide.listener.DebouncedClickListener;
import app.log.Logger2;
import app.onboarding.OnFeatureClickListener;
import app.evrivo.core.PayloadHolder;
import app.scan3.ScanRecordManager;
import app.scan7.ScanDataStore;
import app.scan7.ScanSettings;
import app.util.AppUtils;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.ScreenStateReceiver;
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackerUtils;

import java.util.Date;

public class ScanSettingsFragment extends Fragment {
    public static final String TAG = Logger2.tagOf(ScanSettingsFragment.class);
    /**
     * Set in onActivityCreated; used to format the update date and to get the NetworkJobManager.
     */
    public Context appContext = null;
    /**
     * Every view field stays null until onActivityCreated finds it; refreshUpdateInfo checks its
     * two views before use, while the other methods assume the lookups were done.
     */
    public Button btnCancel = null;
    public Button startButton = null;
    public CheckBox privacyCheckBox = null;
    public RelativeLayout privacyLayout = null;
    public CheckBox realtimeCheckBox = null;
    public LinearLayout realtimeLayout = null;
    public CheckBox scanCheckBox = null;
    public RelativeLayout scanLayout = null;
    public RelativeLayout updateLayout = null;
    public TextView privacyStatus = null;
    public TextView realtimeStatus = null;
    public TextView scanStatus = null;
    public TextView updateHistoryTitle = null;
    public View uriPrivacy = null;
    public TextView scanSummary = null;
    public TextView updateTime = null;
    public LinearLayout idleLayout = null;
    public ProgressBar progressSpinner = null;
    /**
     * Static, so one flag is shared by every instance of this fragment; showUpdatingState sets it,
     * showIdleState and onDestroy clear it.
     */
    public static boolean updateInProgress = false;
    /**
     * The shared ScanRecordManager instance is captured when the fragment object is constructed.
     */
    public final ScanRecordManager settingsRepo = ScanRecordManager.tertiaryInstance;

    /**
     * Shows the start button and idle layout and hides the cancel button and spinner;
     * showUpdatingState does the exact inverse, and both set clickability to match visibility.
     */
    public final void showIdleState() {
        updateInProgress = false;
        btnCancel.setVisibility(View.GONE);
        btnCancel.setClickable(false);
        startButton.setVisibility(View.VISIBLE);
        startButton.setClickable(true);
        progressSpinner.setVisibility(View.GONE);
        idleLayout.setVisibility(View.VISIBLE);
    }

    public final void showUpdatingState() {
        updateInProgress = true;
        progressSpinner.setVisibility(View.VISIBLE);
        // Indeterminate, so the spinner animates without needing a progress value.
        progressSpinner.setIndeterminate(true);
        idleLayout.setVisibility(View.GONE);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setClickable(true);
        startButton.setVisibility(View.GONE);
        startButton.setClickable(false);
    }


    public final void refreshUpdateInfo() {
        // Returns early until onActivityCreated has found both text views.
        if (scanSummary == null || updateTime == null) {
            return;
        }
        String version = ScanDataStore.getPatternVersion().toString();
        int len = version.length();
        // The version follows the label and a single space, so it fills the last len characters of
        // msg.
        String msg = getResources().getString(2131887273) + " " + version;
        SpannableString spanText = new SpannableString(msg);
        int start = 0;
        int end = spanText.length();

        // Example: a label Pattern and version 1.2.3 give 13 characters; the first span covers 0
        // to 8, the label and space, and the second 8 to 12, stopping one character before the
        // end. Both spans use the normal style.
        spanText.setSpan(new StyleSpan(Typeface.NORMAL),
                start,
                end - len,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(Typeface.NORMAL),
                end - len,
                end - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        scanSummary.setText(spanText);

        MMKV store = ScanDataStore.dataStore;
        // The stored time defaults to 0; a null or 0 value means no update has been recorded, so
        // the not_update text is shown instead of a date.
        String date = store.decodeString("last_pattern_update_time", "0");
        String formattedDate;
        if ((date == null ? "0" : date).equalsIgnoreCase("0")) {
            formattedDate = getActivity().getString(com.pelsavio.tmmssuite.consumer.R.string.not_update);
        } else {
            // The key is read again and parsed as milliseconds since the epoch for java.util.Date;
            // a non-numeric stored value makes Long.parseLong throw NumberFormatException.
            String storedTime = store.decodeString("last_pattern_update_time", "0");
            formattedDate = Logger2.formatDate(appContext, new java.util.Date(Long.parseLong(storedTime != null ? storedTime : "0")));
        }
        String updateStr = getActivity().getString(com.pelsavio.tmmssuite.consumer.R.string.last_update) + " " + formattedDate;
        updateTime.setText(updateStr);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.debug(TAG, "onActivityCreated");
        // appContext must be set before refreshUpdateInfo formats the date and before
        // NetworkJobManager is fetched below.
        appContext = getActivity().getApplicationContext();

        // Views are looked up on the host activity rather than on this fragment's own view; by
        // onActivityCreated the inflated layout is attached, and every later step here uses these
        // lookups.
        startButton = (Button) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.btn_start);
        btnCancel = (Button) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.btn_cancel);
        // Cancel button and spinner start hidden; onResume later chooses between the idle and
        // updating state.
        btnCancel.setVisibility(View.GONE);
        scanSummary = (TextView) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.device_scan_summary_text);
        updateTime = (TextView) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.update_info);
        privacyCheckBox = (CheckBox) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.privacy_sync_photo);
        privacyLayout = (RelativeLayout) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.setting_list_item_1);
        privacyStatus = (TextView) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.privacy_sync_photo_status);
        updateLayout = (RelativeLayout) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.setting_list_item_4);
        updateHistoryTitle = (TextView) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.update_history_content);
        uriPrivacy = (View) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.upload_statement);
        progressSpinner = (ProgressBar) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.progressBar3);
        progressSpinner.setVisibility(View.GONE);
        idleLayout = (LinearLayout) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.scan_button_container);
        realtimeLayout = (LinearLayout) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.setting_list_item_2);
        realtimeCheckBox = (CheckBox) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.checkbox_realtime_protection);
        realtimeStatus = (TextView) getActivity().findViewById(R.id.scan_realtime_status);
        scanCheckBox = (CheckBox) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.scan_after_update);
        scanLayout = (RelativeLayout) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.setting_list_item_3);
        scanStatus = (TextView) getActivity().findViewById(com.pelsavio.tmmssuite.consumer.R.id.scan_status);

        refreshUpdateInfo();
        // getClass() throws a NullPointerException if the shared repository instance is null; the
        // settings themselves are read from ScanSettings.
        settingsRepo.getClass();
        // Auto update decides the visibility of the realtime row here and of the update row and
        // upload statement below; all three are hidden when it is off.
        if (ScanSettings.isAutoUpdate()) {
            realtimeLayout.setVisibility(View.VISIBLE);
        } else {
            realtimeLayout.setVisibility(View.GONE);
        }
        // Each setting row follows the same order: set the checkbox from the stored value, bind
        // the row to its checkbox through PayloadHolder, then attach a SettingsSwitchListener with
        // mode 0, 1 or 2. Because setChecked runs before the listener is attached, this initial
        // value does not reach the listener.
        privacyCheckBox.setChecked(ScanSettings.isAutoUpdate());
        new PayloadHolder(privacyLayout, privacyCheckBox).bindClickListener();
        privacyCheckBox.setOnCheckedChangeListener(new SettingsSwitchListener(this, 0));
        if (ScanSettings.isAutoUpdate()) {
            privacyStatus.setText(com.pelsavio.tmmssuite.consumer.R.string.turnon);
            updateLayout.setVisibility(View.VISIBLE);
            uriPrivacy.setVisibility(View.VISIBLE);
        } else {
            privacyStatus.setText(com.pelsavio.tmmssuite.consumer.R.string.turnoff);
            updateLayout.setVisibility(View.GONE);
            uriPrivacy.setVisibility(View.GONE);
        }
        updateLayout.setOnClickListener(new DebouncedClickListener(new SettingsClickListener2(this, 0)));
        // Only 1, 7 or 30 remaining days change the history title; any other value keeps the
        // layout's own text.
        int days = TrackerUtils.getRemainingDays();
        switch (days) {
            case 1:
                updateHistoryTitle.setText(getString(com.pelsavio.tmmssuite.consumer.R.string.scan_history_one_day));
                break;
            case 7:
                updateHistoryTitle.setText(getString(com.pelsavio.tmmssuite.consumer.R.string.scan_history_seven_days));
                break;
            case 30:
                updateHistoryTitle.setText(getString(com.pelsavio.tmmssuite.consumer.R.string.scan_history_one_month));
                break;
            default:
                break;
        }
        scanCheckBox.setChecked(ScanSettings.isAutoScanByValidUpdate());
        new PayloadHolder(scanLayout, scanCheckBox).bindClickListener();
        scanCheckBox.setOnCheckedChangeListener(new SettingsSwitchListener(this, 1));
        // The on-text is a raw resource id, while the off-text uses the turnoff string.
        scanStatus.setText(ScanSettings.isAutoScanByValidUpdate() ?
                2131886384 : com.pelsavio.tmmssuite.consumer.R.string.turnoff);
        realtimeCheckBox.setChecked(ScanSettings.isAutoUpdateNeedsWifi());
        new PayloadHolder(realtimeLayout, realtimeCheckBox).bindClickListener();
        realtimeCheckBox.setOnCheckedChangeListener(new SettingsSwitchListener(this, 2));
        realtimeStatus.setText(ScanSettings.isAutoUpdateNeedsWifi() ?
                2131887580 : com.pelsavio.tmmssuite.consumer.R.string.turnoff);

        // Listeners are attached before the EOS check and the auto-start click below, so
        // performClick finds the start listener already in place.
        btnCancel.setOnClickListener(new DebouncedClickListener(new OnFeatureClickListener(5)));
        startButton.setOnClickListener(new DebouncedClickListener(new SettingsClickListener2(this, 1)));
        // Both branches set the start button and the same four rows, so the result depends only on
        // the current EOS state; a non-null foreground draws row_disabled over a row and null
        // removes it.
        if (NetworkJobManager.getInstance(appContext).isEOS()) {
            startButton.setClickable(false);
            privacyCheckBox.setClickable(false);
            privacyLayout.setClickable(false);
            ((FrameLayout) getActivity().findViewById(R.id.upload_status_button)).setForeground(getResources().getDrawable(R.drawable.row_disabled));
            realtimeCheckBox.setClickable(false);
            realtimeLayout.setClickable(false);
            ((FrameLayout) getActivity().findViewById(R.id.battery_friendly_button)).setForeground(getResources().getDrawable(R.drawable.row_disabled));
            scanCheckBox.setClickable(false);
            scanLayout.setClickable(false);
            ((FrameLayout) getActivity().findViewById(R.id.scan_status_button)).setForeground(getResources().getDrawable(R.drawable.row_disabled));
            updateLayout.setClickable(false);
            ((FrameLayout) getActivity().findViewById(R.id.verify_date_image_layout)).setForeground(getResources().getDrawable(R.drawable.row_disabled));
        } else {
            startButton.setClickable(true);
            privacyCheckBox.setClickable(true);
            privacyLayout.setClickable(true);
            ((FrameLayout) getActivity().findViewById(R.id.upload_status_button)).setForeground(null);
            realtimeCheckBox.setClickable(true);
            realtimeLayout.setClickable(true);
            ((FrameLayout) getActivity().findViewById(R.id.battery_friendly_button)).setForeground(null);
            scanCheckBox.setClickable(true);
            scanLayout.setClickable(true);
            ((FrameLayout) getActivity().findViewById(R.id.scan_status_button)).setForeground(null);
            updateLayout.setClickable(true);
            ((FrameLayout) getActivity().findViewById(R.id.verify_date_image_layout)).setForeground(null);
        }
        // A pending auto start clicks the start button from code, running its listener as a tap
        // would.
        if (ThreatScannerMain.autoStartUpdate) {
            startButton.performClick();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives activity re-creation, so its fields persist while
        // onActivityCreated runs again for the new activity.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(com.pelsavio.tmmssuite.consumer.R.layout.scan_settings, container, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger2.debug(TAG, "onDestroy");
        // Clears the static flag so a later instance does not start with a stale in-progress
        // value.
        updateInProgress = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger2.debug(TAG, "onResume");
        // Runs on every return to the screen, so the version, date and spinner reflect changes
        // made while it was away.
        refreshUpdateInfo();
        if (ScanAlertHelper.isScanInProgress()) {
            Logger2.debug(TAG, "update update is ongoing, show progressbar!");
            showUpdatingState();
        } else {
            showIdleState();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.pelsavio.tmmssuite.update_suc");
        // Paired with the unregister in onStop, so the receiver hears the update-success action
        // only while the fragment is started.
        Logger2.registerReceiver(getActivity(), this.updateReceiver, intent);
    }

    @Override
    public final void onStop() {
        super.onStop();
        AppUtils.unregisterReceiver(getActivity(), this.updateReceiver);
    }

    /**
     * Created as part of the fragment object, so it already exists when onStart registers it;
     * ScreenStateReceiver gets this fragment and mode 3.
     */
    public final ScreenStateReceiver updateReceiver = new ScreenStateReceiver(this, 3);
}
