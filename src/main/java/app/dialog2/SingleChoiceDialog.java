/*
 * AlertDialog replacement that inflates its own layout and routes the standard AlertDialog setters
 * to its own views: title, message, buttons and a content container. A list of CheckableItem
 * entries is shown through SettingsListAdapter in mode 0. Row taps arrive in onItemClick, which
 * either moves the single selection with selectItem or toggles the row's check box, and then
 * reports the position to itemClickListener. The icon and custom-title setters do nothing, so the
 * icon set in initViews stays.
 */
package app.dialog2;

import com.pelsavio.tmmspersonal.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.guide.listener.DebouncedClickListener;

import app.log.Logger2;

import java.util.ArrayList;

public final class SingleChoiceDialog extends AlertDialog implements AdapterView.OnItemClickListener {
    public static final int defaultSelection = 0;
    /**
     * Assigned after initViews returns, so it is still null while initViews runs, which uses its
     * parameter instead; SettingsListAdapter inflates mode 0 rows with this field.
     */
    public final Context context;
    public FrameLayout contentContainer;
    public View customView;
    public TextView extraTextView;
    public ListView listView;
    /**
     * When true, rows show radio buttons and the selection moves through selectItem; when false,
     * rows show check boxes that toggle on their own.
     */
    public boolean multiChoice;
    public SettingsListAdapter adapter;
    public DialogInterface.OnClickListener itemClickListener;
    public ArrayList items;
    public TextView messageView;
    public Button negativeButton;
    public ImageView iconView;
    public Button neutralButton;
    public Button positiveButton;
    public TextView titleView;
    /**
     * When false, no selector is shown and no row is drawn in bold.
     */
    public boolean showSelectors = true;
    public boolean autoDismiss = true;
    /**
     * The entry selectItem unchecks next; it starts at 0, so the first selectItem call clears
     * entry 0 whether or not that entry was checked.
     */
    public int selectedIndex;

    public SingleChoiceDialog(Context context) {
        super(context);
        initViews(context);
        this.context = context;
    }

    public SingleChoiceDialog(Context context, int theme) {
        super(context, theme);
        initViews(context);
        this.context = context;
    }

