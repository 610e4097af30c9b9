/*
 * Drives the report list: each CellSortKey in items becomes one card whose title, icon, subtitle
 * and bar background are chosen by its rank (0 to 9), while row, column and pinned decide which
 * views show. The bar width is row's share of totalCount scaled to containerWidth, with a
 * dimension resource as the minimum. Clicks are wired per rank to debounced listeners that receive
 * this adapter, and the show*Dialog methods lazily create ChoiceDialogs whose callbacks also
 * receive it. The fields activity, inflater, items, totalCount and containerWidth must be set
 * before binding, because onCreateViewHolder and onBindViewHolder read them directly.
 */
package app.report.list;

import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.compat2.AppCallbackAdapter;
import app.compat2.CheckerAdapter;
import app.dispatch4.MultiRoleHandler;
import app.guide.listener.DebouncedClickListener;
import app.util.AppUtils;
import app.log.DeviceUtil2;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import report2.CellSortKey;
import report2.ReportDataManager;
import app.report2.ChoiceDialog;
import app.ui.model.IconItem;
import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.appreport.activity.ReportMainActivity;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackerUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Raw RecyclerView.Adapter: onBindViewHolder gets the base holder type and casts it to
 * ReportViewHolder, which holds because onCreateViewHolder returns only that type.
 */
public final class ReportMainAdapter extends RecyclerView.Adapter {
    /**
     * Cards in display order; position n binds items.get(n), and a null entry leaves its holder
     * showing whatever it was last bound to.
     */
    public ArrayList<CellSortKey> items;
    /**
     * Source of every resource lookup during binding and the owner passed to each ChoiceDialog.
     */
    public ReportMainActivity activity;
    /**
     * Must be set before the first onCreateViewHolder call, which inflates every card with it.
     */
    public LayoutInflater inflater;
    /**
     * Pixel width a bar reaches when row equals totalCount; smaller shares scale down linearly
     * from it.
     */
    public int containerWidth;
    /**
     * Holds the index last passed to showSingleDialog or showListDialog, written just before that
     * dialog opens.
     */
    public int selectedIndex;

    /**
     * Denominator for bar widths: each card's row is divided by it before scaling to
     * containerWidth.
     */
    public int totalCount;
    public boolean isEnabled;
    public boolean isRefreshing;
    public boolean showAll;
    /** The report period the items were counted over, and the manager's default list with them. */
    public int period;
    public ArrayList defaultList;

    /**
     * Set after the promo view is first seen visible during a bind, so the promotion event is sent
     * at most once per adapter instance.
     */
    public boolean promoShown;
    public TextPaint textPaint;

    /**
     * Packages for which f.isAllowedApp(pkg, excludes) is true are left out by buildItems.
     */
    public ArrayList excludes;

    /**
     * Both dialogs are created on first use by showSingleDialog and showMultiDialog, then kept and
     * reused with a new mode.
     */
    public ChoiceDialog dialogSingle;
    public ChoiceDialog dialogMulti;

    public int pendingCount;
    public ArrayList pendingList;
    public ArrayList shownList;
    public ArrayList selectedList;
    public ArrayList hiddenList;

    public boolean[] checkedStates;
    public int extraCount;
    public boolean isExpanded;

    public java.util.HashSet seenKeys;
    public Handler handler;
    /**
     * Created by showListDialog; on reuse only its mode and items are replaced.
     */
    public ChoiceDialog dialogList;

    /**
     * Picks resId1 only when count is exactly 1 and resId2 for every other value, including 0:
     * count 1 uses resId1, while 0 and 5 use resId2. The format argument is String.valueOf(count), and
     * the result is parsed as HTML so markup in the string resource is rendered.
     */
    public final Spanned formatHtml(int count, int resId1, int resId2) {
        if (count == 1) {
            return Html.fromHtml(String.format(activity.getResources().getString(resId1), String.valueOf(count)));
        } else {
            return Html.fromHtml(String.format(activity.getResources().getString(resId2), String.valueOf(count)));
        }
    }

