/*
 * Binds list rows for many screens through one adapter class. Each constructor fixes a viewType
 * and an owner screen. bindItem switches on viewType, casts the row object and the owner to the
 * types that branch expects, and fills the row through the AdapterViewHolder setters. Branches 0
 * to 10 each serve one screen, and any other value, such as the 11 set by the call-block
 * constructor, falls to the call-history branch. Several branches read or write shared state while
 * binding: CategorySelection and its MMKV store, VpnUtil's VPN state, PrefsHolder preferences, and
 * fields on the owning fragment or activity.
 */
package app.resources2;

import app.teltebex.ui.AppItem;
import app.teltebex.ui.AppListFragment;
import app.teltebex.ui.ChromeDemoClickListener;
import app.teltebex.ui.DismissTipClickListener;
import app.teltebex.ui.ItemClickListener;
import app.teltebex.ui.ListItem;
import app.teltebex.ui.ListItemClickListener;
import app.teltebex.ui.ModeChooserClickListener;
import app.teltebex.ui.ShieldListFragment;
import app.teltebex.ui.ToggleCheckListener;
import app.teltebex.ui.ToggleClickListener;
import app.billing2.MultiPurposeHelper;
import app.callbacks2.VpnUtil;
import app.connectivity.WifiCloserSettings;
import app.dialog2.AdapterViewHolder;
import app.dialog2.BaseRecyclerAdapter;
import app.guide.listener.DebouncedClickListener;
import app.lock.ui.WebsiteFilterFragment;
import app.log.Logger2;
import app.login.MultiPurposeHandler;
import app.report.list2.ActionClickListener;
import app.util.AppUtils;
import app.dispatch2.TypeIdLists;
import actions.MultiPurposeAction;
import debug.DebugLog;
import wtpmodel.BlockListItem;
import wtpmodel.HistoryItem;
import category.CategorySelection;
import app.prefs.PrefsHolder;
import app.callhistory.CallHistoryEntry;
import wtpentity.CacheEntry;
import scanentry.AppResult;
import scanentry.ScanHistoryItem;
import scanentry.UpdateLogItem;

import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.room.w_2;

