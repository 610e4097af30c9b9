/*
 * Shows a ranked list of apps, each followed by its shortcut entries as child rows. setGroups
 * copies and sorts the input into groups. rebuildItems then flattens it into rows, where kind 0 is
 * an app row and kind 1 a shortcut row, and getItemViewType returns that kind to choose
 * WtpAppViewHolder or WtpTimeViewHolder. App rows show a count message taken from countMap or from
 * the app's rank. They show their tappable action area only when f.isAllowedOrVpn is false for the
 * package against ignoredList. setGroups does not notify, so callers follow it with
 * notifyDataSetChanged.
 */
package app.report.list;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.guide.listener.DebouncedClickListener;
import app.log.Logger2;
import app.report2.ChoiceDialog;
import app.ui.model.RankedEntry;
import app.ui.model.RankedGroup;
import app.util.callbacks.CallbackHandler;

import com.google.common.util.concurrent.f;
import com.pelsavio.appreport.activity.ReportDetailWtpActivity;

import viewmodel.ReportState;
import app.ui.model.ShortcutUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class WtpReportAdapter extends RecyclerView.Adapter {
    public int pageType;
    /**
     * Passed to f.isAllowedOrVpn and f.updateVpnPreference; it decides whether each app row's
     * action area appears.
     */
    public ArrayList ignoredList;
    /**
     * Optional map from package name to an Integer count; a present entry replaces the app's rank
     * in the subtitle.
     */
    public HashMap countMap;
    /**
     * Checked after updateVpnPreference: a package in this set triggers a redraw, any other a
     * state reset.
     */
    public HashSet expandedIds;
    public Handler handler;
    /**
     * The sorted copy of the last setGroups input, from which rows is derived.
     */
    public ArrayList groups;

    /**
     * The flattened display rows; null when groups is null or empty, which makes the item count 0.
     */
    public ArrayList rows;
    public ReportState state;
    public ReportDetailWtpActivity activity;
    public LayoutInflater inflater;
    /**
     * The choice dialog that WtpItemClickListener creates on first need and then reuses.
     */
    public ChoiceDialog dialog;
    /**
     * Created by showWarningDialog on first use; later calls only change its mode.
     */
    public ChoiceDialog warningDialog;
    public boolean hasChanged;
    /**
     * The package name of the last row tapped with a valid license.
     */
    public String lastKey;

    /**
     * A count of exactly 1 uses one template, and every other count, including 0, uses the other.
     * For example, 5 fills the first template with "5", and the result is parsed as HTML.
     */
    public final Spanned buildMessage(int count) {
        Spanned spanned;
        if (count != 1) {
            // 數量不是 1 時，使用 string id 2131888107
            Resources res = this.activity.getResources();
            String template = res.getString(2131888107);
            String replacement = String.valueOf(count);
            Object[] args = { replacement };
            String formatted = String.format(template, args);
            spanned = Html.fromHtml(formatted);
        } else {
            // 數量為 1 時，使用 string id 2131888108
            Resources res = this.activity.getResources();
            String template = res.getString(2131888108);
            String replacement = String.valueOf(count);
            Object[] args = { replacement };
            String formatted = String.format(template, args);
            spanned = Html.fromHtml(formatted);
        }
        return spanned;
    }

    public final void rebuildItems() {
        ArrayList source = this.groups;
        // 確認 state 不為 null
        this.state.getClass();
        ArrayList result = new ArrayList<>();
        if (source != null && !source.isEmpty()) {
            for (int i = 0; i < source.size(); i++) {
                RankedEntry entry = (RankedEntry) source.get(i);
                // Each entry adds a kind 0 row, then one kind 1 row per shortcut; entry A with 2
                // shortcuts and entry B with none give rows A, A-shortcut, A-shortcut, B.
                result.add(new RankedGroup(0, entry, null));
                // Every entry must have a non-null shortcuts list.
                ArrayList shortcuts = entry.shortcuts;
                if (!shortcuts.isEmpty()) {
                    for (int j = 0; j < shortcuts.size(); j++) {
                        result.add(new RankedGroup(1, null, (ShortcutUrl) shortcuts.get(j)));
                    }
                }
            }
        } else {
            // Null or empty groups give null rows, not an empty list.
            result = null;
        }
        this.rows = result;
    }

    @SuppressWarnings("unchecked")
    public final void setGroups(List newData) {
        // The input is copied before sorting, so the caller's list is left unchanged; null input
        // throws, and sorting requires the entries to be mutually comparable.
        this.groups = new ArrayList(newData);
        Collections.sort(this.groups);
        rebuildItems();
    }

    @Override
    public int getItemCount() {
        List<?> localRows = ( List<?> ) this.rows;
        if (localRows == null) {
            return 0;
        } else {
            return localRows.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        List<?> localRows = ( List<?> ) this.rows;
        if (localRows == null) {
            return 0;
        } else {
            // 取出 RankedGroup 物件
            RankedGroup group = ((RankedGroup) localRows.get(position));
            // The kind set in rebuildItems is the view type: 0 for an app row, 1 for a shortcut
            // row.
            return group.position;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                // Both layouts are inflated without a parent view.
                View inflated = this.inflater.inflate(2131558843, null);
                return new WtpAppViewHolder(this, inflated);
            }
            case 1: {
                View inflated = this.inflater.inflate(2131558844, null);
                WtpTimeViewHolder holder = new WtpTimeViewHolder(inflated);
                holder.title = (TextView) inflated.findViewById(2131364181);
                holder.time = (TextView) inflated.findViewById(2131364187);
                holder.body = (TextView) inflated.findViewById(2131364300);
                holder.divider = inflated.findViewById(2131362268);
                return holder;
            }
            default: {
                View inflated = this.inflater.inflate(2131558843, null);
                return new WtpAppViewHolder(this, inflated);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List<?> list = (List<?>) this.rows;
        if (list == null || list.size() <= position) {
            return;
        }
        // 取出對應位置的 RankedGroup
        RankedGroup group = (RankedGroup) list.get(position);
        if (holder instanceof WtpAppViewHolder) {
            WtpAppViewHolder vh = (WtpAppViewHolder) holder;
            Drawable icon = group.app.icon;
            vh.icon.setImageDrawable(icon);

            // 標題與內容
            RankedEntry app = group.app;
            String title = app.title;
            vh.title.setText(title);
            boolean hasCount = this.countMap != null && this.countMap.containsKey(app.packageName);
            if (hasCount) {
                // Counts must be stored as Integer; a null stored value would throw on unboxing.
                int countValue = ((Integer) this.countMap.get(app.packageName)).intValue();
                vh.subtitle.setText(buildMessage(countValue));
            } else {
                vh.subtitle.setText(buildMessage(app.rank));
            }

            // When f.isAllowedOrVpn returns true, the action container is hidden and no click listener is
            // attached.
            boolean isAllowedOrVpn =
                    f.isAllowedOrVpn(group.app.packageName, this.ignoredList);
            if (!isAllowedOrVpn) {
                vh.container.setVisibility(View.VISIBLE);
                WtpItemClickListener listener = new WtpItemClickListener(this, group);
                vh.container.setOnClickListener(new DebouncedClickListener(listener));
            } else {
                vh.container.setVisibility(View.GONE);
            }

            // The first row hides its row layout and later rows show it; setting both ways resets
            // recycled holders.
            if (position > 0) {
                vh.row.setVisibility(View.VISIBLE);
            } else {
                vh.row.setVisibility(View.GONE);
            }
            // Only the final row shows its divider; with 4 rows, that is position 3.
            boolean isLast = (position == this.rows.size() - 1);
            if (isLast) {
                vh.divider.setVisibility(View.VISIBLE);
            } else {
                vh.divider.setVisibility(View.GONE);
            }

        } else if (holder instanceof WtpTimeViewHolder) {
            WtpTimeViewHolder vh = (WtpTimeViewHolder) holder;
            Date ts = new Date(group.usage.timestamp);
            String datePart = Logger2.formatDate(this.activity, ts);
            String timePart = Logger2.formatTime(this.activity, new Date(group.usage.timestamp));
            // The shortcut row shows the usage title, the date and time joined by a space, and the
            // usage body.
            vh.title.setText(group.usage.title);
            String combined = datePart + " " + timePart;
            vh.time.setText(combined);
            vh.body.setText(group.usage.body);

            boolean isLast = (position == this.rows.size() - 1);
            if (isLast) {
                vh.divider.setVisibility(View.VISIBLE);
            } else {
                vh.divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 顯示警告對話框；對話框已在顯示時不重複開啟
     *
     * @param type          對話框模式
     * @param targetPackage 目標 app 的套件名稱
     */
    public static void showWarningDialog(WtpReportAdapter adapter, final int type, final String targetPackage) {
        Dialog dlg = adapter.warningDialog;
        boolean dialogShowing = dlg != null && dlg.isShowing();
        if (!dialogShowing) {
            // A missing dialog is built with this type and a CallbackHandler for targetPackage; an
            // existing one only gets setMode(type) before it is shown.
            ChoiceDialog cd = adapter.warningDialog;
            if (cd == null) {
                adapter.warningDialog = new ChoiceDialog(adapter.activity, type, null);
                adapter.warningDialog.callback = new CallbackHandler(adapter, targetPackage);
            } else {
                cd.setMode(type);
            }
            adapter.warningDialog.showDialog();
        }
    }
}
