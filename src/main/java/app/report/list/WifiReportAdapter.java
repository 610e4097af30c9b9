/*
 * Shows a list of PriorityGroup rows of two kinds, picked by each row's position field. Kind 1
 * shows a timestamped entry whose title is chosen from three flags. Every other kind shows a
 * summary row for an app, with a subtitle picked by the app's level. The items list, activity,
 * inflater and state are public fields set from outside, and the adapter never reassigns them.
 * Summary rows show their container only after the first position, and every row shows its divider
 * only when it is last.
 */
package app.report.list;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger2;
import app.ui.model.PriorityGroup;

import com.pelsavio.appreport.activity.ReportDetailWifiActivity;

import viewmodel.WifiReportState;
import strings.StringUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class WifiReportAdapter extends RecyclerView.Adapter {
    public ArrayList sourceItems;
    public ArrayList items;
    public ReportDetailWifiActivity activity;
    public WifiReportState state;
    public LayoutInflater inflater;

    @Override
    public int getItemCount() {
        List<?> list = this.items;
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        List<?> list = this.items;
        // A null list already makes getItemCount 0, so this fallback only matters for direct
        // calls.
        if (list == null) {
            return 0;
        }
        PriorityGroup entry = (PriorityGroup) list.get(position);
        return entry.position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                // Both layouts are inflated without a parent view.
                View view = this.inflater.inflate(2131558838, null);
                return new WifiSummaryViewHolder(view);
            }
            case 1: {
                View view = this.inflater.inflate(2131558842, null);
                WifiItemViewHolder vh = new WifiItemViewHolder(view);
                vh.header = view.findViewById(2131364387);
                vh.title = (TextView) view.findViewById(2131364181);
                vh.time = (TextView) view.findViewById(2131364187);
                vh.divider = view.findViewById(2131362268);
                return vh;
            }
            default: {
                View view = this.inflater.inflate(2131558838, null);
                return new WifiSummaryViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List<?> items = this.items;
        if (items == null || items.size() <= position) {
            return;
        }
        PriorityGroup group = (PriorityGroup) this.items.get(position);
        ReportDetailWifiActivity ctx = this.activity;
        if (holder instanceof WifiSummaryViewHolder) {
            WifiSummaryViewHolder vh = (WifiSummaryViewHolder) holder;

            vh.title.setText(group.app.name);
            int severity = group.app.level;
            Spanned subtitleText;
            // Level 0 formats the template with the app's rank. Level 1 and every other level each
            // use their own template, filled with the level passed through StringUtils2.concat
            // with an empty suffix. For example, level 3 uses the last template with the level 3.
            if (severity == 0) {
                Resources res = ctx.getResources();
                String fmt = res.getString(2131888179);
                Object[] args = {group.app.rank};
                String formatted = String.format(fmt, args);
                // The template is parsed with Html.fromHtml, so it may carry markup.
                subtitleText = Html.fromHtml(formatted);
            } else if (severity == 1) {
                Resources res = ctx.getResources();
                String fmt = res.getString(2131888181);
                Object[] args = {StringUtils2.concat(new StringBuilder(), group.app.level, "")};
                String formatted = String.format(fmt, args);
                subtitleText = Html.fromHtml(formatted);
            } else {
                Resources res = ctx.getResources();
                String fmt = res.getString(2131888180);
                Object[] args = {StringUtils2.concat(new StringBuilder(), group.app.level, "")};
                String formatted = String.format(fmt, args);
                subtitleText = Html.fromHtml(formatted);
            }
            vh.subtitle.setText(subtitleText);

            // The container is hidden on the first row and shown on every later one; it is set
            // both ways so recycled holders are reset.
            if (position > 0) {
                vh.container.setVisibility(View.VISIBLE);
            } else {
                vh.container.setVisibility(View.GONE);
            }
            int last = this.items.size() - 1;
            if (position == last) {
                vh.divider.setVisibility(View.VISIBLE);
            } else {
                vh.divider.setVisibility(View.GONE);
            }
        } else if (holder instanceof WifiItemViewHolder) {
            WifiItemViewHolder vh = (WifiItemViewHolder) holder;
            String datePart = Logger2.formatDate(ctx, new Date(group.usage.timestamp));
            String timePart = Logger2.formatTime(ctx, new Date(group.usage.timestamp));
            vh.time.setText(datePart + " " + timePart);

            // Precedence is flagC, then flagB, then flagA; when none is set, this bind does not
            // change the title text.
            if (group.usage.flagC) {
                vh.title.setText(2131888803);
            } else if (group.usage.flagB) {
                vh.title.setText(2131888800);
            } else if (group.usage.flagA) {
                vh.title.setText(2131888801);
            }

            int last = this.items.size() - 1;
            if (position == last) {
                vh.divider.setVisibility(View.VISIBLE);
            } else {
                vh.divider.setVisibility(View.GONE);
            }
        }
    }

}