    public final void initViews(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.alert_dialog_layout, (ViewGroup) null);
        this.iconView = (ImageView) inflate.findViewById(R.id.alert_icon);
        this.titleView = (TextView) inflate.findViewById(R.id.alert_title);
        this.messageView = (TextView) inflate.findViewById(R.id.alert_message);
        this.contentContainer = (FrameLayout) inflate.findViewById(R.id.alert_content_container);
        this.listView = (ListView) inflate.findViewById(R.id.alert_list);
        this.customView = inflate.findViewById(R.id.alert_custom_panel);
        this.negativeButton = (Button) inflate.findViewById(R.id.alert_negative);
        this.neutralButton = (Button) inflate.findViewById(R.id.alert_neutral);
        this.positiveButton = (Button) inflate.findViewById(R.id.alert_positive);
        this.extraTextView = (TextView) inflate.findViewById(R.id.alert_extra_text);
        // The values 8 are View.GONE; the container stays hidden until a setView overload makes it
        // visible.
        this.contentContainer.setVisibility(8);
        this.listView.setVisibility(8);
        this.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.dialog_icon));
        // super.setView is called because this class's own setView puts views inside
        // contentContainer, and calling it here would nest the whole layout inside one of its own
        // children.
        super.setView(inflate, 0, 0, 0, 0);
    }

    /**
     * Example: with selectedIndex 2, selectItem(5) unchecks entry 2, checks entry 5, sets
     * selectedIndex to 5 and then redraws the rows. items and adapter must be set, and both
     * indexes must be in range.
     */
    public final void selectItem(int i) {
        ((CheckableItem) this.items.get(this.selectedIndex)).checked = false;
        ((CheckableItem) this.items.get(i)).checked = true;
        this.selectedIndex = i;
        this.adapter.notifyDataSetChanged();
    }

    @Override // android.app.AlertDialog
    public final Button getButton(int i) {
        // The values -3, -2 and -1 are DialogInterface.BUTTON_NEUTRAL, BUTTON_NEGATIVE and
        // BUTTON_POSITIVE; any other value yields null, which both setButton overloads ignore.
        switch (i) {
            case -3:
                return this.neutralButton;
            case -2:
                return this.negativeButton;
            case -1:
                return this.positiveButton;
            default:
                return null;
        }
    }

    @Override // android.app.AlertDialog
    public final ListView getListView() {
        return this.listView;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long id) {
        CheckItemHolder checkItemHolder = (CheckItemHolder) view.getTag();
        // A view without a CheckItemHolder tag is ignored, so only rows built by
        // SettingsListAdapter mode 0 react.
        if (checkItemHolder != null) {
            Logger2.debug("AlertDialog", "onItemClick: " + i);
            CheckableItem checkableItem = (CheckableItem) this.items.get(i);
            if (this.multiChoice) {
                // Tapping the entry that is already checked changes nothing, but the tap is still
                // reported below.
                if (!checkableItem.checked) {
                    selectItem(i);
                }
            } else {
                CompoundButton checkBox = checkItemHolder.checkBox;
                // Toggling the check box fires the change listener that the adapter attached to
                // it.
                checkBox.setChecked(!checkBox.isChecked());
            }
            // itemClickListener must be set before rows are tapped, since every handled tap calls
            // it.
            this.itemClickListener.onClick(this, i);
        }
    }

    @Override // android.app.AlertDialog
    public final void setButton(int i, CharSequence charSequence, Message message) {
        // This overload only sets the text; the Message is not stored.
        TextView button = getButton(i);
        if (button != null) {
            button.setText(charSequence);
        }
    }

    /**
     * Ignored; the title always comes from the built-in titleView.
     */
    @Override // android.app.AlertDialog
    public final void setCustomTitle(View view) {
    }

    /**
     * Icon setters do nothing; the icon chosen in initViews stays.
     */
    @Override // android.app.AlertDialog
    public final void setIcon(int i) {
    }

    @Override // android.app.AlertDialog
    public final void setIconAttribute(int i) {
    }

    @Override // android.app.AlertDialog
    public final void setMessage(CharSequence charSequence) {
        this.messageView.setText(charSequence);
    }

    @Override // android.app.AlertDialog
    public final void setTitle(CharSequence charSequence) {
        this.titleView.setText(charSequence);
    }

    @Override // android.app.AlertDialog
    public final void setView(View view) {
        // Each call adds another child at full width and height (-1 is MATCH_PARENT) without
        // removing earlier ones.
        this.contentContainer.addView(view, new ViewGroup.LayoutParams(-1, -1));
        this.contentContainer.setVisibility(0);
    }

    @Override // android.app.AlertDialog
    public final void setIcon(Drawable drawable) {
    }

    @Override // android.app.AlertDialog
    public final void setButton(int i, CharSequence charSequence, DialogInterface.OnClickListener onClickListener) {
        Button button = getButton(i);
        if (button != null) {
            button.setText(charSequence);
            // The listener is wrapped so that it also receives this dialog and the button id; a
            // null listener still installs a DebouncedClickListener, wrapping null.
            button.setOnClickListener(new DebouncedClickListener(onClickListener == null ? null : new DialogButtonClickListener(onClickListener, this, i)));
        }
    }

    @Override // android.app.AlertDialog
    public final void setView(View view, int left, int top, int right, int bottom) {
        this.contentContainer.addView(view, new ViewGroup.LayoutParams(-1, -1));
        // Same as setView(View), with padding applied to the container as well.
        this.contentContainer.setPadding(left, top, right, bottom);
        this.contentContainer.setVisibility(0);
    }
}
