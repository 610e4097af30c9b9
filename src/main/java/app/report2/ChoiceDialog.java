/*
 * Builds a confirmation dialog from the dialog_simple_choice layout, with a title, a description,
 * an optional list and two buttons. The constructor inflates the views and creates a list adapter
 * with an empty HashSet for selections, then applies the mode and the items. setMode picks the
 * title and message strings for modes 0 to 13 and shows the list only for modes 8 and 9. setItems
 * gives the adapter a copy of the list. Display must go through showDialog, because only that
 * method sizes the window and installs the inflated content view. Each button tap passes through a
 * DebouncedClickListener, and both button listeners dismiss the dialog.
 */
package app.report2;

import com.pelsavio.tmmspersonal.R;

import app.guide.listener.DebouncedClickListener;
import app.report.list.ReportListAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

import app.util.AppUtils;

public final class ChoiceDialog extends AlertDialog {
    public final Button buttonCancel;
    public final Button buttonOk;
    public final View contentView;
    public final Context context;
    /**
     * Current mode. setMode handles 0 to 13; any other value leaves the title, message and list
     * visibility as they were.
     */
    public int mode;
    /**
     * Items last passed to setItems; the adapter holds its own copy.
     */
    public ArrayList items;
    /**
     * Receives the adapter's selection set on confirm. It may stay null, in which case confirming
     * only dismisses the dialog.
     */
    public SelectionCallback callback;
    /**
     * Its host set is what ConfirmClickListener reports to callback as the selection.
     */
    public final ReportListAdapter adapter;
    public final RecyclerView recyclerView;
    public final LinearLayoutManager layoutManager;
    public final TextView titleView;
    public final TextView messageView;

    public ChoiceDialog(Context context, int i, ArrayList items) {
        super(context);
        this.mode = i;
        this.context = context;
        LayoutInflater layoutInflaterFrom = LayoutInflater.from(context);
        this.layoutManager = new LinearLayoutManager(context);
        // 1 is LinearLayoutManager.VERTICAL, so the list scrolls vertically.
        this.layoutManager.setOrientation(1);
        this.items = items;
        ReportListAdapter listAdapter = new ReportListAdapter(1);
        // A fresh HashSet for each dialog, so every dialog starts with nothing selected.
        listAdapter.host = new HashSet();
        listAdapter.extra = LayoutInflater.from(context);
        this.adapter = listAdapter;
        // Inflated without a parent; showDialog later sets this view as the window's content.
        this.contentView = layoutInflaterFrom.inflate(R.layout.dialog_simple_choice, null, false);
        this.recyclerView = (RecyclerView) this.contentView.findViewById(R.id.comm_recycler_view);
        this.titleView = (TextView) this.contentView.findViewById(R.id.dialog_title);
        this.messageView = (TextView) this.contentView.findViewById(R.id.dialog_desc);
        this.buttonOk = (Button) this.contentView.findViewById(R.id.positiveButton);
        this.buttonCancel = (Button) this.contentView.findViewById(R.id.negativeButton);
        // setMode and setItems run last because both use the views found above.
        setMode(i);
        setItems(items);
        this.buttonCancel.setOnClickListener(new DebouncedClickListener(new ConfirmClickListener(this)));
        this.buttonOk.setOnClickListener(new DebouncedClickListener(new CancelClickListener(this)));
    }

    /**
     * Uses string i as a format and fills its placeholder with string i2, for example a title
     * template plus a feature name.
     */
    public final String format(int i, int i2) {
        Context context = this.context;
        return String.format(context.getResources().getString(i), context.getResources().getString(i2));
    }

    /**
     * Formats string_with_string, passing strings i and i2 as its two arguments.
     */
    public final String formatWithPrefix(int i, int i2) {
        Context context = this.context;
        return String.format(context.getResources().getString(R.string.string_with_string), context.getResources().getString(i), context.getResources().getString(i2));
    }

