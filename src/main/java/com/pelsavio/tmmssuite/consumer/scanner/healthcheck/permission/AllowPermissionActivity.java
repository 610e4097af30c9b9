/*
 * Shows which special permissions are still missing and how far each of the ldp, system tuner,
 * parental control and security scan circles is from having all it needs. onCreate builds the row
 * list and the circle widgets once. onResume recounts what each feature is missing, turns each
 * count into degrees out of 360 for a CirclePermission, and refreshes the list so every row asks
 * again for its grant state. Tapping an ungranted row opens a tutorial or, for notification
 * access, the system listener settings. The next onResume redraws everything. The row keys and
 * per-feature totals set in initViews must agree with what updateProgress counts.
 */
package com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;
import com.pelsavio.tmmssuite.consumer.permission.PermissionGrantedHandler;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.license.LicenseChecker;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class AllowPermissionActivity extends TrackedActivity {
    private static final String TAG = LogTagUtil.getTag(AllowPermissionActivity.class);
    /**
     * Denominator that turns the ldp missing count into degrees: 3 from API 19 onward, otherwise
     * 2.
     */
    private static final int circleTotal = (Build.VERSION.SDK_INT >= 19) ? 3 : 2;
    /**
     * Denominator for the system tuner circle. initViews lowers it when usage access is not
     * required or telephony is absent, so it matches what updateProgress counts. Example: above
     * API 23 without telephony it ends at 4 - 2 - 1 = 1, leaving only usage access.
     */
    private int sysTunerTotal = (Build.VERSION.SDK_INT > 23) ? 4 : 2;
    /**
     * Denominator for the parental circle (accessibility, usage access, overlay); it drops to 2
     * when usage access is not required.
     */
    private int parentalTotal = 3;
    private TextView descText;
    private CirclePermission ldpCircle;
    private CirclePermission sysTunerCircle;
    private CirclePermission parentalCircle;
    private CirclePermission securityCircle;
    private ListView resultList;
    /**
     * Row keys in display order, filled once in initViews and read by position in both the adapter
     * and the click listener.
     */
    private List<String> permissionNames = new ArrayList();
    private PermissionAdapter adapter;

    /**
     * Renders each row and asks PermissionUtil for its grant state on every bind, so
     * notifyDataSetChanged in updateProgress is enough to refresh the check marks.
     */
    private class PermissionAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public PermissionAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return AllowPermissionActivity.this.permissionNames.size();
        }

        public Object getItem(int position) {
            // Returns the boxed position rather than the key; code here reads permissionNames
            // directly instead.
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            String name = (String) AllowPermissionActivity.this.permissionNames.get(position);
            // View-holder recycling: child views are inflated and cached only when no recycled
            // view is offered; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.device_scan_permission_list, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.iv_feature_icon);
                holder.desc = (TextView) view.findViewById(R.id.tv_permission_desc);
                holder.status = (ImageView) view.findViewById(R.id.iv_permission_status);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Each known key follows one pattern: an icon, a description string, and a check or
            // exclamation mark from a live permission query. A key that matches no branch leaves a
            // recycled row showing whatever it last displayed.
            if (!TextUtils.isEmpty(name) && name.equals("ACCESSIBILITY")) {
                holder.icon.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
                holder.desc.setText(R.string.health_check_activity_allow_permissions_text_allow_accessibility);
                if (PermissionUtil.isAccessibilityEnabled()) {
                    holder.status.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.ico_item_check));
                } else {
                    holder.status.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.ico_item_exclamation));
                }
            } else if (!TextUtils.isEmpty(name) && name.equals("USAGEACCESS")) {
                holder.icon.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
                holder.desc.setText(R.string.health_check_activity_allow_permissions_text_allow_usage_access);
                if (PermissionUtil.hasUsageAccess(AllowPermissionActivity.this)) {
                    holder.status.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.ico_item_check));
                } else {
                    holder.status.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.ico_item_exclamation));
                }
            } else if (!TextUtils.isEmpty(name) && name.equals("NOTIFICATIONACCESS")) {
                holder.icon.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
                holder.desc.setText(R.string.health_check_activity_allow_permissions_text_allow_notification_access);
                if (PermissionUtil.hasNotificationAccess(AllowPermissionActivity.this)) {
                    holder.status.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.ico_item_check));
                } else {
                    holder.status.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.ico_item_exclamation));
                }
            } else if (!TextUtils.isEmpty(name) && name.equals("ALERTWINDOW")) {
                holder.icon.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
                holder.desc.setText(R.string.health_check_activity_allow_permissions_text_allow_draw_over);
                if (PermissionUtil.canDrawOverlays(AllowPermissionActivity.this)) {
                    holder.status.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.ico_item_check));
                } else {
                    holder.status.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.ico_item_exclamation));
                }
            } else if (!TextUtils.isEmpty(name) && name.equals("PERMISSION")) {
                // The runtime permission row uses the ldp icon instead of the shared attention
                // icon.
                holder.icon.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.ico_feature_threat_ldp));
                holder.desc.setText(R.string.health_check_activity_allow_permissions_text_mobile_security_needs_permissions);
                if (PermissionUtil.hasRequiredPermissions(AllowPermissionActivity.this)) {
                    holder.status.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.ico_item_check));
                } else {
                    holder.status.setImageDrawable(AllowPermissionActivity.this.getResources().getDrawable(R.drawable.ico_item_exclamation));
                }
            }
            return view;
        }
    }

    class ViewHolder {
        TextView desc;
        ImageView icon;
        ImageView status;

        ViewHolder() {
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.device_scan_permission);
        getSupportActionBar().setTitle(R.string.permissions_dialog_title_grant);
        // initViews must run after setContentView, since it looks up views in that layout.
        initViews();
    }

    protected void onResume() {
        super.onResume();
        // Recomputed on every resume so that coming back from a tutorial or settings screen shows
        // any newly granted permission; onResume follows onCreate, so the adapter already exists
        // here.
        updateProgress();
    }

    private void initViews() {
        this.descText = (TextView) findViewById(R.id.tv_permission_desc);
        this.ldpCircle = (CirclePermission) findViewById(R.id.circleview_ldp_protection);
        this.sysTunerCircle = (CirclePermission) findViewById(R.id.circleview_sys_tuner);
        this.parentalCircle = (CirclePermission) findViewById(R.id.circleview_parental_control);
        this.securityCircle = (CirclePermission) findViewById(R.id.circleview_security_scan);
        // All icons start at half opacity; updateProgress raises a feature's icon to full opacity
        // once nothing it needs is missing.
        this.ldpCircle.setIcon(this, R.drawable.ico_feature_threat_ldp, 0.5f);
        this.sysTunerCircle.setIcon(this, R.drawable.ico_feature_sys_tuner, 0.5f);
        this.parentalCircle.setIcon(this, R.drawable.ico_feature_parental_control, 0.5f);
        this.securityCircle.setIcon(this, R.drawable.icon_feature_security_scan_control, 0.5f);
        this.resultList = (ListView) findViewById(R.id.listview_result_item);
        // Notification access is listed only from API 19, the same cut-off used for circleTotal.
        if (Build.VERSION.SDK_INT >= 19) {
            this.permissionNames.add("NOTIFICATIONACCESS");
        }
        this.permissionNames.add("ACCESSIBILITY");
        // When the device does not need usage access, its row is left out and the totals of the
        // circles that count it shrink by one; the system tuner counts it only above API 23.
        if (!ActivityHelper.isUsageAccessNotRequired((Context) this)) {
            this.permissionNames.add("USAGEACCESS");
        } else {
            if (Build.VERSION.SDK_INT > 23) {
                this.sysTunerTotal--;
            }
            this.parentalTotal--;
        }
        // Without telephony, updateProgress skips the accessibility and CALL_PHONE checks for the
        // system tuner, and the overlay check above API 23, so the total drops by the same amount.
        if (!ActivityHelper.isTelephonySupported()) {
            this.sysTunerTotal -= 2;
            if (Build.VERSION.SDK_INT > 23) {
                this.sysTunerTotal--;
            }
        }
        this.permissionNames.add("ALERTWINDOW");
        this.permissionNames.add("PERMISSION");
        // Visibility 8 is View.GONE and 0 is View.VISIBLE; the limited edition keeps only the
        // system tuner circle on screen, though all four counts are still computed.
        if (LicenseChecker.isLimitedEdition(this)) {
            this.ldpCircle.setVisibility(8);
            this.parentalCircle.setVisibility(8);
            this.securityCircle.setVisibility(8);
        } else {
            this.ldpCircle.setVisibility(0);
            this.parentalCircle.setVisibility(0);
            this.securityCircle.setVisibility(0);
        }
        this.adapter = new PermissionAdapter(this);
        this.resultList.setAdapter(this.adapter);
        // Taps act only on rows whose permission is still missing; a granted row does nothing.
        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AllowPermissionActivity activity = AllowPermissionActivity.this;
                String name = (String) AllowPermissionActivity.this.permissionNames.get(position);
                if (name.equals("ACCESSIBILITY") && !PermissionUtil.isAccessibilityEnabled()) {
                    PermissionTutorialActivity.showAccessibilityTutorial(activity);
                } else if (name.equals("USAGEACCESS") && !PermissionUtil.hasUsageAccess(activity)) {
                    PermissionTutorialActivity.showUsageAccessTutorial(activity);
                } else if (name.equals("ALERTWINDOW") && !PermissionUtil.canDrawOverlays(activity)) {
                    PermissionTutorialActivity.showOverlayTutorial(activity);
                } else if (name.equals("PERMISSION") && !PermissionUtil.hasRequiredPermissions(activity)) {
                    PermissionTutorialActivity.showPermissionTutorial(activity, 271);
                } else if (name.equals("NOTIFICATIONACCESS") && !PermissionUtil.hasNotificationAccess(activity)) {
                    // The pending flag is set before leaving for the system settings and cleared
                    // in onActivityResult under request code 100; the toast is raised after the
                    // settings screen starts, so its step hint shows over it.
                    AppSettings.setNotificationSettingsPending(true);
                    AllowPermissionActivity.this.openNotificationSettings(AllowPermissionActivity.this);
                    Toast.makeText(AllowPermissionActivity.this, AllowPermissionActivity.this.getResources().getString(R.string.app_man_access_usage_step_2), Toast.LENGTH_LONG).show();
                }
            }
        });
        setupDescription();
    }

    private void openNotificationSettings(Context context) {
        // Casts context back to this activity to start the listener settings with request code
        // 100; if the activity cannot be started, such as when no activity handles the action, the
        // failure is only logged.
        try {
            ((AllowPermissionActivity) context).startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 100);
        } catch (Exception e) {
            Logger.error("go to setting exception: android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            e.printStackTrace();
        }
    }

    private void setupDescription() {
        // Sets the plain description, then appends a space and the link text, which opens
        // AllowPermissionDetailActivity when tapped.
        String linkedString = getResources().getString(R.string.ldp_link);
        this.descText.setText(getResources().getString(R.string.health_check_activity_device_scanned_text_allow_permissions));
        SpannableString spannableContent = new SpannableString(linkedString);
        // The span covers the whole link string with flag 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        // updateDrawState colours and underlines it.
        spannableContent.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                Intent intent = new Intent(AllowPermissionActivity.this, AllowPermissionDetailActivity.class);
                AllowPermissionActivity.this.startActivity(intent);
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(AllowPermissionActivity.this.getResources().getColor(R.color.scan_percent_blue));
                ds.setUnderlineText(true);
            }
        }, 0, linkedString.length(), 33);
        this.descText.append(" ");
        this.descText.append(spannableContent);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        this.descText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Counts the missing permissions each feature depends on.
    private void updateProgress() {
        // ldp starts at 1 for usage access and is zeroed only when usage access is granted; its
        // other checks are overlay and the required runtime permissions.
        int ldpMissing = 1;
        int sysTunerMissing;
        int parentalMissing;
        // Accessibility always counts for parental control, and counts for the system tuner only
        // with telephony.
        if (!PermissionUtil.isAccessibilityEnabled()) {
            if (ActivityHelper.isTelephonySupported()) {
                parentalMissing = 1;
                sysTunerMissing = 1;
            } else {
                parentalMissing = 1;
                sysTunerMissing = 0;
            }
        } else {
            parentalMissing = 0;
            sysTunerMissing = 0;
        }
        int securityScanMissing;
        if (!PermissionUtil.hasNotificationAccess(this)) {
            securityScanMissing = 1;
        } else {
            securityScanMissing = 0;
        }
        // Example above API 23 with telephony and only usage access missing: system tuner 1 of 4,
        // parental 1 of 3, ldp 1 of 3.
        if (!PermissionUtil.hasUsageAccess(this)) {
            if (Build.VERSION.SDK_INT > 23) {
                sysTunerMissing++;
            }
            parentalMissing++;
        } else {
            ldpMissing = 0;
        }
        if (!PermissionUtil.canDrawOverlays(this)) {
            if (Build.VERSION.SDK_INT > 23 && ActivityHelper.isTelephonySupported()) {
                sysTunerMissing++;
            }
            parentalMissing++;
            ldpMissing++;
        }
        // CALL_PHONE is checked only where telephony exists, matching the reduced sysTunerTotal.
        if (ActivityHelper.isTelephonySupported() && !PermissionUtil.hasPermission((Context) this, "android.permission.CALL_PHONE")) {
            sysTunerMissing++;
        }
        if (!PermissionUtil.hasRequiredPermissions(this)) {
            ldpMissing++;
        }
        // A feature at zero gets a full-opacity icon; nothing here sets it back to half opacity
        // while the activity lives.
        if (ldpMissing == 0) {
            this.ldpCircle.setIcon(this, R.drawable.ico_feature_threat_ldp, 1.0f);
        }
        if (sysTunerMissing == 0) {
            this.sysTunerCircle.setIcon(this, R.drawable.ico_feature_sys_tuner, 1.0f);
        }
        if (parentalMissing == 0) {
            this.parentalCircle.setIcon(this, R.drawable.ico_feature_parental_control, 1.0f);
        }
        if (securityScanMissing == 0) {
            this.securityCircle.setIcon(this, R.drawable.icon_feature_security_scan_control, 1.0f);
        }
        // Fires on every resume while all four counts are zero, including for features whose
        // circles are hidden in the limited edition.
        if (ldpMissing <= 0 && sysTunerMissing <= 0 && parentalMissing <= 0 && securityScanMissing <= 0) {
            PermissionGrantedHandler.onAllPermissionsGranted(this);
        }
        // Each circle gets missing/total in degrees by integer division: ldp with 2 of 3 missing
        // gets 2 * 360 / 3 = 240. CirclePermission inverts this, so 0 degrees missing draws a full
        // arc.
        this.ldpCircle.setProgress(ldpMissing * 360 / circleTotal);
        // The zero guard covers API 23 and below without telephony, where sysTunerTotal becomes 2
        // - 2 = 0.
        this.sysTunerCircle.setProgress(this.sysTunerTotal > 0 ? sysTunerMissing * 360 / this.sysTunerTotal : 0);
        this.parentalCircle.setProgress(parentalMissing * 360 / this.parentalTotal);
        // Security scan has one check, notification access, so its value is 0 or 360.
        this.securityCircle.setProgress(securityScanMissing * 360 / 1);
        // Rebinds the rows so their marks follow the same permission queries.
        this.adapter.notifyDataSetChanged();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the notification listener settings clears the pending flag, whatever the
        // result code.
        if (100 == requestCode) {
            AppSettings.setNotificationSettingsPending(false);
        }
    }
}
