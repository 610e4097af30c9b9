/*
 * One ListView adapter is shared by four screens, and mode picks the owner's type and list. Mode 0
 * reads CheckableItem rows from a SingleChoiceDialog, 1 reads PermissionItem rows from
 * AllowPermissionsActivity, 2 reads Map rows from AppLockSettingActivity, and any other value
 * reads IndexHolder rows from PermissionsDialogActivity. getCount, getItem and getView all cast
 * owner the same way, so owner must be of the type its mode expects, or each call fails with a
 * ClassCastException. getView follows the view-holder pattern: a new row is inflated with its
 * child views cached as the row's tag, and a recycled row reuses that tag before texts, icons and
 * listeners are applied again.
 */
package app.dialog2;

import com.pelsavio.tmmspersonal.R;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.log.DeviceUtil2;
import app.guide.listener.DebouncedClickListener;
import app.lock.ui.IndexHolder;
import app.lock.ui.LevelItemViewHolder;
import app.lock.ui.PermissionItemClickListener;
import app.lock.ui.PermissionItemHolder;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.PermissionItem;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.PermissionViewHolder;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.AppLockSettingActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.PermissionsDialogActivity;

import java.util.ArrayList;
import java.util.Map;

public final class SettingsListAdapter extends BaseAdapter {

    /**
     * Selects the owner type and the row layout; it is fixed at construction, so one instance
     * serves exactly one screen.
     */
    public final int mode;
    /**
     * Supplies both the data list and the context used to inflate rows; this class only reads it.
     */
    public final Object owner;

