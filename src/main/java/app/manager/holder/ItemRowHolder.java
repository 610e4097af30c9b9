/*
 * Holds the views of a list row for three different row layouts, one constructor per layout.
 * Fields are typed as Object, View or ViewGroup so each constructor can store a different widget
 * class in the same slot, which means a reader must know which constructor built the holder before
 * casting a field. Each constructor assigns all 16 final fields exactly once, as Java requires for
 * final fields.
 */
package app.manager.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.ActionModeCallbackWrapper;

import com.pelsavio.tmmssuite.consumer.main.ui.HorizontalScrollOptimizedRecyclerView;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;

public final class ItemRowHolder {

    /**
     * Holds an AppCompatTextView or a Switcher, depending on the constructor used.
     */
    public final Object switchView;

    public final TextView titleView;

    public final TextView subtitleView;

    public final View detailView;

    public final ViewGroup toggleRow;

    public final View rootView;

    public final View chevron;

    public final ImageView icon;

    public final ViewGroup detailRow;

    public final View panel;

    public final View divider;

    public final View expandPanel;

    /**
     * Holds an AppCompatTextView, a plain Object or a CheckBox, depending on the constructor used.
     */
    public final Object badge;

    /**
     * Holds a ConstraintLayout from the first constructor and an ActionModeCallbackWrapper from
     * the other two.
     */
    public final Object extraInfo;

    /**
     * Holds a HorizontalScrollOptimizedRecyclerView, a Switcher or a RelativeLayout, depending on
     * the constructor used.
     */
    public final ViewGroup listView;

    /**
     * Holds a TextView, a View or an ActionModeCallbackWrapper, depending on the constructor used.
     */
    public final Object arrow;

    /**
     * From chevron onward, fields are filled by position rather than by parameter name: chevron
     * goes to toggleRow, icon to rootView, detailRow to chevron, panel to icon, divider to
     * detailRow, expandPanel to panel, badge to divider, extraInfo to expandPanel, listView to
     * badge, arrow to extraInfo, badgeRow to listView and dayText to arrow. The rootView parameter
     * itself is not stored.
     */
    public ItemRowHolder(
        RelativeLayout rootView,
        androidx.appcompat.widget.AppCompatTextView switchView,
        TextView titleView,
        TextView subtitleView,
        TextView detailView,
        ConstraintLayout chevron,
        View icon,
        ConstraintLayout detailRow,
        ImageView panel,
        LinearLayout divider,
        TextView expandPanel,
        TextView badge,
        TextView extraInfo,
        AppCompatTextView listView,
        ConstraintLayout arrow,
        HorizontalScrollOptimizedRecyclerView badgeRow,
        TextView dayText
    ) {
        this.switchView = switchView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.detailView = detailView;
        this.toggleRow = chevron;
        this.rootView = icon;
        this.chevron = detailRow;
        this.icon = panel;
        this.detailRow = divider;
        this.panel = expandPanel;
        this.divider = badge;
        this.expandPanel = extraInfo;
        this.badge = listView;
        this.extraInfo = arrow;
        this.listView = badgeRow;
        this.arrow = dayText;
    }

    /**
     * Every parameter lands in the field of the same name; switchView and badge are taken as plain
     * Object.
     */
    public ItemRowHolder(
        View rootView,
        Object switchView,
        Object badge,
        RecyclerView detailView,
        ImageView icon,
        LinearLayout detailRow,
        LinearLayout panel,
        View divider,
        LinearLayout expandPanel,
        View arrow,
        RelativeLayout toggleRow,
        View chevron,
        ActionModeCallbackWrapper extraInfo,
        Switcher listView,
        TextView titleView,
        TextView subtitleView
    ) {
        this.rootView = rootView;
        this.switchView = switchView;
        this.badge = badge;
        this.detailView = detailView;
        this.icon = icon;
        this.detailRow = detailRow;
        this.panel = panel;
        this.divider = divider;
        this.expandPanel = expandPanel;
        this.arrow = arrow;
        this.toggleRow = toggleRow;
        this.chevron = chevron;
        this.extraInfo = extraInfo;
        this.listView = listView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    /**
     * Each parameter except layout goes to the field of the same name; layout is not stored, and
     * rootView here is a separate view passed in alongside it.
     */
    public ItemRowHolder(
        RelativeLayout layout,
        Switcher switchView,
        CheckBox badge,
        CheckBox panel,
        View rootView,
        View divider,
        ImageView icon,
        ImageView expandPanel,
        ActionModeCallbackWrapper arrow,
        RelativeLayout toggleRow,
        RelativeLayout chevron,
        RelativeLayout extraInfo,
        RelativeLayout detailRow,
        RelativeLayout listView,
        TextView titleView,
        TextView subtitleView,
        TextView detailView
    ) {
        this.switchView = switchView;
        this.badge = badge;
        this.panel = panel;
        this.rootView = rootView;
        this.divider = divider;
        this.icon = icon;
        this.expandPanel = expandPanel;
        this.arrow = arrow;
        this.toggleRow = toggleRow;
        this.chevron = chevron;
        this.extraInfo = extraInfo;
        this.detailRow = detailRow;
        this.listView = listView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.detailView = detailView;
    }
}
