/*
 * Shows the call-blocking settings page. It inflates the page layout, binds its rows through the
 * host activity once that activity exists, and repaints every row from AutoReplyManager settings
 * and AntiSpamProvider list counts. The repaint runs each time the fragment resumes or a caller
 * asks for a refresh. Taps on the six rows come back to onClick, because this fragment is their
 * listener, and open a dialog, an editor or a list screen, or toggle a flag and repaint. bindViews
 * has to run before refreshViews, and refreshViews does nothing unless the fragment is resumed.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antispam.provider.AntiSpamProvider;
import com.pelsavio.tmmssuite.antispam.settings.AutoReplyManager;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.PermissionUtil;

public class CallBlockFragment extends AntiSpamBaseFragment {
    private RelativeLayout rl_filtering_method = null;
    private TextView tv_filtering_method = null;
    private TextView tv_filtering_method_desc = null;
    
    private RelativeLayout rl_action = null;
    private TextView tv_action = null;
    private TextView tv_action_desc = null;

    private RelativeLayout rl_auto_reply = null;
    private TextView tv_auto_reply = null;
    private TextView tv_auto_reply_msg = null;

    private CheckBox cb_block_annoy = null;
    private TextView tv_block_annoy = null;
    private TextView tv_block_annoy_desc = null;

    private TextView tv_black_list = null;
    private TextView tv_black_list_desc = null;
    private TextView tv_white_list = null;
    private TextView tv_white_list_desc = null;

    /**
     * Settings singleton shared with CallFilterMethodDialogFragment. Writes made there are read
     * back here on the next refresh.
     */
    private AutoReplyManager settings = AutoReplyManager.getInstance();

    /**
     * Created on first use and then reused, so repeated taps show the same dialog instance.
     */
    private DialogFragment methodDialog;
    private DialogFragment actionDialog;

    private RelativeLayout rl_block_annoy;
    private RelativeLayout rl_black_list;
    private RelativeLayout rl_white_list;

    /**
     * Implemented by the host activity. CallFilterMethodDialogFragment calls refresh after
     * changing the filter method, so this page can repaint.
     */
    public interface RefreshListener {
        void refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.call_block_page, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repainting on every resume picks up changes made in the auto-reply editor, in the list
        // screens and in the dialogs.
        refreshViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding waits until here because the rows are looked up through
        // getActivity().findViewById, which only finds them once this fragment's view is in the
        // activity's hierarchy.
        bindViews();
    }
    
    /*
     * Updates the views from the current call block settings
     */
    public void refreshViews() {
        // When not resumed, the call is ignored and the next onResume repaints instead. This also
        // keeps the method from touching rows before bindViews has filled them.
        if (isResumed()) {
            int callBlockSwitch = settings.get(AutoReplyManager.KEY_CALL_BLOCK_ENABLED);
            // Example: enabled 1 and action 1 shows the method, action and auto-reply rows.
            // Enabled 1 and action 0 hides only auto-reply. Any other enabled value hides all
            // three.
            if (callBlockSwitch == 1) {
                rl_filtering_method.setVisibility(View.VISIBLE);
                rl_action.setVisibility(View.VISIBLE);
                if (settings.get(AutoReplyManager.KEY_CALL_ACTION) == 1)
                    rl_auto_reply.setVisibility(View.VISIBLE);
                else
                    rl_auto_reply.setVisibility(View.GONE);
            } else {
                rl_filtering_method.setVisibility(View.GONE);
                rl_action.setVisibility(View.GONE);
                rl_auto_reply.setVisibility(View.GONE);
            }

            // Without CALL_PHONE, every row label turns gray and every row is disabled, so its
            // taps never reach onClick.
            if (PermissionUtil.hasPermission((Context) getActivity(), "android.permission.CALL_PHONE")) {
                tv_filtering_method.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_action.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_auto_reply.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_block_annoy.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_black_list.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_white_list.setTextColor(getActivity().getResources().getColor(R.color.black));
                rl_filtering_method.setEnabled(true);
                rl_action.setEnabled(true);
                rl_auto_reply.setEnabled(true);
                rl_block_annoy.setEnabled(true);
                rl_black_list.setEnabled(true);
                rl_white_list.setEnabled(true);
            } else {
                tv_filtering_method.setTextColor(getActivity().getResources().getColor(R.color.gray));
                tv_action.setTextColor(getActivity().getResources().getColor(R.color.gray));
                tv_auto_reply.setTextColor(getActivity().getResources().getColor(R.color.gray));
                tv_block_annoy.setTextColor(getActivity().getResources().getColor(R.color.gray));
                tv_black_list.setTextColor(getActivity().getResources().getColor(R.color.gray));
                tv_white_list.setTextColor(getActivity().getResources().getColor(R.color.gray));
                rl_filtering_method.setEnabled(false);
                rl_action.setEnabled(false);
                rl_auto_reply.setEnabled(false);
                rl_block_annoy.setEnabled(false);
                rl_black_list.setEnabled(false);
                rl_white_list.setEnabled(false);
            }

            // Codes 2 and 5 match the second and third entries of the dialog's policy table. Any
            // other value, including the 3 the dialog stores for its first entry, shows the
            // blacklist text.
            switch (settings.get(AutoReplyManager.KEY_FILTER_METHOD)) {
            case 2:
                tv_filtering_method_desc.setText(R.string.call_filter_list_whitelist);
                break;
            case 5:
                tv_filtering_method_desc.setText(R.string.call_filter_list_whitelist_allow_null);
                break;
            default:
                tv_filtering_method_desc.setText(R.string.call_filter_list_blacklist);
                break;
            }

            switch (settings.get(AutoReplyManager.KEY_CALL_ACTION)) {
            case 0:
                tv_action_desc.setText(R.string.hang_up_call);
                break;
            case 1:
                tv_action_desc.setText(R.string.hang_up_call_and_sms);
                break;
            case 2:
                tv_action_desc.setText(R.string.sound_off);
                break;
            // An unknown action code only logs and leaves the description showing whatever text it
            // had before.
            default:
                Logger.warn("undefined blocked phone action");
            }

            // The message is shown only for mode 2 with an index inside the array. Example: 3
            // messages and index 3 fail the bound check, so the previous text stays.
            if (settings.get(AutoReplyManager.KEY_AUTO_REPLY_MODE) == 2) {
                String[] msgs = settings.getAutoReplyMessages();
                if (msgs != null) {
                    int len = msgs.length;
                    int index = settings.get(AutoReplyManager.KEY_AUTO_REPLY_INDEX);
                    if (len > 0 && index >= 0 && index < len) {
                        tv_auto_reply_msg.setText(msgs[index]);
                    }
                }
            }

            // For this key, get returns a boolean. Without CALL_PHONE, neither the description nor
            // the checkbox is updated.
            if (PermissionUtil.hasPermission((Context) getActivity(), "android.permission.CALL_PHONE")) {
                boolean opt = settings.get(AutoReplyManager.KEY_BLOCK_ANNOY);
                if (opt) {
                    tv_block_annoy_desc.setText(R.string.enabled);
                } else {
                    tv_block_annoy_desc.setText(R.string.disabled);
                }
                cb_block_annoy.setChecked(opt);
            }

            // Only "_id" is projected because just the row count is used. The cursor is closed
            // once counted. A null cursor only logs and leaves the old description.
            ContentResolver resolver = getResolver();
            Cursor cursor = resolver.query(AntiSpamProvider.blacklistUri, new String[] {"_id"}, null, null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Example: a blacklist of 3 rows formats the black_list_number string with
                    // "3". An empty list shows the add-numbers prompt.
                    tv_black_list_desc.setText(String.format(getString(R.string.black_list_number), String.valueOf(cursor.getCount())));
                } else {
                    tv_black_list_desc.setText(R.string.add_numbers_black_list);
                }
                cursor.close();
            } else {
                Logger.warn("query item count in call black list fails");
            }

            cursor = resolver.query(AntiSpamProvider.whitelistUri, new String[] {"_id"}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    tv_white_list_desc.setText(String.format(getString(R.string.white_list_number), String.valueOf(cursor.getCount())));
                } else {
                    tv_white_list_desc.setText(R.string.add_numbers_white_list);
                }
                cursor.close();
            } else {
                Logger.warn("query item count in call white list fails");
            }
        }
    }
    
    /**
     * Bind views and widgets with event
     */
    private void bindViews() {
        // Activity-wide lookups return the first view with each id anywhere in the activity, not
        // only inside this fragment's own view.
        rl_filtering_method = ((RelativeLayout) getActivity().findViewById(R.id.rl_call_filtering_method));
        tv_filtering_method = ((TextView) getActivity().findViewById(R.id.tv_filtering_method));
        tv_filtering_method_desc = ((TextView) getActivity().findViewById(R.id.tv_call_filtering_method_desc));
        rl_action = ((RelativeLayout) getActivity().findViewById(R.id.rl_call_action));
        tv_action = ((TextView) getActivity().findViewById(R.id.tv_action));
        tv_action_desc = ((TextView) getActivity().findViewById(R.id.tv_call_action_desc));
        rl_auto_reply = ((RelativeLayout) getActivity().findViewById(R.id.rl_call_auto_reply));
        tv_auto_reply = ((TextView) getActivity().findViewById(R.id.tv_call_auto_reply));
        tv_auto_reply_msg = ((TextView) getActivity().findViewById(R.id.tv_call_auto_reply_msg));
        cb_block_annoy = (CheckBox) getActivity().findViewById(R.id.cb_call_block_annoy);
        tv_block_annoy = (TextView) getActivity().findViewById(R.id.tv_block_annoy);
        tv_block_annoy_desc = (TextView) getActivity().findViewById(R.id.tv_call_block_annoy_desc);

        tv_black_list = ((TextView) getActivity().findViewById(R.id.tv_black_list));
        tv_black_list_desc = ((TextView) getActivity().findViewById(R.id.tv_black_list_desc));
        tv_white_list = ((TextView) getActivity().findViewById(R.id.tv_white_list));
        tv_white_list_desc = ((TextView) getActivity().findViewById(R.id.tv_white_list_desc));

        rl_block_annoy = (RelativeLayout) getActivity().findViewById(R.id.rl_block_annoy);
        rl_black_list = (RelativeLayout) getActivity().findViewById(R.id.rl_call_black_list);
        rl_white_list = (RelativeLayout) getActivity().findViewById(R.id.rl_call_white_list);

        // The checkbox gets no listener of its own. Tapping its row runs toggleBlockAnnoy, and the
        // repaint then sets the checkbox to the stored value.
        rl_filtering_method.setOnClickListener(this);
        rl_action.setOnClickListener(this);
        rl_block_annoy.setOnClickListener(this);
        rl_auto_reply.setOnClickListener(this);
        rl_black_list.setOnClickListener(this);
        rl_white_list.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped row. Only the six rows registered in bindViews reach
        // a handler; any other id is ignored.
        switch (v.getId()) {
        case R.id.rl_call_filtering_method:
            showFilterMethodDialog();
            break;
        case R.id.rl_call_action:
            showActionDialog();
            break;
        case R.id.rl_call_auto_reply:
            openAutoReply();
            break;
        case R.id.rl_block_annoy:
            toggleBlockAnnoy();
            break;
        case R.id.rl_call_black_list:
            openBlockedList();
            break;
        case R.id.rl_call_white_list:
            openApprovedList();
            break;
        default:
            break;

        }
    }

    private void showFilterMethodDialog() {
        if (methodDialog == null) {
            methodDialog = new CallFilterMethodDialogFragment();
        }
        // isAdded keeps a second quick tap from adding the same fragment instance to the manager
        // again while it is already showing.
        if (!methodDialog.isAdded()) {
            methodDialog.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    private void showActionDialog() {
        if (actionDialog == null) {
            actionDialog = new CallBlockActionDialogFragment();
        }
        if (!actionDialog.isAdded()) {
            actionDialog.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    private void openAutoReply() {
        Tracker.track(getActivity(), Tracker.CATEGORY_CALL, getActivity().getClass()
                .getSimpleName(), "CallAutoReply", 1);

        Intent intent = new Intent(getActivity(), EditAutoReplyMessage.class);
        // 100 is the value passed for the call page. CallTextMainActivity passes 101 instead when
        // its second tab is current.
        intent.putExtra("call_text_block", 100);
        startActivity(intent);
    }

    private void toggleBlockAnnoy() {
        // Reads, inverts and stores the flag. Example: stored false becomes true and is tracked
        // with the Enabled event.
        boolean bNeedAnnoy = !settings.get(AutoReplyManager.KEY_BLOCK_ANNOY);

        settings.set(AutoReplyManager.KEY_BLOCK_ANNOY, bNeedAnnoy);

        String event = bNeedAnnoy ? "BlockAnnoyingCalls_ChangedTo_Enabled"
                : "BlockAnnoyingCalls_ChangedTo_Disabled";
        Tracker.track(getActivity(), Tracker.CATEGORY_SETTING, getActivity().getClass()
                .getSimpleName(), event, 1);
        // Repaints so the description and checkbox show the value just stored.
        refreshViews();
    }

    private void openBlockedList() {
        Tracker.track(getActivity().getApplicationContext(), Tracker.CATEGORY_CALL, getActivity()
                .getClass().getSimpleName(), "CallBlockedList", 1);

        // List type 201 opens the blocked list here, and openApprovedList passes 200 for the
        // approved list.
        openBwList(201);
    }

    private void openApprovedList() {
        Tracker.track(getActivity().getApplicationContext(), Tracker.CATEGORY_CALL, getActivity()
                .getClass().getSimpleName(), "CallApprovedList", 1);

        openBwList(200);
    }

    /**
     * Both extras go into one Bundle: the same call page code 100 as the auto-reply editor, plus
     * the list type chosen by the caller.
     */
    private void openBwList(int type) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(getActivity(), BWListActivity.class);

        bundle.putInt("call_text_block", 100);
        bundle.putInt("block_list_type", type);
        intent.putExtras(bundle);

        startActivity(intent);
    }
}
