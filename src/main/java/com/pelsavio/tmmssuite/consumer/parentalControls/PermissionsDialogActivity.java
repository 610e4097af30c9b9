/*
 * Shows a dialog-style screen that lists the permissions a calling feature needs, marks each row
 * as granted or not granted, and opens the matching tutorial when a not-granted row is tapped.
 * onCreate builds the list once from the "is_source" extra. Each onResume re-checks every row
 * through PermissionUtil, switches the title, shows the OK button only when nothing is missing,
 * and redraws the list. The adapter and refreshPermissionStates share the permissions list, so the
 * states written by the check are the ones getView renders. The AppSettings tutorial-launched flag
 * is raised before the overlay or usage-access tutorial opens and is lowered on every resume.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.HintLockSettingActivity;

public class PermissionsDialogActivity extends TrackedActivity {
    private TextView titleView = null;
    private TextView descriptionView = null;
    private View descriptionLine = null;
    private ListView permissionList = null;
    private View buttonLine = null;
    private TextView okButton = null;

    private PermissionAdapter adapter = null;
    /**
     * Built once in setupList and read by the adapter, refreshPermissionStates and onResume. It
     * stays empty when the source extra matches none of the known values, which gives an empty
     * list and, in onResume, the all-granted layout.
     */
    private List<PermissionItem> permissions = null;

    /**
     * Looks up every view that onResume toggles and wires OK to finish. It must run after
     * setContentView, or the lookups return null.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        descriptionLine = (View) findViewById(R.id.view_line_description);
        permissionList = (ListView) findViewById(R.id.lv_permissions);
        buttonLine = (View) findViewById(R.id.view_line_Button);
        okButton = (TextView) findViewById(R.id.tv_OK);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is added, so this comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissions_dialog);

        initViews();

        // setupList needs permissionList from initViews, so the order matters. Every row starts as
        // NONE until onResume runs the real checks.
        setupList();
    }

    /**
     * Kinds of access a row can stand for. Each one maps to one PermissionUtil check, one
     * description string and one tutorial.
     */
    private enum PermissionType {
        ALTER_WINDOW,
        USAGE_ACCESS,
        APP_PERMISSIONS,
        ACCESSIBILITY,
        PHONE,
    }

    /**
     * NONE is used whenever the most recent check failed, not only before the first check.
     */
    private enum PermissionState {
        NONE, GRANTED
    }

    /**
     * Mutable row model whose state is overwritten in place by refreshPermissionStates.
     */
    private class PermissionItem {
        PermissionType type;
        PermissionState state;

        public PermissionItem(PermissionType type_, PermissionState state_) {
            type = type_;
            state = state_;
        }
    }

    private void setupList() {
        permissions = new ArrayList<PermissionItem>();

        // The source extra decides which rows appear and in what order. For example, "from_ldp"
        // gives three rows: overlay, app permissions, then usage access.
        String is_source = getIntent().getStringExtra("is_source");

        if (is_source.equals("from_app_lock")) {
            permissions.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
            permissions.add(new PermissionItem(PermissionType.USAGE_ACCESS, PermissionState.NONE));
        } else if (is_source.equals("from_pre_install")) {
            permissions.add(new PermissionItem(PermissionType.ACCESSIBILITY, PermissionState.NONE));
            permissions.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
        } else if (is_source.equals("from_ldp")) {
            permissions.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
            permissions.add(new PermissionItem(PermissionType.APP_PERMISSIONS, PermissionState.NONE));
            permissions.add(new PermissionItem(PermissionType.USAGE_ACCESS, PermissionState.NONE));
        } else if (is_source.equals("from_system_tuner")) {
            permissions.add(new PermissionItem(PermissionType.ACCESSIBILITY, PermissionState.NONE));
            // On API levels above 23 the system tuner also lists usage access and overlay between
            // accessibility and phone. On 23 and below it lists only accessibility and phone.
            if (Build.VERSION.SDK_INT > 23) {
                permissions.add(new PermissionItem(PermissionType.USAGE_ACCESS, PermissionState.NONE));
                permissions.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
            }
            permissions.add(new PermissionItem(PermissionType.PHONE, PermissionState.NONE));
        }

        adapter = new PermissionAdapter();
        permissionList.setAdapter(adapter);

        // Row taps are handled by the click listener that each row view gets in getView.
        permissionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        permissionList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Adapter over the shared permissions list, using the position as the item id.
     */
    private class PermissionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return permissions.size();
        }

        @Override
        public Object getItem(int position) {
            return permissions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final PermissionItem item = (PermissionItem) permissions.get(position);
            PermissionViewHolder viewHolder = null;
            View viewItem = null;

            // Reuses a recycled row when the ListView offers one. The holder stored as the row's
            // tag avoids repeating findViewById on every bind.
            if (convertView == null) {
                viewHolder = new PermissionViewHolder();
                viewItem = LayoutInflater.from(PermissionsDialogActivity.this).inflate(
                        R.layout.permissions_dialog_list_item, null);
                viewHolder.icon = (ImageView) viewItem.findViewById(R.id.img_icon);
                viewHolder.descriptionView = (TextView) viewItem.findViewById(R.id.tv_description);
                viewHolder.stateView = (TextView) viewItem.findViewById(R.id.tv_state);
                viewItem.setTag(viewHolder);
            } else {
                viewItem = convertView;
                viewHolder = (PermissionViewHolder) viewItem.getTag();
            }

            // Both branches set the icon, the text and the colour, so a recycled row never keeps
            // the look of a row it showed before.
            if (item.state == PermissionState.NONE) {
                viewHolder.icon.setImageResource(R.drawable.img_not_granted);
                viewHolder.stateView.setText(R.string.permission_state_not_granted);
                viewHolder.stateView.setTextColor(ContextCompat.getColor(PermissionsDialogActivity.this, R.color.red));
            } else {
                viewHolder.icon.setImageResource(R.drawable.img_granted);
                viewHolder.stateView.setText(R.string.permission_state_granted);
                viewHolder.stateView.setTextColor(ContextCompat.getColor(PermissionsDialogActivity.this, R.color.green));
            }

            if (item.type == PermissionType.ALTER_WINDOW) {
                viewHolder.descriptionView.setText(R.string.permission_description_all_window);
            } else if (item.type == PermissionType.USAGE_ACCESS) {
                viewHolder.descriptionView.setText(R.string.permission_description_usage_access);
            } else if (item.type == PermissionType.ACCESSIBILITY) {
                viewHolder.descriptionView.setText(R.string.key_the_accessibility);
            } else if (item.type == PermissionType.PHONE) {
                viewHolder.descriptionView.setText(R.string.key_the_phone);
            } else if (item.type == PermissionType.APP_PERMISSIONS) {
                viewHolder.descriptionView.setText(R.string.key_the_app_permissions);
            }

            // A new listener is set on each bind so that it captures this row's item. Taps on rows
            // already granted do nothing.
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.state == PermissionState.NONE) {
                        if (item.type == PermissionType.ALTER_WINDOW) {
                            // The tutorial-launched flag is raised only for overlay and usage
                            // access, and onResume lowers it again once the user returns.
                            AppSettings.setPermissionTutorialLaunched(true);
                            PermissionTutorialActivity.showOverlayTutorial(PermissionsDialogActivity.this);
                        } else if (item.type == PermissionType.USAGE_ACCESS) {
                            AppSettings.setPermissionTutorialLaunched(true);
                            PermissionTutorialActivity.showUsageAccessTutorial(PermissionsDialogActivity.this);
                        } else if (item.type == PermissionType.ACCESSIBILITY) {
                            PermissionTutorialActivity.showAccessibilityTutorial(PermissionsDialogActivity.this);
                        } else if (item.type == PermissionType.PHONE) {
                            // Phone and app permissions share one tutorial entry point and differ
                            // only in the number passed.
                            PermissionTutorialActivity.showPermissionTutorial(PermissionsDialogActivity.this, 1);
                        } else if (item.type == PermissionType.APP_PERMISSIONS) {
                            PermissionTutorialActivity.showPermissionTutorial(PermissionsDialogActivity.this, 15);
                        }
                    }
                }
            });

            return viewItem;
        }
    }

    /**
     * Child views of a row, cached as the row's tag so rebinding skips the lookups.
     */
    private class PermissionViewHolder {
        ImageView icon;
        TextView descriptionView;
        TextView stateView;
    }

    private void refreshPermissionStates() {
        // Declared outside the loop, but every enum constant has a case, so each row gets a fresh
        // value before it is written back.
        PermissionState permissionState = PermissionState.NONE;
        for (int i = 0; i < permissions.size(); i++) {
            switch (permissions.get(i).type) {
            case ALTER_WINDOW:
                permissionState = PermissionUtil.hasAlertWindowPermission(PermissionsDialogActivity.this) ? PermissionState.GRANTED : PermissionState.NONE;
                break;
            case USAGE_ACCESS:
                permissionState = PermissionUtil.hasUsageAccess(PermissionsDialogActivity.this) ? PermissionState.GRANTED : PermissionState.NONE;
                break;
            case ACCESSIBILITY:
                // Unlike the other checks, accessibility is queried without passing a context.
                permissionState = PermissionUtil.isAccessibilityEnabled() ? PermissionState.GRANTED : PermissionState.NONE;
                break;
            case PHONE:
                // The phone row checks only the CALL_PHONE permission.
                permissionState = PermissionUtil.hasPermission(PermissionsDialogActivity.this, Manifest.permission.CALL_PHONE) ? PermissionState.GRANTED : PermissionState.NONE;
                break;
            case APP_PERMISSIONS:
                permissionState = PermissionUtil.hasAppPermissions(PermissionsDialogActivity.this) ? PermissionState.GRANTED : PermissionState.NONE;
                break;
            }
            permissions.get(i).state = permissionState;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // States are re-read on every resume, so permissions granted in system settings or through
        // a tutorial show as soon as the user comes back.
        refreshPermissionStates();

        boolean allPermissionGranted = true;

        // Stops at the first NONE row. An empty list leaves the flag true.
        for (int i = 0; i < permissions.size(); i++) {
            if (permissions.get(i).state == PermissionState.NONE) {
                allPermissionGranted = false;
                break;
            }
        }

        // When everything is granted, the explanation and its divider are hidden and the OK
        // button, which only finishes the activity, appears. Otherwise the button and its divider
        // stay hidden.
        if (allPermissionGranted) {
            titleView.setText(R.string.permissions_dialog_title_done);
            descriptionView.setVisibility(View.GONE);
            descriptionLine.setVisibility(View.GONE);
            permissionList.setVisibility(View.VISIBLE);
            buttonLine.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(R.string.health_check_activity_allow_permissions_title);
            descriptionView.setVisibility(View.VISIBLE);
            descriptionLine.setVisibility(View.VISIBLE);
            permissionList.setVisibility(View.VISIBLE);
            buttonLine.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }

        // Redraws the rows so the refreshed states and colours show.
        adapter.notifyDataSetChanged();

        AppSettings.setPermissionTutorialLaunched(false);
    }

    /**
     * Message 100 opens HintLockSettingActivity with hint_extra_type 2 in a new task, clearing any
     * activities above an existing instance. Other message codes fall through. The handler is
     * bound to the looper of the thread that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 100: {
                Intent i = new Intent(PermissionsDialogActivity.this, HintLockSettingActivity.class);
                i.putExtra("hint_extra_type", 2);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            }
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
}