    public SettingsListAdapter(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        // Only mode 0 tolerates a missing list, by reporting zero rows; the other owners must have
        // their list created before the adapter is asked for a count.
        switch (mode) {
            case 0:
                ArrayList arrayList = ((SingleChoiceDialog) this.owner).items;
                if (arrayList != null) {
                    return arrayList.size();
                }
                return 0;
            case 1:
                return ((AllowPermissionsActivity) this.owner).permissionItems.size();
            case 2:
                return ((AppLockSettingActivity) this.owner).items.size();
            default:
                return ((PermissionsDialogActivity) this.owner).permissions.size();
        }
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        switch (mode) {
            case 0:
                ArrayList arrayList = ((SingleChoiceDialog) this.owner).items;
                // Mode 0 returns null instead of throwing when the dialog has no list.
                if (arrayList != null) {
                    return arrayList.get(i);
                }
                return null;
            case 1:
                return ((AllowPermissionsActivity) this.owner).permissionItems.get(i);
            case 2:
                return ((AppLockSettingActivity) this.owner).items.get(i);
            default:
                return ((PermissionsDialogActivity) this.owner).permissions.get(i);
        }
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // Every mode returns the position itself, so ids are not stable: after an insert or a
        // removal, the same id can name a different item.
        switch (mode) {
            case 0:
                return i;
            case 1:
                return i;
            case 2:
                return i;
            default:
                return i;
        }
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Object obj = this.owner;
        switch (mode) {
            case 0:
                SingleChoiceDialog singleChoiceDialog = (SingleChoiceDialog) obj;
                CheckItemHolder checkItemHolder;
                // A new row is built only when ListView offers no recycled view.
                if (view == null) {
                    checkItemHolder = new CheckItemHolder();
                    view = LayoutInflater.from(singleChoiceDialog.context).inflate(R.layout.dialog_list_item, (ViewGroup) null);
                    checkItemHolder.titleView = (TextView) view.findViewById(R.id.title);
                    checkItemHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    checkItemHolder.radioButton = (RadioButton) view.findViewById(R.id.radiobutton);
                    // The values 0 and 8 are View.VISIBLE and View.GONE. The check box shows only
                    // when selectors are on and multiChoice is false, and the radio button only
                    // when both are true. Because this runs only at inflation, changing
                    // multiChoice or showSelectors later does not alter rows that already exist.
                    checkItemHolder.checkBox.setVisibility(!singleChoiceDialog.multiChoice && singleChoiceDialog.showSelectors ? 0 : 8);
                    checkItemHolder.radioButton.setVisibility(singleChoiceDialog.multiChoice && singleChoiceDialog.showSelectors ? 0 : 8);
                    view.setTag(checkItemHolder);
                } else {
                    checkItemHolder = (CheckItemHolder) view.getTag();
                }
                // items is non-null whenever this runs, since getCount reports zero rows without
                // it.
                CheckableItem checkableItem = (CheckableItem) singleChoiceDialog.items.get(i);
                // A checked entry is drawn in bold only in radio-button mode. StyleSpan(1) is
                // Typeface.BOLD spanning the whole text; for example, a five-character text gets
                // the span over 0 to 5.
                if (singleChoiceDialog.showSelectors && singleChoiceDialog.multiChoice && checkableItem.checked) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(checkableItem.text);
                    spannableStringBuilder.setSpan(new StyleSpan(1), 0, checkableItem.text.length(), 0);
                    checkItemHolder.titleView.setText(spannableStringBuilder);
                } else {
                    // Plain text here replaces any bold text a recycled row still carries.
                    checkItemHolder.titleView.setText(checkableItem.text);
                }
                // With selectors off, neither selector's state or listener is touched, so the row
                // reacts only through the dialog's onItemClick.
                if (singleChoiceDialog.showSelectors) {
                    if (singleChoiceDialog.multiChoice) {
                        // A new listener is built on each bind, so a recycled radio button acts on
                        // the entry and position it shows now, not on the ones it was first bound
                        // to.
                        ListItemClickListener listItemClickListener = new ListItemClickListener(this, checkableItem, i);
                        checkItemHolder.radioButton.setOnClickListener(null);
                        // The checked state is set on every bind because a recycled row still
                        // holds the previous entry's state.
                        checkItemHolder.radioButton.setChecked(checkableItem.checked);
                        checkItemHolder.radioButton.setOnClickListener(new DebouncedClickListener(listItemClickListener));
                    } else {
                        // The old change listener is removed first because setChecked fires
                        // OnCheckedChangeListener when the state changes; otherwise rebinding a
                        // recycled row would report a change the user never made.
                        checkItemHolder.checkBox.setOnCheckedChangeListener(null);
                        checkItemHolder.checkBox.setChecked(checkableItem.checked);
                        checkItemHolder.checkBox.setOnCheckedChangeListener(new ItemCheckedChangeListener(0));
                    }
                }
                return view;
            case 1:
                AllowPermissionsActivity allowPermissionsActivity = (AllowPermissionsActivity) obj;
                PermissionItem permissionItem = (PermissionItem) allowPermissionsActivity.permissionItems.get(i);
                // A holder is created only for a new row; a recycled row takes its holder from the
                // tag below.
                PermissionViewHolder permissionViewHolder = view == null ? new PermissionViewHolder() : null;
                if (view == null) {
                    view = LayoutInflater.from(allowPermissionsActivity).inflate(R.layout.allow_permission_item, (ViewGroup) null);
                    permissionViewHolder.imageView = (ImageView) view.findViewById(R.id.permission_icon);
                    permissionViewHolder.titleView = (TextView) view.findViewById(R.id.permission_title);
                    permissionViewHolder.summaryView = (TextView) view.findViewById(R.id.permission_summary);
                    view.setTag(permissionViewHolder);
                } else {
                    permissionViewHolder = (PermissionViewHolder) view.getTag();
                }
                // A status of 1 shows the check-on icon; any other value shows the check-off icon.
                if (permissionItem.status == 1) {
                    permissionViewHolder.imageView.setImageResource(R.drawable.ic_check_on);
                } else {
                    permissionViewHolder.imageView.setImageResource(R.drawable.ic_check_off);
                }
                // kind picks the summary text, and for several kinds the title also depends on
                // source, the screen that opened the list. A kind without a branch here, such as
                // 5, keeps whatever texts the row view already holds.
                int kind = permissionItem.kind;
                if (kind == 1) {
                    permissionViewHolder.summaryView.setText(R.string.wifi_checker_textview5);
                    // An empty source leaves the title unchanged, which for a recycled row means
                    // the previous row's title.
                    if (!TextUtils.isEmpty(allowPermissionsActivity.source)) {
                        if (allowPermissionsActivity.source.equals("from_parental_control_app_lock") || allowPermissionsActivity.source.equals("from_parental_control_web_filter") || allowPermissionsActivity.source.equals("from_check_permission_notification")) {
                            permissionViewHolder.titleView.setText(R.string.parental_control_scroll_item_permission_app_lock);
                        } else if (allowPermissionsActivity.source.equals("from_pre_install")) {
                            permissionViewHolder.titleView.setText(R.string.pay_safe_preinstall_protection_desc);
                        } else if (allowPermissionsActivity.source.equals("from_ldp") && !app.browserhistory.MpaNetworkUtils.isLdpReady()) {
                            permissionViewHolder.titleView.setText(R.string.ldp_permission_hint_msg);
                        } else if (allowPermissionsActivity.source.equals("from_system_tuner")) {
                            permissionViewHolder.titleView.setText(R.string.system_tuner_get_feature_info);
                        } else if (allowPermissionsActivity.source.equals("from_app_freeze")) {
                            permissionViewHolder.titleView.setText(R.string.wrs_auto_lock_permission_info);
                        } else if (allowPermissionsActivity.source.equals("from_pay_guard")) {
                            permissionViewHolder.titleView.setText(R.string.module_turn_on_pay_label);
                        } else if (allowPermissionsActivity.source.equals("from_ldp") || allowPermissionsActivity.source.equals("from_security_scan") || allowPermissionsActivity.source.equals("from_wifi_checker")) {
                            permissionViewHolder.titleView.setText(R.string.wifi_checker_permission_manager_module_name);
                        } else {
                            permissionViewHolder.titleView.setText(R.string.wifi_checker_permission_manager_module_name);
                        }
                    }
                } else if (kind == 2) {
                    permissionViewHolder.summaryView.setText(R.string.need_storage_permission_summary);
                    if (!TextUtils.isEmpty(allowPermissionsActivity.source)) {
                        String source = allowPermissionsActivity.source;
                        // A switch on a String needs a non-null value; the isEmpty test above
                        // provides one.
                        switch (source) {
                            case "from_ldp":
                                permissionViewHolder.titleView.setText(R.string.main_report_mi_module_name);
                                break;
                            case "from_parental_control_app_lock":
                            case "from_parental_control_web_filter":
                            case "from_check_permission_notification":
                                permissionViewHolder.titleView.setText(R.string.need_auto_start_permission_for_applock);
                                break;
                            case "from_system_tuner":
                                permissionViewHolder.titleView.setText(R.string.system_tuner_get_feature_info2);
                                break;
                            case "from_app_manager_freq":
                                permissionViewHolder.titleView.setText(R.string.app_manager_permission_need_usage_stats_msg);
                                break;
                            // Any source not listed gets the safeguard title.
                            default:
                                permissionViewHolder.titleView.setText(R.string.mypage_safeguard_title);
                                break;
                        }
                    }
                } else if (kind == 4) {
                    permissionViewHolder.summaryView.setText(R.string.usage_stats_permission_summary);
                    if (!TextUtils.isEmpty(allowPermissionsActivity.source)) {
                        String source = allowPermissionsActivity.source;
                        // This switch has no default, so a source not listed keeps the title the
                        // row already shows.
                        switch (source) {
                            case "from_parental_control_app_lock":
                            case "from_parental_control_web_filter":
                                permissionViewHolder.titleView.setText(R.string.parental_control_scroll_item_summary_usage_access_permission_applock);
                                break;
                            case "from_pre_install":
                            case "from_check_permission_notification":
                                permissionViewHolder.titleView.setText(R.string.pay_safe_preinstall_protection);
                                break;
                            case "from_fraud_buster":
                            case "from_content_shield":
                                permissionViewHolder.titleView.setText(R.string.parental_control_scroll_item_summary_usage_access_permission_applock_in_swift);
                                break;
                            case "from_system_tuner":
                                permissionViewHolder.titleView.setText(R.string.system_tuner_feature_usage_access_permission);
                                break;
                            case "from_app_freeze":
                                permissionViewHolder.titleView.setText(R.string.wrs_auto_lock_permission_title);
                                break;
                            case "from_pay_guard":
                                permissionViewHolder.titleView.setText(R.string.paygard_settings_title);
                                break;
                        }
                    }
                } else if (kind == 6) {
                    permissionViewHolder.summaryView.setText(R.string.usage_stats_permission_summary_pl);
                    // Only the system tuner and call block sources set a title for kind 6; any
                    // other source leaves the title as it is.
                    if (allowPermissionsActivity.source.equals("from_system_tuner")) {
                        permissionViewHolder.titleView.setText(R.string.system_tuner_feature_usagestats_permission);
                    } else if (allowPermissionsActivity.source.equals("from_call_block")) {
                        permissionViewHolder.titleView.setText(R.string.callback_find_similar_block_permission);
                    }
                } else if (kind == 9) {
                    // Kinds 9 and 10 show identical texts; kind 11 shares the summary but names
                    // the anti-fraud module.
                    permissionViewHolder.summaryView.setText(R.string.usage_stats_permission_summary_11);
                    permissionViewHolder.titleView.setText(R.string.module_name_app_lock);
                } else if (kind == 10) {
                    permissionViewHolder.summaryView.setText(R.string.usage_stats_permission_summary_11);
                    permissionViewHolder.titleView.setText(R.string.module_name_app_lock);
                } else if (kind == 11) {
                    permissionViewHolder.summaryView.setText(R.string.usage_stats_permission_summary_11);
                    permissionViewHolder.titleView.setText(R.string.module_name_anti_fraud);
                } else if (kind == 7 || kind == 16) {
                    // Kinds 7 and 16 share every text.
                    permissionViewHolder.summaryView.setText(R.string.read_write_permission_summary_applock);
                    if (!TextUtils.isEmpty(allowPermissionsActivity.source)) {
                        String source = allowPermissionsActivity.source;
                        char match = '\uffff';
                        switch (source.hashCode()) {
                            case -1875003783:
                                if (source.equals("from_memory_card")) {
                                    match = 1;
                                    break;
                                }
                                break;
                            case -1439705702:
                                if (source.equals("from_collect_log")) {
                                    match = 2;
                                    break;
                                }
                                break;
                            case 1020764887:
                                if (source.equals("from_app_manager_apk")) {
                                    match = 0;
                                    break;
                                }
                                break;
                        }
                        // "from_collect_log" sets match to 2, which has no case of its own, so it
                        // falls to default like any unmatched source. For example,
                        // "from_memory_card" gives 1 and the memory-card dialog title, while
                        // "from_collect_log" gives 2 and read_write_permission_summary.
                        switch (match) {
                            case 0:
                                permissionViewHolder.titleView.setText(R.string.app_manager_permission_manager_module_name);
                                break;
                            case 1:
                                permissionViewHolder.titleView.setText(R.string.device_info_memcard_permission_dialog_title);
                                break;
                            default:
                                permissionViewHolder.titleView.setText(R.string.read_write_permission_summary);
                                break;
                        }
                    }
                } else if (kind == 3) {
                    // Both texts depend on DeviceUtil2.isAndroid11OrLater(), and the
                    // below-Android-11 wording is used when it returns false.
                    permissionViewHolder.summaryView.setText(!DeviceUtil2.isAndroid11OrLater() ? R.string.permission_setting_text_draw_over_other_apps_below_android_11 : R.string.permission_setting_text_draw_over_other_apps);
                    permissionViewHolder.titleView.setText(!DeviceUtil2.isAndroid11OrLater() ? R.string.permission_setting_title_draw_over_other_apps_below_android_11 : R.string.permission_setting_title_draw_over_other_apps);
                } else if (kind == 12) {
                    permissionViewHolder.summaryView.setText(R.string.permission_setting_message_usage_permission_info);
                    permissionViewHolder.titleView.setText(R.string.permission_setting_title_usage_permission_info);
                } else if (kind == 15) {
                    permissionViewHolder.summaryView.setText(R.string.smscrub_need_default_notes_app_summary);
                    permissionViewHolder.titleView.setText(R.string.smscrub_need_default_notes_app_title);
                } else if (kind == 13) {
                    permissionViewHolder.summaryView.setText(R.string.read_write_permission_summary_ldp);
                    if (!TextUtils.isEmpty(allowPermissionsActivity.source)) {
                        // For kind 13, only these four scan-related sources and the remote-wipe
                        // source set a title.
                        if (allowPermissionsActivity.source.equals("from_scan_result") || allowPermissionsActivity.source.equals("from_scan_advice") || allowPermissionsActivity.source.equals("from_scan_detail") || allowPermissionsActivity.source.equals("from_apk_manager")) {
                            permissionViewHolder.titleView.setText(R.string.ldp_permission_manager_module_name);
                        } else if (allowPermissionsActivity.source.equals("from_remote_wipe")) {
                            permissionViewHolder.titleView.setText(R.string.emergency_wipe_permission_info_locktask_title);
                        }
                    }
                } else if (kind == 14) {
                    permissionViewHolder.summaryView.setText(R.string.lock_from_disappear_permission_manager);
                    permissionViewHolder.titleView.setText(R.string.lock_from_disappear_permission_hint_title);
                } else if (kind == 8) {
                    permissionViewHolder.summaryView.setText(R.string.module_description_text_anti_fraud);
                    permissionViewHolder.titleView.setText(R.string.module_title_anti_fraud);
                } else if (kind == 17) {
                    permissionViewHolder.summaryView.setText(R.string.ask_caller_manager_notification_text_permission);
                    permissionViewHolder.titleView.setText(R.string.ask_caller_manager_notification_dialog_title);
                } else if (kind == 18) {
                    permissionViewHolder.summaryView.setText(R.string.allow_permission_summary_call_phone);
                    permissionViewHolder.titleView.setText(R.string.allow_permission_title_call_phone);
                } else if (kind == 19) {
                    permissionViewHolder.summaryView.setText(R.string.callback_find_similar_block_summary_permission);
                    permissionViewHolder.titleView.setText(R.string.callback_find_similar_block_title_permission);
                } else if (kind == 20) {
                    permissionViewHolder.summaryView.setText(R.string.call_block_block_call_permission_summary);
                    permissionViewHolder.titleView.setText(R.string.call_block_block_call_permission_title);
                } else if (kind == 21) {
                    permissionViewHolder.summaryView.setText(R.string.message_filter_permission_summary_text);
                    permissionViewHolder.titleView.setText(R.string.messagefilter_permission);
                }
                return view;
            case 2:
                AppLockSettingActivity appLockSettingActivity = (AppLockSettingActivity) obj;
                // Each row is a Map whose "check" entry must hold a Boolean and whose
                // "password_type_text" entry must hold a String, or the casts below fail.
                Map map = (Map) appLockSettingActivity.items.get(i);
                LevelItemViewHolder levelItemViewHolder = view == null ? new LevelItemViewHolder() : null;
                if (view == null) {
                    view = appLockSettingActivity.getLayoutInflater().inflate(R.layout.simple_item_level, (ViewGroup) null);
                    levelItemViewHolder.icon = (ImageView) view.findViewById(R.id.item_icon);
                    levelItemViewHolder.label = (TextView) view.findViewById(R.id.item_label);
                    view.setTag(levelItemViewHolder);
                } else {
                    levelItemViewHolder = (LevelItemViewHolder) view.getTag();
                }
                // The values 0 and 4 are View.VISIBLE and View.INVISIBLE; an invisible icon keeps
                // its space, so the label does not shift between checked and unchecked rows.
                if (((Boolean) map.get("check")).booleanValue()) {
                    levelItemViewHolder.icon.setVisibility(0);
                } else {
                    levelItemViewHolder.icon.setVisibility(4);
                }
                levelItemViewHolder.label.setText((String) map.get("password_type_text"));
                return view;
            default:
                PermissionsDialogActivity permissionsDialogActivity = (PermissionsDialogActivity) obj;
                IndexHolder indexHolder = (IndexHolder) permissionsDialogActivity.permissions.get(i);
                PermissionItemHolder permissionItemHolder = view == null ? new PermissionItemHolder() : null;
                if (view == null) {
                    view = LayoutInflater.from(permissionsDialogActivity).inflate(R.layout.permission_item_level, (ViewGroup) null);
                    permissionItemHolder.icon = (ImageView) view.findViewById(R.id.permission_item_icon);
                    permissionItemHolder.label = (TextView) view.findViewById(R.id.permission_item_label);
                    permissionItemHolder.summary = (TextView) view.findViewById(R.id.item_summary);
                    view.setTag(permissionItemHolder);
                } else {
                    permissionItemHolder = (PermissionItemHolder) view.getTag();
                }
                // refCount 2 renders as granted (green), as PermissionsDialogActivity.onResume
                // stores it. Any other value, including 1 (not granted), renders red.
                if (indexHolder.refCount == 2) {
                    permissionItemHolder.icon.setImageResource(2131231638);
                    permissionItemHolder.summary.setText(R.string.permission_setting_summary_granted);
                    permissionItemHolder.summary.setTextColor(ContextCompat.getColor(permissionsDialogActivity, R.color.global_text_green));
                } else {
                    permissionItemHolder.icon.setImageResource(2131231595);
                    permissionItemHolder.summary.setText(R.string.permission_setting_summary_not_granted);
                    permissionItemHolder.summary.setTextColor(ContextCompat.getColor(permissionsDialogActivity, R.color.global_text_red));
                }
                // index picks the label; an index outside 1 to 6 keeps the label the row already
                // has.
                int permissionIndex = indexHolder.index;
                if (permissionIndex == 1) {
                    permissionItemHolder.label.setText(R.string.wifi_checker_textview5);
                } else if (permissionIndex == 2) {
                    permissionItemHolder.label.setText(R.string.need_storage_permission_summary);
                } else if (permissionIndex == 6) {
                    permissionItemHolder.label.setText(R.string.flaming_eye_permission);
                } else if (permissionIndex == 4) {
                    permissionItemHolder.label.setText(R.string.usage_stats_permission_summary);
                } else if (permissionIndex == 5) {
                    permissionItemHolder.label.setText(R.string.usage_stats_permission_summary_pl);
                } else if (permissionIndex == 3) {
                    permissionItemHolder.label.setText(R.string.permission_setting_text_draw_over_other_apps_below_android_11);
                }
                // The click listener is replaced on every bind, so a recycled row acts on the
                // IndexHolder it shows now.
                view.setOnClickListener(new DebouncedClickListener(new PermissionItemClickListener(this, indexHolder)));
                return view;
        }
    }

    @Override // android.widget.BaseAdapter, android.widget.ListAdapter
    public final boolean isEnabled(int i) {
        // Mode 0 reports every row enabled; the other modes keep BaseAdapter's answer.
        switch (mode) {
            case 0:
                return true;
            default:
                return super.isEnabled(i);
        }
    }
}
