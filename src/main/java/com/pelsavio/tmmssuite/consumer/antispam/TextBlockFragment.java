/*
 * Builds the text-blocking settings page, with rows for filter method, block action, auto-reply
 * message, annoying-text blocking, keywords and the blocked and approved lists, all read from the
 * AutoReplyManager store. bindViews runs from onActivityCreated: it looks the rows up in the host
 * activity and routes their clicks to onClick, which opens a dialog fragment or another activity,
 * or flips a setting. refreshState redraws every row from the store and the list providers.
 * onResume calls it, so returning from the opened activities updates the page, while the dialogs
 * report changes through the host's BlockSettingsListener. bindViews must run before refreshState,
 * which uses the bound views.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antispam.settings.AutoReplyManager;
import com.pelsavio.tmmssuite.antispam.provider.AntiSpamProvider;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.Tracker;

public class TextBlockFragment extends AntiSpamBaseFragment {
    /**
     * Obtained from AutoReplyManager.getInstance(), as in the two dialogs and SMSAnnoySetting,
     * which write the values this page reads.
     */
    private AutoReplyManager settings;

    private RelativeLayout filterMethodLayout = null;
    private TextView filterMethodDesc = null;
    /**
     * Created on first use and reused for later clicks.
     */
    private DialogFragment filterMethodDialog;

    private RelativeLayout actionLayout = null;
    private TextView actionDesc = null;

    private DialogFragment blockActionDialog;
    private RelativeLayout autoReplyLayout = null;
    private TextView autoReplyMsgView = null;

    private CheckBox annoyCheckBox = null;
    private TextView annoyDesc = null;

    private RelativeLayout keywordLayout = null;
    private TextView keywordDesc = null;

    private TextView blackListDesc;
    private TextView whiteListDesc;

    private RelativeLayout annoyBlockLayout;
    private RelativeLayout blackListLayout;
    private RelativeLayout whiteListLayout;

    public TextBlockFragment() {
        settings = AutoReplyManager.getInstance();
    }

    /**
     * Implemented by the host activity. Both dialog fragments call refreshView after saving a
     * changed policy, and each rejects a host without this interface in onAttach.
     */
    public interface BlockSettingsListener {
        void refreshView();
    }

    /**
     * Opens BWListActivity with the list type in the bundle. Callers pass 201 for the blocked list
     * and 200 for the approved list.
     */
    private void openListActivity(int listType) {
        final Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(getActivity(), BWListActivity.class);
        bundle.putInt("call_text_block", 101);
        bundle.putInt("block_list_type", listType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Turns the stored ';'-terminated list into a space-separated summary. Example: "spam;win;"
     * splits into "spam" and "win" (split drops the trailing empty piece), giving "spam win". A
     * null or empty value returns null.
     */
    private String buildKeywordSummary() {
        String keywords = settings.get(AutoReplyManager.KEY_ANNOY_KEYWORDS);

        if (TextUtils.isEmpty(keywords)) {
            return null;
        } else {
            return TextUtils.join(" ", keywords.split(";"));
        }
    }

    /**
     * Views are looked up through getActivity() rather than the fragment's own view, so this
     * relies on the inflated layout already being in the activity's hierarchy when
     * onActivityCreated runs.
     */
    private void bindViews() {
        filterMethodLayout = (RelativeLayout) getActivity().findViewById(
                R.id.rl_text_filtering_method);
        filterMethodDesc = (TextView) getActivity().findViewById(R.id.tv_filtering_method_desc);

        actionLayout = (RelativeLayout) getActivity().findViewById(
                R.id.rl_action);
        actionDesc = (TextView) getActivity().findViewById(R.id.tv_action_desc);

        autoReplyLayout = (RelativeLayout) getActivity().findViewById(
                R.id.rl_text_auto_reply);
        autoReplyMsgView = (TextView) getActivity().findViewById(
                R.id.tv_text_auto_reply_msg);

        annoyCheckBox = (CheckBox) getActivity().findViewById(
                R.id.cb_block_annoy);
        annoyDesc = (TextView) getActivity().findViewById(
                R.id.tv_block_annoy_desc);

        keywordDesc = (TextView) getActivity().findViewById(
                R.id.tv_filter_keyword_desc);

        keywordLayout =
                (RelativeLayout) getActivity().findViewById(R.id.rl_filter_keyword);
        // Made visible here; refreshState hides it again when annoying-text blocking is off.
        keywordLayout.setVisibility(View.VISIBLE);

        blackListDesc =
                (TextView) getActivity().findViewById(R.id.tv_text_black_list_desc);
        whiteListDesc =
                (TextView) getActivity().findViewById(R.id.tv_text_white_list_desc);

        annoyBlockLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_block_annoy_text);
        blackListLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_text_black_list);
        whiteListLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_text_white_list);

        // All seven rows send their clicks to this fragment's onClick.
        filterMethodLayout.setOnClickListener(this);
        actionLayout.setOnClickListener(this);
        autoReplyLayout.setOnClickListener(this);
        keywordLayout.setOnClickListener(this);
        annoyBlockLayout.setOnClickListener(this);
        blackListLayout.setOnClickListener(this);
        whiteListLayout.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.text_block_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the views here, before onResume, so that refreshState finds them set.
        bindViews();
    }

    private void showFilterMethodDialog() {
        if (filterMethodDialog == null) {
            filterMethodDialog = new SmsFilterMethodDialogFragment();
        }
        // Any exception from show is swallowed, so a failed show leaves the page unchanged.
        try {
            filterMethodDialog.show(getFragmentManager(), null);
        } catch (Exception e) {
        }
    }

    private void showActionDialog() {
        if (blockActionDialog == null) {
            blockActionDialog = new SmsBlockActionDialogFragment();
        }
        try {
            blockActionDialog.show(getFragmentManager(), null);
        } catch (Exception e) {
        }
    }

    private void openAutoReply() {
        Tracker.sendEvent(getActivity(),
                Tracker.CATEGORY_CLICK,
                getActivity().getClass().getSimpleName(),
                "TextAutoReply", 1);
        Intent intent = new Intent(getActivity(), EditAutoReplyMessage.class);
        intent.putExtra("call_text_block", 101);
        startActivity(intent);
    }

    /**
     * Flips the stored flag directly. The checkbox only mirrors it and is updated by refreshState
     * from the store.
     */
    private void toggleAnnoyBlock() {
        boolean setting = settings.get(AutoReplyManager.KEY_ANNOY_BLOCK);
        boolean newStatus = (setting ? false : true);

        settings.set(AutoReplyManager.KEY_ANNOY_BLOCK, newStatus);

        String trackerDetail = "";
        if (newStatus) {
            trackerDetail = "BlockAnnoyingTexts_ChangedTo_Enabled";
        } else {
            trackerDetail = "BlockAnnoyingTexts_ChangedTo_Disabled";
        }
        Tracker.sendEvent(getActivity(),
                Tracker.CATEGORY_SETTING_CHANGE,
                getActivity().getClass().getSimpleName(),
                trackerDetail, 1);

        refreshState();
    }

    private void openKeywordSettings() {
        Tracker.sendEvent(getActivity(),
                Tracker.CATEGORY_CLICK,
                getActivity().getClass().getSimpleName(),
                "TextBlockFilterKeywords", 1);
        Intent intent = new Intent(getActivity(), SMSAnnoySetting.class);
        // Saved keywords appear on this page through onResume once the keyword screen closes.
        startActivityForResult(intent, 3);
    }

    private void openBlackList() {
        Tracker.sendEvent(getActivity(),
                Tracker.CATEGORY_CLICK,
                getActivity().getClass().getSimpleName(),
                "TextBlockedList", 1);
        openListActivity(201);
    }

    private void openWhiteList() {
        Tracker.sendEvent(getActivity(),
                Tracker.CATEGORY_CLICK,
                getActivity().getClass().getSimpleName(),
                "TextApprovedList", 1);
        openListActivity(200);
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks that arrive while the fragment is not resumed or that carry no view.
        if (!isResumed() || view == null) return;
        switch (view.getId()) {
            case R.id.rl_text_filtering_method:
                showFilterMethodDialog();
                break;

            case R.id.rl_action:
                showActionDialog();
                break;

            case R.id.rl_text_auto_reply:
                openAutoReply();
                break;

            case R.id.rl_block_annoy_text:
                toggleAnnoyBlock();
                break;

            case R.id.rl_filter_keyword:
                openKeywordSettings();
                break;

            case R.id.rl_text_black_list:
                openBlackList();
                break;

            case R.id.rl_text_white_list:
                openWhiteList();
                break;
        }
    }

    /**
     * Redraws every row from the store and the list providers, and is called from onResume and
     * toggleAnnoyBlock.
     */
    public void refreshState() {
        // ignore requests while this fragment is in background
        if (isResumed() == false) {
            return;
        }

        // text block enabled: show filtering method and action
        if (settings.get(AutoReplyManager.KEY_TEXT_BLOCK_STATUS) == 1) {
            filterMethodLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            if (settings.get(AutoReplyManager.KEY_TEXT_BLOCK_ACTION) == 2) {
                // show auto reply if policy is block and reply
                autoReplyLayout.setVisibility(View.VISIBLE);
            } else {
                autoReplyLayout.setVisibility(View.GONE);
            }
        } else {
            // Any status other than 1 hides all three rows, whatever the block action is.
            filterMethodLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            autoReplyLayout.setVisibility(View.GONE);
        }

        // Policy 2 means approved senders only. Policy 3 and any unknown value show the
        // blocked-list label.
        switch (settings.get(AutoReplyManager.KEY_TEXT_FILTER_METHOD)) {
            case 2:
                filterMethodDesc.setText(R.string.sms_filter_list_whitelist);
                break;

            default:
                filterMethodDesc.setText(R.string.sms_filter_list_blacklist);
                break;
        }
        // update current block action
        switch (settings.get(AutoReplyManager.KEY_TEXT_BLOCK_ACTION)) {
            // Values 0 to 2 match the rows of SmsBlockActionDialogFragment; any other value clears
            // the label.
            case 0:
                actionDesc.setText(R.string.decline_sms);
                break;
            case 1:
                actionDesc.setText(R.string.decline_sms_no_log);
                break;
            case 2:
                actionDesc.setText(R.string.decline_sms_and_reply);
                break;
            default:
                actionDesc.setText("");
        }

        // update auto reply message
        if (settings.get(AutoReplyManager.KEY_TEXT_BLOCK_ACTION) == 2) {
            // The reply text is updated only for action 2 with a selected index inside the message
            // array. Otherwise the view keeps whatever text it had.
            String[] replyMsgs = settings.getReplyMessages();
            if (replyMsgs != null) {
                int count = replyMsgs.length;
                // index of the selected reply message
                int setting = settings.get(AutoReplyManager.KEY_AUTO_REPLY_INDEX);
                // Example: with three messages, index 3 fails the bound check, so no message is
                // shown from the array.
                if (count > 0 && setting >= 0 && setting < count) {
                    autoReplyMsgView.setText(replyMsgs[setting]);
                }
            }
        }

        // update annoy block settings
        boolean annoySetting = settings.get(AutoReplyManager.KEY_ANNOY_BLOCK);
        if (annoySetting) {
            annoyDesc.setText(R.string.enabled);

            keywordLayout.setVisibility(View.VISIBLE);
            keywordDesc.setText(buildKeywordSummary());
        } else {
            annoyDesc.setText(R.string.disabled);

            keywordLayout.setVisibility(View.GONE);
        }
        // Kept in step with the stored flag so the box matches the row text.
        annoyCheckBox.setChecked(annoySetting);

        String num = null;
        ContentResolver resolver = getResolver();
        // Only _id is fetched because just the row count is used. For example, 4 rows put "4" into
        // the black_list_number text, and 0 rows show the add-numbers hint.
        Cursor cursor = resolver.query(AntiSpamProvider.smsBlacklistUri, new String[] {
                "_id"
        }, null, null, null);
        // A null cursor is logged, and the description keeps its previous text.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                num = String.valueOf(cursor.getCount());
                blackListDesc.setText(String.format(
                        getString(R.string.black_list_number), num));
            } else {
                blackListDesc.setText(R.string.add_numbers_black_list);
            }
            // Closed as soon as the count is read, so no cursor is held between refreshes.
            cursor.close();
        } else {
            Logger.error("query item count in SMS black list fails");
        }

        // Uses the same count logic for the approved list.
        Cursor supportListCursor = resolver.query(AntiSpamProvider.smsWhitelistUri, new String[]{"_id"}, null, null, null);
        if (supportListCursor != null) {
            if (supportListCursor.getCount() > 0) {
                whiteListDesc.setText(String.format(
                        getString(R.string.white_list_number), String.valueOf(supportListCursor.getCount())));
            } else {
                whiteListDesc.setText(R.string.add_numbers_white_list);
            }
            supportListCursor.close();
        } else {
            Logger.error("query item count in SMS white list fails");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws after the dialogs or the opened activities have changed the store.
        refreshState();
    }

}