import com.tencent.mmkv.MMKV;
import com.pelsavio.callblock.ui.CallblockHistoryActivity;
import com.pelsavio.mpa.ShieldStateObserver;
import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable;
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction;
import com.pelsavio.tmmssuite.consumer.main.ui.OptionClickListener;
import com.pelsavio.tmmssuite.consumer.main.ui.SendLogsActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.WebsiteFilterCategoryActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanHistoryActivity;
import com.pelsavio.tmmssuite.consumer.scanner.threat.TrustAppListActivity;
import com.pelsavio.tmmssuite.consumer.scanner.threat.UpdateLog;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpBWListActivity;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpHistoryActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpTrustedWifiActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.uicomponent.BaseListActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class WtpListAdapter extends BaseRecyclerAdapter {
    /**
     * Selects the bindItem branch: fixed at 2, 3, 5, 6, 7 or 11 by the dedicated constructors, or
     * taken from the caller by the first constructor.
     */
    public final int viewType;
    /**
     * Screen that each branch casts to its own concrete type and reads state from; pairing a
     * viewType with an owner of another type makes bindItem throw ClassCastException at that cast.
     */
    public final Object owner;

    /**
     * General constructor: the first activity becomes the owner, the second goes to
     * BaseRecyclerAdapter with a fixed layout, and no list is passed, unlike the other
     * constructors.
     */
    public WtpListAdapter(BaseListActivity baseListActivity, BaseListActivity baseListActivity2, int i) {
        super(baseListActivity2, 2131558538);
        this.viewType = i;
        this.owner = baseListActivity;
    }

    /**
     * obj is the row's data item and list holds the payloads, which only the viewType 2 branch
     * reads, to tell a full bind from a partial one.
     */
    @Override
    public final void bindItem(AdapterViewHolder adapterViewHolder, Object obj, List list) {
        switch (this.viewType) {
            case 0:
                // Branches 0, 4, 8, 9 and 10 share one shape: the owner's bindRow runs first, then
                // the first and second text slots are filled and the third slot is hidden.
                BlockListItem blockListItem = (BlockListItem) obj;
                WtpBWListActivity wtpBWListActivity = (WtpBWListActivity) this.owner;
                wtpBWListActivity.bindRow(adapterViewHolder, blockListItem);
                adapterViewHolder.setText(2131361956, blockListItem.name);
                adapterViewHolder.setText(2131361958, blockListItem.url);
                adapterViewHolder.setVisibility(2131361957, 8);
                return;
            case 1:
                // History rows differ from the shared shape: the date goes in the third slot, and
                // the first slot shows a status or duration instead of a name.
                HistoryItem historyItem = (HistoryItem) obj;
                int historyDefault = WtpHistoryActivity.defaultValue;
                WtpHistoryActivity wtpHistoryActivity = (WtpHistoryActivity) this.owner;
                wtpHistoryActivity.bindRow(adapterViewHolder, historyItem);
                adapterViewHolder.setText(2131361957, Logger2.formatDate(wtpHistoryActivity, new Date(historyItem.timestamp)));
                adapterViewHolder.setText(2131361958, historyItem.detail);
                int historyStatus = historyItem.status;
                // Status 2 or 3 shows a fixed text resource and skips the duration. Otherwise a
                // positive duration is formatted by AppUtils, and zero or a negative value takes
                // the fallback string; duration 0, for example, shows the fallback.
                if (historyStatus == 2 || historyStatus == 3) {
                    adapterViewHolder.setTextRes(2131361956, 2131887577);
                    return;
                }
                int duration = historyItem.duration;
                if (duration <= 0) {
                    adapterViewHolder.setText(2131361956, wtpHistoryActivity.getString(2131886392));
                    return;
                } else {
                    adapterViewHolder.setText(2131361956, AppUtils.formatDuration(duration, wtpHistoryActivity));
                    return;
                }
            case 2:
                ListItem listItem = (ListItem) obj;
                // A null or empty payload list means a full bind. A non-empty one means a partial
                // refresh, which only redraws the app checkbox drawable at the end of this branch.
                if (list == null || list.isEmpty()) {
                    AppListFragment appListFragment = (AppListFragment) this.owner;
                    String logMessage = "convertHolder:" + listItem.level;
                    Logger2.log("AppFragment", logMessage);
                    // The item's kind is tested in the order enabled, level >= 0, appItem set,
                    // info set. The visibility calls show each matching container with 0 and hide
                    // it with 8, and the code below binds only the first kind that matches.
                    adapterViewHolder.setVisibility(2131362391, listItem.enabled ? 0 : 8);
                    adapterViewHolder.setVisibility(2131363106, listItem.level >= 0 ? 0 : 8);
                    adapterViewHolder.setVisibility(2131363076, listItem.appItem != null ? 0 : 8);
                    adapterViewHolder.setVisibility(2131363101, listItem.info != null ? 0 : 8);
                    WifiCloserSettings wifiCloserSettings = listItem.info;
                    adapterViewHolder.setVisibility(2131362262, (wifiCloserSettings == null || wifiCloserSettings.closerMode != 1) ? 0 : 8);
                    if (listItem.enabled) {
                        // Each full bind of an enabled row raises the fragment's vpnItemPosition
                        // by one before wiring its two click targets.
                        appListFragment.vpnItemPosition++;
                        adapterViewHolder.setOnClick(2131362391, new DebouncedClickListener(new ChromeDemoClickListener(appListFragment)));
                        adapterViewHolder.setOnClick(2131363842, new DebouncedClickListener(new DismissTipClickListener(appListFragment, adapterViewHolder)));
                        return;
                    }
                    if (listItem.level >= 0) {
                        adapterViewHolder.setEnabled(2131363106, CategorySelection.isWebGuardOn());
                        adapterViewHolder.setOnClick(2131363106, new DebouncedClickListener(new ModeChooserClickListener(appListFragment, adapterViewHolder)));
                        // The level is read again from CategorySelection and written back into the
                        // item, so the row shows the stored level, not the one the item was built
                        // with.
                        int level = CategorySelection.getLevel();
                        listItem.level = level;
                        Logger2.log("AppFragment", "setLevel: " + level);
                        // Levels 0, 1 and 2 each join two strings with " - ". Any other level
                        // gives an empty string, and the row text is left untouched. For a text
                        // "Name - Description", the spans below cover only "Name", from index 0 up
                        // to the separator.
                        String modeText = level != 0 ? level != 1 ? level != 2 ? "" : appListFragment.getString(2131887289) + " - " + appListFragment.getString(2131888835) : appListFragment.getString(2131887288) + " - " + appListFragment.getString(2131888837) : appListFragment.getString(2131887287) + " - " + appListFragment.getString(2131888836);
                        if (TextUtils.isEmpty(modeText)) {
                            return;
                        }
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(modeText);
                        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE and StyleSpan(1) is
                        // Typeface.BOLD, so the part before " - " is colored and bold.
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(appListFragment.getResources().getColor(2131099707)), 0, modeText.indexOf(" - "), 33);
                        spannableStringBuilder.setSpan(new StyleSpan(1), 0, modeText.indexOf(" - "), 0);
                        adapterViewHolder.setText(2131364082, spannableStringBuilder);
                        return;
                    }
                    if (listItem.appItem != null) {
                        // The row height is measured with unspecified size specs only while
                        // scrollMode is below 10. A positive height is stored in scrollMode, so
                        // once a row measures, say, 144 pixels, later binds skip the measuring.
                        if (appListFragment.scrollMode < 10) {
                            adapterViewHolder.rootView.measure(0, 0);
                            int measuredHeight = adapterViewHolder.rootView.getMeasuredHeight();
                            if (measuredHeight > 0) {
                                appListFragment.scrollMode = measuredHeight;
                            }
                            Logger2.log("AppFragment", "itemHeight: " + measuredHeight);
                        }
                        adapterViewHolder.setEnabled(2131363076, CategorySelection.isWebGuardOn() && listItem.appItem.installed);
                        adapterViewHolder.setOnClick(2131363076, new DebouncedClickListener(new ToggleClickListener(listItem, adapterViewHolder)));
                        adapterViewHolder.setImageRes(2131362523, listItem.appItem.icon);
                        adapterViewHolder.setText(2131363918, listItem.appItem.appName);
                        // The not-installed label shows only for apps that are not installed. The
                        // checkbox drawable just below marks a VPN-routed app while the VPN is not
                        // connected; every other case gets the other drawable.
                        adapterViewHolder.setVisibility(2131363978, listItem.appItem.installed ? 8 : 0);
                        adapterViewHolder.setTextRes(2131363978, 2131887206);
                        ((CheckBox) adapterViewHolder.getView(2131362162)).setButtonDrawable(listItem.appItem.vpnEnabled && !VpnUtil.isVpnConnected() ? 2131231123 : 2131231122);
                        // Like the row toggle, the checkbox is enabled only while web guard is on
                        // and the app is installed.
                        adapterViewHolder.setEnabled(2131362162, CategorySelection.isWebGuardOn() && listItem.appItem.installed);
                        // The check listener is cleared first, so the setChecked calls below run
                        // with no listener attached; a new listener is attached at the end of this
                        // branch.
                        adapterViewHolder.setCheckListener(null);
                        AppItem appItem = listItem.appItem;
                        // VPN-routed apps read their checked state from the VPN selection, and
                        // other apps from the plain app selection.
                        boolean checked = appItem.vpnEnabled ? CategorySelection.isAppSelectedVpn(appItem.packageName) : CategorySelection.isAppSelected(appItem.packageName);
                        ((Checkable) adapterViewHolder.getView(2131362162)).setChecked(checked);
                        // The first time a non-VPN app is seen checked, the add is tracked once
                        // and an "autoAdd_<package>" key is written to the MMKV store. Later binds
                        // of the same package skip tracking while that key exists.
                        if (checked && !listItem.appItem.vpnEnabled) {
                            String packageName = listItem.appItem.packageName;
                            MMKV mmkv = CategorySelection.store;
                            if (!mmkv.containsKey("autoAdd_" + packageName)) {
                                FireBaseTracker.getInstance(appListFragment.context).trackSafeSurfingAppAdd(listItem.appItem.vpnEnabled, listItem.appItem.appName, listItem.appItem.packageName, true);
                                mmkv.encode("autoAdd_" + listItem.appItem.packageName, true);
                            }
                        }
                        int sdkInt = Build.VERSION.SDK_INT;
                        // Outside API levels 21 and 22, this one hard-coded package is forced
                        // checked whenever it is in the plain app selection. This changes the
                        // result when the app is VPN-routed and its check came from the VPN
                        // selection above.
                        if (sdkInt != 21 && sdkInt != 22 && !TextUtils.isEmpty(listItem.appItem.packageName) && listItem.appItem.packageName.equals("com.android.chrome") && CategorySelection.isAppSelected("com.android.chrome")) {
                            ((Checkable) adapterViewHolder.getView(2131362162)).setChecked(true);
                        }
                        adapterViewHolder.setCheckListener(new ToggleCheckListener(appListFragment, adapterViewHolder, 0));
                        return;
                    }
                    WifiCloserSettings wifiCloserSettings2 = listItem.info;
                    // Info rows: a null info binds nothing more. closerMode 1 disables the row,
                    // hides the switcher, and makes the other view invisible (4) so it keeps its
                    // space. Any other mode gets an enabled, clickable row.
                    if (wifiCloserSettings2 == null || wifiCloserSettings2.closerMode == 1) {
                        WifiCloserSettings wifiCloserSettings3 = listItem.info;
                        if (wifiCloserSettings3 == null || wifiCloserSettings3.closerMode != 1) {
                            return;
                        }
                        adapterViewHolder.setEnabled(2131363101, false);
                        adapterViewHolder.setVisibility(2131363739, 8);
                        adapterViewHolder.setVisibility(2131363103, 4);
                        return;
                    }
                    adapterViewHolder.setEnabled(2131363101, CategorySelection.isWebGuardOn());
                    adapterViewHolder.setOnClick(2131363101, new DebouncedClickListener(new ItemClickListener(appListFragment, listItem)));
                    adapterViewHolder.setVisibility(2131363103, 0);
                    // Only mode 3 shows the switcher and uses the alternate text; other modes use
                    // the default text and keep the switcher gone.
                    adapterViewHolder.setTextRes(2131364138, listItem.info.closerMode == 3 ? 2131888720 : 2131886098);
                    adapterViewHolder.setVisibility(2131363739, listItem.info.closerMode == 3 ? 0 : 8);
                    if (listItem.info.closerMode == 3) {
                        // The layout position of the mode 3 row is stored on the fragment,
                        // overwriting whatever enabled-row binds added to vpnItemPosition.
                        appListFragment.vpnItemPosition = adapterViewHolder.getLayoutPosition();
                        Switcher switcher = (Switcher) adapterViewHolder.getView(2131363739);
                        // The switcher follows the live VPN connection and can be flipped only
                        // while web guard is on; its listener is replaced on every bind.
                        switcher.setCanChange(CategorySelection.isWebGuardOn());
                        switcher.setChecked(VpnUtil.isVpnConnected());
                        switcher.listener = new MultiPurposeHelper(appListFragment, adapterViewHolder, false);
                        if (CategorySelection.isWebGuardOn()) {
                            StringBuilder append = new StringBuilder("updateVpnHeader VpnState: ").append(DebugLog.stateName(VpnUtil.getPreviousState())).append(" --> ");
                            int vpnState;
                            // The current state is read while holding the VpnUtil class lock, so
                            // the read is ordered with any other code that locks the same class.
                            synchronized (VpnUtil.class) {
                                vpnState = VpnUtil.vpnState;
                            }
                            Logger2.log("AppFragment", append.append(DebugLog.stateName(vpnState)).toString());
                            Logger2.log("AppFragment", "updateVpnHeader for : , mLostVpnTipPrepared: " + appListFragment.vpnTipPrepared + ", mLostVpnTipShown: " + appListFragment.vpnTipShown + ", needToShowLostVpnTip: " + appListFragment.shouldShowLostVpnTip());
                            // Two popups compete here. The lost-VPN tip wins when it is prepared
                            // and still needed, and it marks itself shown. Otherwise the turn-off
                            // tip shows at most once and only while the VPN is connected. Its
                            // preference is written before the popup, so later binds skip it.
                            if (appListFragment.vpnTipPrepared && appListFragment.shouldShowLostVpnTip()) {
                                appListFragment.vpnTipShown = true;
                                appListFragment.showPopupWindow(adapterViewHolder.rootView, false, appListFragment.isVpnHeaderAboveCenter());
                                return;
                            } else {
                                if (PrefsHolder.prefs.getBoolean("vpn_turn_off_tip_shown", false) || !VpnUtil.isVpnConnected()) {
                                    return;
                                }
                                PrefsHolder.prefs.putBoolean("vpn_turn_off_tip_shown", true);
                                appListFragment.showPopupWindow(adapterViewHolder.rootView, true, appListFragment.isVpnHeaderAboveCenter());
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                // Partial bind: only the checkbox drawable is refreshed, by the same rule as the
                // full bind, leaving text, listeners and checked state as they were.
                if (listItem.appItem != null) {
                    ((CheckBox) adapterViewHolder.getView(2131362162)).setButtonDrawable(listItem.appItem.vpnEnabled && !VpnUtil.isVpnConnected() ? 2131231123 : 2131231122);
                    return;
                }
                return;
            case 3:
                // Items are plain row positions. Every row gets the same enabled rule and a click
                // listener carrying its position; only positions 0 to 3 get a label.
                Integer position = (Integer) obj;
                ShieldListFragment shieldListFragment = (ShieldListFragment) this.owner;
                adapterViewHolder.setEnabled(2131363104, CategorySelection.isWebGuardOn());
                adapterViewHolder.setOnClick(2131363104, new DebouncedClickListener(new ListItemClickListener(shieldListFragment, position)));
                int rowIndex = position.intValue();
                // Rows 0 and 1 show the extra view and register a new observer on their model's
                // liveData on every bind. Rows 2 and 3 hide that view and only set their label.
                if (rowIndex == 0) {
                    adapterViewHolder.setVisibility(2131363978, 0);
                    adapterViewHolder.setTextRes(2131364274, 2131886391);
                    ((w_2) shieldListFragment.primaryModel.liveData).e(shieldListFragment, new ShieldStateObserver(shieldListFragment, adapterViewHolder));
                    return;
                } else if (rowIndex == 1) {
                    adapterViewHolder.setVisibility(2131363978, 0);
                    adapterViewHolder.setTextRes(2131364274, 2131888752);
                    ((w_2) shieldListFragment.secondaryModel.liveData).e(shieldListFragment, new MultiPurposeHandler(shieldListFragment, adapterViewHolder, 4));
                    return;
                } else if (rowIndex == 2) {
                    adapterViewHolder.setVisibility(2131363978, 8);
                    adapterViewHolder.setTextRes(2131364274, 2131887309);
                    return;
                } else {
                    if (rowIndex != 3) {
                        return;
                    }
                    adapterViewHolder.setVisibility(2131363978, 8);
                    adapterViewHolder.setTextRes(2131364274, 2131886233);
                    return;
                }
            case 4:
                // Trusted Wi-Fi rows show the network name with its BSSID as the detail.
                CacheEntry cacheEntry = (CacheEntry) obj;
                int wifiMode = WtpTrustedWifiActivity.DEFAULT_MODE;
                WtpTrustedWifiActivity wtpTrustedWifiActivity = (WtpTrustedWifiActivity) this.owner;
                wtpTrustedWifiActivity.bindRow(adapterViewHolder, cacheEntry);
                adapterViewHolder.setText(2131361956, cacheEntry.name);
                adapterViewHolder.setText(2131361958, cacheEntry.bssid);
                adapterViewHolder.setVisibility(2131361957, 8);
                return;
            case 5:
                String path = (String) obj;
                SendLogsActivity sendLogsActivity = (SendLogsActivity) this.owner;
                CheckBox checkBox = (CheckBox) adapterViewHolder.getView(2131362585);
                // The checkbox shows only in selection mode and only for a real path; an empty
                // path marks a placeholder slot.
                checkBox.setVisibility((sendLogsActivity.selectionMode && !TextUtils.isEmpty(path)) ? 0 : 8);
                checkBox.setChecked(sendLogsActivity.selectedPaths.contains(path));
                // A slot counts as last when its layout position equals the number of valid paths.
                // With countValidPaths returning 3, for example, only the row at position 3 is the
                // last slot.
                boolean isLastSlot = adapterViewHolder.getLayoutPosition() == sendLogsActivity.countValidPaths();
                ImageView imageView = (ImageView) adapterViewHolder.getView(2131362615);
                if (!TextUtils.isEmpty(path)) {
                    // A real path gets its image from a DispatchRunnable on a new thread started
                    // on each bind. Empty slots get one of two fixed images, chosen by isLastSlot.
                    new Thread(new DispatchRunnable(path, imageView)).start();
                } else {
                    imageView.setImageResource(isLastSlot ? 2131231537 : 2131231538);
                }
                adapterViewHolder.setOnClick(2131362615, new DebouncedClickListener(new OptionClickListener(sendLogsActivity, path, isLastSlot, checkBox)));
                return;
            case 6:
                Integer category = (Integer) obj;
                int groupId = WebsiteFilterCategoryActivity.defaultGroupId;
                WebsiteFilterCategoryActivity websiteFilterCategoryActivity = (WebsiteFilterCategoryActivity) this.owner;
                // The category number indexes ResourceIds.stringIds directly, so a value outside
                // that array throws ArrayIndexOutOfBoundsException.
                adapterViewHolder.setText(2131363957, websiteFilterCategoryActivity.getString(ResourceIds.stringIds[category.intValue()]));
                CheckBox categoryBox = (CheckBox) adapterViewHolder.getView(2131362162);
                // Selection mode 9 reads the checked state from CategorySelection; any other mode
                // reads the activity's own selectedCategories.
                if (CategorySelection.getSelectionMode() == 9) {
                    categoryBox.setChecked(CategorySelection.isCategorySelected(category));
                } else {
                    categoryBox.setChecked(websiteFilterCategoryActivity.selectedCategories.contains(category));
                }
                categoryBox.setOnClickListener(new DebouncedClickListener(new ActionClickListener(websiteFilterCategoryActivity, category, categoryBox, 4)));
                // A tap anywhere on the row goes through a ClickAction built on the checkbox,
                // while the checkbox itself has its own ActionClickListener.
                DebouncedClickListener debouncedClickListener = new DebouncedClickListener(new ClickAction(categoryBox, 6));
                adapterViewHolder.rootView.setOnClickListener(debouncedClickListener);
                return;
            case 7:
                Integer group = (Integer) obj;
                String tag = WebsiteFilterFragment.TAG;
                Fragment websiteFilterFragment = (WebsiteFilterFragment) this.owner;
                CheckBox groupBox = (CheckBox) adapterViewHolder.getView(2131362162);
                // Counts how many of the group's members are among the ids for the current
                // selection mode. A group of 5 with 2 selected gives selectedCount 2.
                List<Integer> selectedIds = TypeIdLists.getTypeIds(CategorySelection.getSelectionMode());
                Integer[] members = TypeIdLists.getGroup(group.intValue());
                int length = members.length;
                int selectedCount = 0;
                for (int index = 0; index < length; index++) {
                    if (selectedIds.contains(members[index])) {
                        selectedCount++;
                    }
                }
                // Zero selected unchecks the box. All selected checks it with the full drawable.
                // Some selected checks it with the partial drawable, as in the 2 of 5 example.
                if (selectedCount == 0) {
                    groupBox.setChecked(false);
                } else {
                    groupBox.setChecked(true);
                    if (selectedCount == members.length) {
                        groupBox.setButtonDrawable(2131231122);
                    } else {
                        groupBox.setButtonDrawable(2131231124);
                    }
                }
                groupBox.setOnClickListener(new DebouncedClickListener(new ActionClickListener(websiteFilterFragment, group, groupBox, 5)));
                adapterViewHolder.setOnClick(2131363100, new DebouncedClickListener(new MultiPurposeAction(websiteFilterFragment, group, 14)));
                int groupIndex = group.intValue();
                // Groups 0 to 3 each pick their own title resource; any other index uses a shared
                // default title.
                adapterViewHolder.setTextRes(2131363956, groupIndex != 0 ? groupIndex != 1 ? groupIndex != 2 ? groupIndex != 3 ? 2131888196 : 2131888331 : 2131886731 : 2131886693 : 2131886246);
                List<Integer> summaryIds = TypeIdLists.getTypeIds(CategorySelection.getSelectionMode());
                Integer[] summaryMembers = TypeIdLists.getGroup(group.intValue());
                // The summary joins the selected members' labels with ", " and cuts at the last
                // comma: labels A and B build "A, B, " and show "A, B". With nothing selected
                // there is no comma, and the fallback string is formatted with "0". A comma at
                // index 0, which needs an empty first label, also takes the fallback.
                StringBuilder sb = new StringBuilder("");
                for (Integer member : summaryMembers) {
                    if (summaryIds.contains(member)) {
                        sb.append(websiteFilterFragment.getString(ResourceIds.stringIds[member.intValue()])).append(", ");
                    }
                }
                int lastIndexOf = sb.lastIndexOf(",");
                adapterViewHolder.setText(2131363955, lastIndexOf > 0 ? sb.substring(0, lastIndexOf) : websiteFilterFragment.getString(2131888283, "0"));
                return;
            case 8:
                ScanHistoryItem scanHistoryItem = (ScanHistoryItem) obj;
                int scanType = ScanHistoryActivity.TYPE_DEFAULT;
                ScanHistoryActivity scanHistoryActivity = (ScanHistoryActivity) this.owner;
                scanHistoryActivity.bindRow(adapterViewHolder, scanHistoryItem);
                Date date = new Date(scanHistoryItem.timestamp);
                // This branch formats the date and labels with the base adapter's activity field
                // rather than with the owner.
                FragmentActivity fragmentActivity = this.activity;
                adapterViewHolder.setText(2131361956, Logger2.formatDate(fragmentActivity, date));
                // Result type 1 picks the first prefix and any other type the second. The name
                // after ": " is primaryName when nameType is 1 and secondaryName otherwise.
                adapterViewHolder.setText(2131361958, scanHistoryItem.resultType == 1 ? fragmentActivity.getString(2131888059) + ": " + (scanHistoryItem.nameType == 1 ? scanHistoryItem.primaryName : scanHistoryItem.secondaryName) : fragmentActivity.getString(2131888230) + ": " + (scanHistoryItem.nameType == 1 ? scanHistoryItem.primaryName : scanHistoryItem.secondaryName));
                adapterViewHolder.setVisibility(2131361957, 8);
                return;
            case 9:
                AppResult appResult = (AppResult) obj;
                int trustMode = TrustAppListActivity.DEFAULT_MODE;
                TrustAppListActivity trustAppListActivity = (TrustAppListActivity) this.owner;
                trustAppListActivity.bindRow(adapterViewHolder, appResult);
                // Type 1 shows the title plus a prefixed detail line, type 2 only altTitle, and
                // any other type empty text. The detail view is gone whenever its text is empty.
                int resultType = appResult.type;
                String detailText = resultType == 1 ? trustAppListActivity.getString(2131888256) + appResult.detail : "";
                adapterViewHolder.setText(2131361956, resultType == 1 ? appResult.title : resultType == 2 ? appResult.altTitle : "");
                TextView textView = (TextView) adapterViewHolder.getView(2131361958);
                textView.setText(detailText);
                if (TextUtils.isEmpty(detailText)) {
                    textView.setVisibility(8);
                } else {
                    textView.setVisibility(0);
                }
                adapterViewHolder.setVisibility(2131361957, 8);
                return;
            case 10:
                UpdateLogItem updateLogItem = (UpdateLogItem) obj;
                String logTag = UpdateLog.LOG_TAG;
                UpdateLog updateLog = (UpdateLog) this.owner;
                updateLog.bindRow(adapterViewHolder, updateLogItem);
                adapterViewHolder.setText(2131361956, Logger2.formatDate(updateLog, new Date(updateLogItem.timestamp)));
                // The detail reads as the status text, then a separator resource, then the log
                // message.
                adapterViewHolder.setText(2131361958, new StringBuilder(AppUtils.getStatusText(this.activity, updateLogItem.status)).append(this.activity.getText(2131887312)).append(updateLogItem.message).toString());
                adapterViewHolder.setVisibility(2131361957, 8);
                return;
            default:
                // Default branch, reached by viewType 11 and by any value not matched above, binds
                // a call-history entry.
                CallHistoryEntry callHistoryEntry = (CallHistoryEntry) obj;
                int entryType = callHistoryEntry.type;
                CallblockHistoryActivity callblockHistoryActivity = (CallblockHistoryActivity) this.owner;
                // Entry types are grouped onto shared labels and icons. Types 1, 101 and 1001 to
                // 1005 show the entry's own note, and unknown types get a default label and icon.
                switch (entryType) {
                    case 1:
                    case 101:
                    case 1001:
                    case 1002:
                    case 1003:
                    case 1004:
                    case 1005:
                        adapterViewHolder.setText(2131364274, callHistoryEntry.note);
                        adapterViewHolder.setIconRes(2131362795, 2131231119);
                        break;
                    case 2:
                    case 2002:
                    case 2003:
                        adapterViewHolder.setText(2131364274, callblockHistoryActivity.getString(2131886616));
                        adapterViewHolder.setIconRes(2131362795, 2131231120);
                        break;
                    case 6:
                        adapterViewHolder.setText(2131364274, callblockHistoryActivity.getString(2131886614));
                        adapterViewHolder.setIconRes(2131362795, 2131231121);
                        break;
                    case 10:
                        adapterViewHolder.setText(2131364274, callblockHistoryActivity.getString(2131886612));
                        adapterViewHolder.setIconRes(2131362795, 2131231120);
                        break;
                    case 2001:
                        adapterViewHolder.setText(2131364274, callblockHistoryActivity.getString(2131886615));
                        adapterViewHolder.setIconRes(2131362795, 2131231118);
                        break;
                    default:
                        adapterViewHolder.setText(2131364274, callblockHistoryActivity.getString(2131886613));
                        adapterViewHolder.setIconRes(2131362795, 2131231121);
                        break;
                }
                // Upload status 2 and 3 each get their own icon; any other value shares a third.
                int uploadStatus = callHistoryEntry.uploadStatus;
                if (uploadStatus == 2) {
                    adapterViewHolder.setIconRes(2131362799, 2131231488);
                } else if (uploadStatus == 3) {
                    adapterViewHolder.setIconRes(2131362799, 2131231485);
                } else {
                    adapterViewHolder.setIconRes(2131362799, 2131231482);
                }
                // The description line is hidden when it is null or empty and shown otherwise.
                String description = callHistoryEntry.description;
                if (TextUtils.isEmpty(description)) {
                    adapterViewHolder.setVisibility(2131364118, 8);
                } else {
                    adapterViewHolder.setText(2131364118, description);
                    adapterViewHolder.setVisibility(2131364118, 0);
                }
                Date entryDate = new Date(callHistoryEntry.timestamp);
                int callHistoryDefault = CallblockHistoryActivity.defaultValue;
                // Both strings use Locale.US, so the current-year prefix "yyyy/" matches the entry
                // text character for character. An entry from an earlier year keeps its full
                // yyyy/MM/dd form.
                String currentYear = new SimpleDateFormat("yyyy/", Locale.US).format(Long.valueOf(new Date(System.currentTimeMillis()).getTime())) + "";
                String dateText = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Long.valueOf(entryDate.getTime())) + "";
                // The current year is left out of the shown date
                if (dateText.contains(currentYear)) {
                    dateText = dateText.replace(currentYear, "");
                }
                adapterViewHolder.setText(2131363972, dateText);
                return;
        }
    }

    /**
     * Call-block history constructor: viewType 11 has no case of its own, so its rows go to the
     * default call-history branch.
     */
    public WtpListAdapter(CallblockHistoryActivity callblockHistoryActivity, CallblockHistoryActivity callblockHistoryActivity2) {
        super(callblockHistoryActivity2, 2131558544);
        this.viewType = 11;
        this.owner = callblockHistoryActivity;
    }

    /**
     * Shield list constructor, viewType 3: its items must be Integer row positions, since branch 3
     * casts them.
     */
    public WtpListAdapter(ShieldListFragment shieldListFragment, FragmentActivity fragmentActivity, ArrayList list) {
        super(fragmentActivity, 2131558957, list);
        this.viewType = 3;
        this.owner = shieldListFragment;
    }

    /**
     * Category list constructor, viewType 6: its items must be Integer category numbers that are
     * valid indexes into ResourceIds.stringIds.
     */
    public WtpListAdapter(WebsiteFilterCategoryActivity websiteFilterCategoryActivity, WebsiteFilterCategoryActivity websiteFilterCategoryActivity2, List list) {
        super(websiteFilterCategoryActivity2, 2131558777, list);
        this.viewType = 6;
        this.owner = websiteFilterCategoryActivity;
    }

    /**
     * App list constructor, viewType 2: its items must be ListItem objects.
     */
    public WtpListAdapter(AppListFragment appListFragment, FragmentActivity fragmentActivity, ArrayList list) {
        super(fragmentActivity, 2131558953, list);
        this.viewType = 2;
        this.owner = appListFragment;
    }

    /**
     * Send-logs constructor, viewType 5: its items must be Strings, with empty strings standing
     * for placeholder slots.
     */
    public WtpListAdapter(SendLogsActivity sendLogsActivity, SendLogsActivity sendLogsActivity2, ArrayList list) {
        super(sendLogsActivity2, 2131558504, list);
        this.viewType = 5;
        this.owner = sendLogsActivity;
    }

    /**
     * Website filter constructor, viewType 7: its items must be Integer group numbers.
     */
    public WtpListAdapter(WebsiteFilterFragment websiteFilterFragment, FragmentActivity fragmentActivity, ArrayList list) {
        super(fragmentActivity, 2131558775, list);
        this.viewType = 7;
        this.owner = websiteFilterFragment;
    }
}