    public final void setMode(int i) {
        this.mode = i;
        // Modes 0 to 2, 10 and 12 use the hibernate title and description with a feature name.
        // Modes 3 to 7, 11 and 13 use the single-removal title with a combined message, and modes
        // 8 and 9 use fixed texts and show the list. Visibility 8 is View.GONE and 0 is
        // View.VISIBLE.
        switch (this.mode) {
            case 0:
                this.titleView.setText(format(R.string.text_hibernate_dia_title, R.string.virus_scan_anti_virus_text));
                this.messageView.setText(format(R.string.text_remove_from_hibernate_dia_desc, R.string.virus_scan_anti_virus_text));
                this.recyclerView.setVisibility(8);
                return;
            case 1:
                this.titleView.setText(format(R.string.text_hibernate_dia_title, R.string.rewards_hibernate));
                this.messageView.setText(format(R.string.text_remove_from_hibernate_dia_desc, R.string.rewards_hibernate));
                this.recyclerView.setVisibility(8);
                return;
            case 2:
                this.titleView.setText(format(R.string.text_hibernate_dia_title, R.string.shimmer_check_for_spam));
                this.messageView.setText(format(R.string.text_remove_from_hibernate_dia_desc, R.string.shimmer_check_for_spam));
                this.recyclerView.setVisibility(8);
                return;
            case 3:
                this.titleView.setText(format(R.string.title_remove_single_from_protectionlist, R.string.virus_scan_anti_virus_text));
                this.messageView.setText(formatWithPrefix(R.string.virus_scan_anti_virus_text, R.string.virus_alert_previous_detection));
                this.recyclerView.setVisibility(8);
                return;
            case 4:
                this.titleView.setText(format(R.string.title_remove_single_from_protectionlist, R.string.virus_scan_anti_virus_text));
                this.messageView.setText(formatWithPrefix(R.string.virus_scan_anti_virus_text, R.string.guide_content_protect));
                this.recyclerView.setVisibility(8);
                return;
            case 5:
                this.titleView.setText(format(R.string.title_remove_single_from_protectionlist, R.string.virus_scan_anti_virus_text));
                this.messageView.setText(formatWithPrefix(R.string.virus_scan_anti_virus_text, R.string.malware_scan_excusion_confirm_title));
                this.recyclerView.setVisibility(8);
                return;
            case 6:
                this.titleView.setText(format(R.string.title_remove_single_from_protectionlist, R.string.virus_scan_anti_virus_text));
                this.messageView.setText(formatWithPrefix(R.string.virus_scan_anti_virus_text, R.string.string_cant_find_threat));
                this.recyclerView.setVisibility(8);
                return;
            case 7:
                this.titleView.setText(format(R.string.title_remove_single_from_protectionlist, R.string.rewards_hibernate));
                this.messageView.setText(formatWithPrefix(R.string.rewards_hibernate, R.string.string_app_location_unkown));
                this.recyclerView.setVisibility(8);
                return;
            case 8:
                // Only modes 8 and 9 show the recycler view, so items given in any other mode stay
                // hidden.
                this.titleView.setText(R.string.button_whitelist_button);
                this.messageView.setText(R.string.allow_list_text);
                this.recyclerView.setVisibility(0);
                return;
            case 9:
                this.titleView.setText(R.string.antispam_whitelist_annotation);
                this.messageView.setText(R.string.antispam_whitelist_tips);
                this.recyclerView.setVisibility(0);
                return;
            case 10:
                this.titleView.setText(format(R.string.text_hibernate_dia_title, R.string.loss_overview_select_cleanup_files_title));
                this.messageView.setText(format(R.string.text_remove_from_hibernate_dia_desc, R.string.loss_overview_select_cleanup_files_title));
                this.recyclerView.setVisibility(8);
                return;
            case 11:
                this.titleView.setText(format(R.string.title_remove_single_from_protectionlist, R.string.loss_overview_select_cleanup_files_title));
                this.messageView.setText(formatWithPrefix(R.string.loss_overview_select_cleanup_files_title, R.string.guide_content_exclude));
                this.recyclerView.setVisibility(8);
                return;
            case 12:
                this.titleView.setText(format(R.string.text_hibernate_dia_title, R.string.app_lock));
                this.messageView.setText(format(R.string.text_remove_from_hibernate_dia_desc, R.string.app_lock));
                this.recyclerView.setVisibility(8);
                return;
            case 13:
                this.titleView.setText(format(R.string.title_remove_single_from_protectionlist, R.string.app_lock));
                this.messageView.setText(formatWithPrefix(R.string.app_lock, R.string.app_lock_whitelist_tips));
                this.recyclerView.setVisibility(8);
                return;
        }
    }

    /**
     * The list is stored even when it is null or empty, but the adapter and recycler are then left
     * untouched, so any earlier content stays. A non-empty list is copied into the adapter, which
     * is attached and refreshed.
     */
    public final void setItems(ArrayList arrayList) {
        this.items = arrayList;
        if (this.items == null || this.items.isEmpty()) {
            return;
        }
        ArrayList items = this.items;
        ReportListAdapter listAdapter = this.adapter;
        // The copy keeps later changes to the caller's list out of the adapter until setItems is
        // called again.
        listAdapter.items = new ArrayList(items);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    public final void showDialog() {
        // Window attributes and content are set only after show. If getWindow returns null, none
        // of them are applied.
        show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The width is 90 percent of the screen width, truncated to int: 1080 gives 972. A
            // height of -2 is WRAP_CONTENT.
            attributes.width = (int) (((double) AppUtils.getScreenWidth(this.context)) * 0.9d);
            attributes.height = -2;
            window.setAttributes(attributes);
            // Touches outside the dialog do not dismiss it, so it closes through its buttons or
            // another cancel path such as back.
            setCanceledOnTouchOutside(false);
            window.setBackgroundDrawableResource(R.drawable.bkg_dialog);
            window.setContentView(this.contentView);
        }
    }
}