    /**
     * Builds IconItem entries with id -1 and the app name and icon from AppUtils, keeping the
     * order of pkgs and skipping packages excluded as described on excludes; an empty list gives
     * an empty result, and a non-String element fails the cast.
     */
    public final ArrayList buildItems(List pkgs) {
        ArrayList list = new ArrayList();
        Iterator it = pkgs.iterator();
        while (it.hasNext()) {
            String pkg = (String) it.next();
            if (!com.google.common.util.concurrent.f.isAllowedApp(pkg, excludes)) {
                list.add(new IconItem(-1, AppUtils.getAppName(pkg), pkg, AppUtils.getAppIcon(pkg)));
            }
        }
        return list;
    }

    /**
     * Below Android 10 only the TmA11yService check counts; on Android 10 or later
     * Logger2.isPermissionGranted(activity) must also be true, and the && stops at a disabled
     * service.
     */
    public final boolean isAccessibilityEnabled() {
        if (!DeviceUtil2.isAndroid10OrLater()) {
            return TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application);
        } else {
            return TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application) && Logger2.isPermissionGranted(activity);
        }
    }

    /**
     * True whenever ReportDataManager.INSTANCE reports that it is not loading.
     */
    public static boolean isAccessDenied(ReportMainAdapter adapter) {
        return !ReportDataManager.INSTANCE.getLoading();
    }

    /**
     * Returns exactly what isAccessDenied returns at that moment.
     */
    public static boolean isAccessAllowed(ReportMainAdapter adapter) {
        return isAccessDenied(adapter);
    }

    // Shows the single-choice dialog, reusing it once created
    public static void showSingleDialog(ReportMainAdapter adapter, int mode, int index) {
        // Leaves an open dialog alone, so a second tap neither reopens it nor overwrites
        // selectedIndex.
        if (adapter.dialogSingle != null && adapter.dialogSingle.isShowing()) {
            return;
        }
        adapter.selectedIndex = index;
        // First call builds the dialog with a MultiRoleHandler(adapter, 7) callback; later calls
        // keep that dialog and callback and only switch the mode.
        if (adapter.dialogSingle == null) {
            adapter.dialogSingle = new ChoiceDialog(adapter.activity, mode, null);
            adapter.dialogSingle.callback = new MultiRoleHandler(adapter, 7);
        } else {
            adapter.dialogSingle.setMode(mode);
        }
        adapter.dialogSingle.showDialog();
    }

    /**
     * Same reuse pattern as showSingleDialog with a CheckerAdapter(adapter, 3) callback, but
     * selectedIndex is left untouched.
     */
    public static void showMultiDialog(ReportMainAdapter adapter, int mode) {
        if (adapter.dialogMulti != null && adapter.dialogMulti.isShowing()) {
            return;
        }
        if (adapter.dialogMulti == null) {
            adapter.dialogMulti = new ChoiceDialog(adapter.activity, mode, null);
            adapter.dialogMulti.callback = new CheckerAdapter(adapter, 3);
        } else {
            adapter.dialogMulti.setMode(mode);
        }
        adapter.dialogMulti.showDialog();
    }

    public final void showListDialog(int index, ArrayList items) {
        // Nothing happens while the list dialog is open or when items is empty, and selectedIndex
        // is then left unchanged.
        if (dialogList == null || !dialogList.isShowing()) {
            if (items.isEmpty()) {
                return;
            } else {
                selectedIndex = index;
                // First use builds the dialog in mode 9 with items and an AppCallbackAdapter(this,
                // 15) callback; reuse resets mode 9 and swaps in the new items before showing.
                if (dialogList == null) {
                    dialogList = new ChoiceDialog(this.activity, 9, items);
                    dialogList.callback = new AppCallbackAdapter(this, 15);
                } else {
                    dialogList.setMode(9);
                    dialogList.setItems(items);
                }
                dialogList.showDialog();
            }
        }
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is not consulted: every card inflates the same layout, and all
        // child views are looked up once here so onBindViewHolder only reads holder fields.
        View view = inflater.inflate(2131558845, parent, false);
        ReportViewHolder vh = new ReportViewHolder(view);
        vh.titleView = view.findViewById(2131363954);
        vh.iconView = view.findViewById(2131362583);
        vh.subtitleView = view.findViewById(2131363898);
        vh.countView = view.findViewById(2131364184);
        vh.countLabel = view.findViewById(2131364182);
        vh.actionView = view.findViewById(2131363514);
        vh.statusIcon = view.findViewById(2131362580);
        vh.barView = view.findViewById(2131364389);
        vh.clickArea = view.findViewById(2131363522);
        vh.checkIcon = view.findViewById(2131362773);
        vh.actionButton = view.findViewById(2131362034);
        vh.promoView = view.findViewById(2131363518);
        vh.promoText = view.findViewById(2131364166);
        vh.promoIcon = view.findViewById(2131362775);
        return vh;
    }

    /**
     * Splits into three cases: a nonzero row shows the bar and counts, row 0 with pinned shows a
     * bare card, and row 0 without pinned shows the action view. Margins and click listeners are
     * then set for every bound position.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReportViewHolder vh = (ReportViewHolder) holder;
        // An empty list, an out-of-range position or a null key leaves the holder as it was,
        // including its old texts and listeners.
        if (this.items != null && !this.items.isEmpty() && this.items.size() > position) {
            CellSortKey key = (CellSortKey) this.items.get(position);
            if (key != null) {
                TextView titleView = vh.titleView;
                ImageView iconView = vh.iconView;
                TextView subtitleView = vh.subtitleView;
                ImageView statusIcon = vh.statusIcon;
                View actionView = vh.actionView;
                TextView countView = vh.countView;
                TextView countLabel = vh.countLabel;
                View barView = vh.barView;
                RelativeLayout promoView = vh.promoView;
                TextView promoText = vh.promoText;
                ImageView promoIcon = vh.promoIcon;
                AppCompatActivity ctx = this.activity;
                // Hidden first on every bind; only rank 8 may show it again, so a recycled holder
                // never keeps a promo from an earlier rank 8 card.
                promoView.setVisibility(View.GONE);
                // Rank selects the texts, icons and listeners below; pinned only decides whether
                // the status icon shows in the row branch.
                boolean isPinned = key.pinned;
                int rank = key.rank;
                // Nonzero row: the bar is sized and shown, and the texts use row as the count.
                if (key.row != 0) {
                    // The cast needs barView to sit inside a RelativeLayout; the same params
                    // object is edited and set back so the new width takes effect.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) barView.getLayoutParams();
                    int row = key.row;
                    int delta = ctx.getResources().getDimensionPixelOffset(2131165308);
                    // Example: row 3, totalCount 12 and containerWidth 800 give (int)(0.25f * 800)
                    // = 200 pixels; a row of 1 out of 1000 would give 0 and is raised to the
                    // 2131165308 offset instead.
                    lp.width = Math.max((int) (row * 1.0f / this.totalCount * containerWidth), delta);
                    barView.setLayoutParams(lp);
                    // Needed because row-0 bindings hide the bar and holders are recycled between
                    // cards.
                    barView.setVisibility(View.VISIBLE);
                    int column = key.column;
                    // Unpinned cards with a row show the status icon; the pinned branch below
                    // hides it and is otherwise the same.
                    if (!isPinned) {
                        statusIcon.setVisibility(View.VISIBLE);
                        actionView.setVisibility(View.GONE);
                        // Column 0 hides both count views; any other value shows the number as
                        // text next to a label.
                        if (column == 0) {
                            countView.setVisibility(View.GONE);
                            countLabel.setVisibility(View.GONE);
                        } else {
                            countView.setVisibility(View.VISIBLE);
                            String countStr = column + "";
                            countView.setText(countStr);
                            // Only column 1 takes 2131888155; any other nonzero value, such as 2
                            // or 30, takes 2131888154.
                            String label = (column == 1) ?
                                    ctx.getResources().getString(2131888155) :
                                    ctx.getResources().getString(2131888154);
                            countLabel.setText(label);
                            countLabel.setVisibility(View.VISIBLE);
                        }
                        // Each rank sets its own title, icon, bar background and subtitle pair;
                        // ranks outside 0 to 9 match no case and keep what the holder showed
                        // before.
                        switch (rank) {
                            case 0:
                                titleView.setText(2131888091);
                                // formatHtml takes its first resource only when row is 1: row 1
                                // formats 2131888093 and row 7 formats 2131888092, each with the
                                // row number as argument.
                                subtitleView.setText(formatHtml(row, 2131888093, 2131888092));
                                iconView.setImageResource(2131231503);
                                barView.setBackgroundResource(2131231842);
                                break;
                            case 1:
                                titleView.setText(2131888112);
                                subtitleView.setText(formatHtml(row, 2131888116, 2131888115));
                                iconView.setImageResource(2131231510);
                                barView.setBackgroundResource(2131231845);
                                break;
                            case 2:
                                titleView.setText(2131888161);
                                subtitleView.setText(formatHtml(row, 2131888169, 2131888168));
                                iconView.setImageResource(2131231512);
                                barView.setBackgroundResource(2131231848);
                                break;
                            case 3:
                                titleView.setText(2131888140);
                                subtitleView.setText(formatHtml(row, 2131888146, 2131888145));
                                iconView.setImageResource(2131231508);
                                barView.setBackgroundResource(2131231847);
                                break;
                            case 4:
                                titleView.setText(2131888106);
                                // Ranks 4, 5, 6 and 9 share the 2131888108/2131888107 subtitle
                                // pair and differ only in title, icon and bar background.
                                subtitleView.setText(formatHtml(row, 2131888108, 2131888107));
                                iconView.setImageResource(2131231505);
                                barView.setBackgroundResource(2131231844);
                                break;
                            case 5:
                                titleView.setText(2131888125);
                                subtitleView.setText(formatHtml(row, 2131888108, 2131888107));
                                iconView.setImageResource(2131231506);
                                barView.setBackgroundResource(2131231846);
                                break;
                            case 6:
                                titleView.setText(2131888170);
                                subtitleView.setText(formatHtml(row, 2131888108, 2131888107));
                                iconView.setImageResource(2131231513);
                                barView.setBackgroundResource(2131231849);
                                break;
                            case 7:
                                titleView.setText(2131888099);
                                subtitleView.setText(formatHtml(row, 2131888101, 2131888100));
                                iconView.setImageResource(2131231504);
                                barView.setBackgroundResource(2131231843);
                                break;
                            case 8:
                                titleView.setText(2131888173);
                                subtitleView.setText(formatHtml(row, 2131888175, 2131888174));
                                iconView.setImageResource(2131231515);
                                barView.setBackgroundResource(2131231850);
                                // Rank 8 is the only card that may show the promo:
                                // PrefsHolder.isPromotionEnabled() and isPromotionAvailable() must
                                // be true and TrackerUtils.isAppInstalled(ctx) false, and the &&
                                // chain stops at the first failing check.
                                boolean showPromo = PrefsHolder.isPromotionEnabled()
                                        && !TrackerUtils.isAppInstalled(ctx)
                                        && PrefsHolder.isPromotionAvailable();
                                promoView.setVisibility(showPromo ? View.VISIBLE : View.GONE);
                                promoText.setText(2131888716);
                                promoIcon.setImageResource(2131231514);
                                break;
                            case 9:
                                titleView.setText(2131888183);
                                subtitleView.setText(formatHtml(row, 2131888108, 2131888107));
                                iconView.setImageResource(2131231509);
                                barView.setBackgroundResource(2131231851);
                                break;
                        }
                    } else {
                        statusIcon.setVisibility(View.GONE);
                        actionView.setVisibility(View.GONE);
                        if (column == 0) {
                            countView.setVisibility(View.GONE);
                            countLabel.setVisibility(View.GONE);
                        } else {
                            countView.setVisibility(View.VISIBLE);
                            countView.setText(column + "");

                            String label = (column == 1) ?
                                    ctx.getResources().getString(2131888155) :
                                    ctx.getResources().getString(2131888154);

                            countLabel.setText(label);
                            countLabel.setVisibility(View.VISIBLE);
                        }
                        switch (rank) {
                            case 0:
                                titleView.setText(2131888091);
                                subtitleView.setText(formatHtml(row, 2131888093, 2131888092));
                                iconView.setImageResource(2131231503);
                                barView.setBackgroundResource(2131231842);
                                break;
                            case 1:
                                titleView.setText(2131888112);
                                subtitleView.setText(formatHtml(row, 2131888116, 2131888115));
                                iconView.setImageResource(2131231510);
                                barView.setBackgroundResource(2131231845);
                                break;
                            case 2:
                                titleView.setText(2131888161);
                                subtitleView.setText(formatHtml(row, 2131888169, 2131888168));
                                iconView.setImageResource(2131231512);
                                barView.setBackgroundResource(2131231848);
                                break;
                            case 3:
                                titleView.setText(2131888140);
                                subtitleView.setText(formatHtml(row, 2131888146, 2131888145));
                                iconView.setImageResource(2131231508);
                                barView.setBackgroundResource(2131231847);
                                break;
                            case 4:
                                titleView.setText(2131888106);
                                subtitleView.setText(formatHtml(row, 2131888108, 2131888107));
                                iconView.setImageResource(2131231505);
                                barView.setBackgroundResource(2131231844);
                                break;
                            case 5:
                                titleView.setText(2131888125);
                                subtitleView.setText(formatHtml(row, 2131888108, 2131888107));
                                iconView.setImageResource(2131231506);
                                barView.setBackgroundResource(2131231846);
                                break;
                            case 6:
                                titleView.setText(2131888170);
                                subtitleView.setText(formatHtml(row, 2131888108, 2131888107));
                                iconView.setImageResource(2131231513);
                                barView.setBackgroundResource(2131231849);
                                break;
                            case 7:
                                titleView.setText(2131888099);
                                subtitleView.setText(formatHtml(row, 2131888101, 2131888100));
                                iconView.setImageResource(2131231504);
                                barView.setBackgroundResource(2131231843);
                                break;
                            case 8:
                                titleView.setText(2131888173);
                                subtitleView.setText(formatHtml(row, 2131888175, 2131888174));
                                iconView.setImageResource(2131231515);
                                barView.setBackgroundResource(2131231850);
                                // Same promo rule as in the unpinned branch.
                                boolean showPromo = PrefsHolder.isPromotionEnabled()
                                        && !TrackerUtils.isAppInstalled(ctx)
                                        && PrefsHolder.isPromotionAvailable();
                                promoView.setVisibility(showPromo ? View.VISIBLE : View.GONE);
                                promoText.setText(2131888716);
                                promoIcon.setImageResource(2131231514);
                                break;
                            case 9:
                                titleView.setText(2131888183);
                                subtitleView.setText(formatHtml(row, 2131888108, 2131888107));
                                iconView.setImageResource(2131231509);
                                barView.setBackgroundResource(2131231851);
                                break;
                        }
                    }
                } else if (isPinned) {
                    barView.setVisibility(View.GONE);
                    vh.statusIcon.setVisibility(View.GONE);
                    actionView.setVisibility(View.GONE);
                    countView.setVisibility(View.GONE);
                    countLabel.setVisibility(View.GONE);
                    switch (rank) {
                        case 0:
                            titleView.setText(2131888091);
                            // Formatting with count 0 means formatHtml always takes its second
                            // resource here, e.g. 2131888092 for rank 0.
                            subtitleView.setText(formatHtml(0, 2131888093, 2131888092));
                            iconView.setImageResource(2131231503);
                            break;
                        case 1:
                            titleView.setText(2131888112);
                            subtitleView.setText(formatHtml(0, 2131888116, 2131888115));
                            iconView.setImageResource(2131231510);
                            break;
                        case 2:
                            titleView.setText(2131888161);
                            subtitleView.setText(formatHtml(0, 2131888169, 2131888168));
                            iconView.setImageResource(2131231512);
                            break;
                        case 3:
                            titleView.setText(2131888140);
                            subtitleView.setText(formatHtml(0, 2131888146, 2131888145));
                            iconView.setImageResource(2131231508);
                            break;
                        case 4:
                            titleView.setText(2131888106);
                            subtitleView.setText(formatHtml(0, 2131888108, 2131888107));
                            iconView.setImageResource(2131231505);
                            break;
                        case 5:
                            titleView.setText(2131888125);
                            subtitleView.setText(formatHtml(0, 2131888108, 2131888107));
                            iconView.setImageResource(2131231506);
                            break;
                        case 6:
                            titleView.setText(2131888170);
                            subtitleView.setText(formatHtml(0, 2131888108, 2131888107));
                            iconView.setImageResource(2131231513);
                            break;
                        case 7:
                            titleView.setText(2131888099);
                            subtitleView.setText(formatHtml(0, 2131888101, 2131888100));
                            iconView.setImageResource(2131231504);
                            break;
                        case 8:
                            titleView.setText(2131888173);
                            subtitleView.setText(formatHtml(0, 2131888175, 2131888174));
                            iconView.setImageResource(2131231515);
                            boolean showPromo = PrefsHolder.isPromotionEnabled()
                                    && !TrackerUtils.isAppInstalled(ctx)
                                    && PrefsHolder.isPromotionAvailable();
                            promoView.setVisibility(showPromo ? View.VISIBLE : View.GONE);
                            promoText.setText(2131888716);
                            promoIcon.setImageResource(2131231514);
                            break;
                        case 9:
                            titleView.setText(2131888183);
                            subtitleView.setText(formatHtml(0, 2131888108, 2131888107));
                            iconView.setImageResource(2131231509);
                            break;
                    }
                } else {
                    statusIcon.setVisibility(View.GONE);
                    actionView.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.GONE);
                    countLabel.setVisibility(View.GONE);
                    subtitleView.setText(2131888172);
                    barView.setVisibility(View.GONE);
                    switch (rank) {
                        case 0:
                            // Rank 0 reverses those defaults: it shows the status icon, hides the
                            // action view and replaces the subtitle with the count-0 text.
                            statusIcon.setVisibility(View.VISIBLE);
                            actionView.setVisibility(View.GONE);
                            titleView.setText(2131888091);
                            subtitleView.setText(formatHtml(0, 2131888093, 2131888092));
                            iconView.setImageResource(2131231503);
                            break;
                        case 1:
                            // Ranks 1 to 9 keep the 2131888172 subtitle and set only title and
                            // icon.
                            titleView.setText(2131888112);
                            iconView.setImageResource(2131231510);
                            break;
                        case 2:
                            titleView.setText(2131888161);
                            iconView.setImageResource(2131231512);
                            break;
                        case 3:
                            titleView.setText(2131888140);
                            iconView.setImageResource(2131231508);
                            break;
                        case 4:
                            titleView.setText(2131888106);
                            iconView.setImageResource(2131231505);
                            break;
                        case 5:
                            titleView.setText(2131888125);
                            iconView.setImageResource(2131231506);
                            break;
                        case 6:
                            titleView.setText(2131888170);
                            iconView.setImageResource(2131231513);
                            break;
                        case 7:
                            titleView.setText(2131888099);
                            iconView.setImageResource(2131231504);
                            break;
                        case 8:
                            titleView.setText(2131888173);
                            iconView.setImageResource(2131231515);
                            boolean showPromo = PrefsHolder.isPromotionEnabled()
                                    && !TrackerUtils.isAppInstalled(ctx)
                                    && PrefsHolder.isPromotionAvailable();
                            promoView.setVisibility(showPromo ? View.VISIBLE : View.GONE);
                            promoText.setText(2131888716);
                            promoIcon.setImageResource(2131231514);
                            break;
                        case 9:
                            titleView.setText(2131888183);
                            iconView.setImageResource(2131231509);
                            break;
                    }
                }
                // getVisibility() == 0 is View.VISIBLE; this runs after all branches so it sees
                // the final promo state, and promoShown stops the event from repeating on later
                // binds.
                if (!promoShown && promoView.getVisibility() == 0) {
                    FireBaseTracker.getInstance(ctx).trackShowPWPPromotion("ReportMainActivity");
                    promoShown = true;
                }
                // Margins are set on every bind because holders move between positions: top is
                // always 0, sides use 2131165739, and only the last card takes its bottom margin
                // from 2131165273.
                if (position == items.size() - 1) {
                    RecyclerView.LayoutParams rlp = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
                    rlp.setMargins(
                            ctx.getResources().getDimensionPixelOffset(2131165739),
                            0,
                            ctx.getResources().getDimensionPixelOffset(2131165739),
                            ctx.getResources().getDimensionPixelOffset(2131165273)
                    );
                    vh.itemView.setLayoutParams(rlp);
                } else {
                    RecyclerView.LayoutParams rlp = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();

                    int sideMargin = ctx.getResources().getDimensionPixelOffset(2131165739);
                    rlp.setMargins(
                            sideMargin, 0,
                            ctx.getResources().getDimensionPixelOffset(2131165739),
                            ctx.getResources().getDimensionPixelOffset(2131165739)
                    );
                    vh.itemView.setLayoutParams(rlp);
                }
                // Reset on every bind since only rank 8 turns clickArea back on; a holder recycled
                // from a rank 8 card would otherwise keep a clickable area.
                vh.clickArea.setClickable(false);

                // Listeners are rebuilt on each bind, each a DebouncedClickListener around a
                // listener holding this adapter. Rank 0 sets none on actionView, which every
                // branch above hides for rank 0, and ranks outside 0 to 9 keep the holder's old
                // listeners.
                switch (rank) {
                    case 0:
                        vh.itemView.setOnClickListener(
                                new DebouncedClickListener(new AppReportDetailListener(this))
                        );
                        break;

                    case 1:
                        vh.itemView.setOnClickListener(
                                new DebouncedClickListener(new CallReportListener(this))
                        );
                        actionView.setOnClickListener(
                                new DebouncedClickListener(new DialogClickListener(this))
                        );
                        break;

                    case 2:
                        vh.itemView.setOnClickListener(
                                new DebouncedClickListener(new SymeNixReportListener(this))
                        );
                        actionView.setOnClickListener(
                                new DebouncedClickListener(new SymeNixCardListener(this))
                        );
                        break;

                    case 3:
                        vh.itemView.setOnClickListener(
                                new DebouncedClickListener(new NotificationReportListener(this))
                        );
                        actionView.setOnClickListener(
                                new DebouncedClickListener(new SubmitListener(this))
                        );
                        break;

                    case 4:
                        vh.itemView.setOnClickListener(
                                new DebouncedClickListener(new WtpPageReportListener(this))
                        );
                        actionView.setOnClickListener(
                                new DebouncedClickListener(new WtpBrowserCardListener(this))
                        );
                        break;

                    case 5:
                        vh.itemView.setOnClickListener(
                                new DebouncedClickListener(new WtpPage5ReportListener(this))
                        );
                        actionView.setOnClickListener(
                                new DebouncedClickListener(new WtpEmailCardListener(this))
                        );
                        break;

                    case 6:
                        vh.itemView.setOnClickListener(
                                new DebouncedClickListener(new WtpPage6ReportListener(this))
                        );
                        actionView.setOnClickListener(
                                new DebouncedClickListener(new WtpSocialCardListener(this))
                        );
                        break;

                    case 7:
                        vh.itemView.setOnClickListener(
                                new DebouncedClickListener(new PgmReportListener(this))
                        );
                        actionView.setOnClickListener(
                                new DebouncedClickListener(new EvriVoCardListener(this))
                        );
                        break;

                    // Rank 8 moves touches to inner views: itemView loses its listener, clickArea
                    // becomes clickable with its own listener, and actionButton, checkIcon and
                    // actionView each get one.
                    case 8:
                        vh.itemView.setOnClickListener(null);
                        vh.clickArea.setClickable(true);
                        vh.actionButton.setOnClickListener(
                                new DebouncedClickListener(new ReportPwpClickListener(this))
                        );
                        // The close listener also receives vh, unlike the others, which get only
                        // the adapter.
                        vh.checkIcon.setOnClickListener(
                                new DebouncedClickListener(new PwpCloseClickListener(this, vh))
                        );
                        vh.clickArea.setOnClickListener(
                                new DebouncedClickListener(new WifiDetailClickListener(this))
                        );
                        actionView.setOnClickListener(
                                new DebouncedClickListener(new WifiCheckClickListener(this))
                        );
                        break;

                    case 9:
                        vh.itemView.setOnClickListener(
                                new DebouncedClickListener(new WtpPage9ReportListener(this))
                        );
                        actionView.setOnClickListener(
                                new DebouncedClickListener(new WtpOtherCardListener(this))
                        );
                        break;
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, which matches the guard in onBindViewHolder.
        return this.items == null ? 0 : this.items.size();
    }
}
