/*
 * Lists stored secondary email addresses through a DetailListAdapter bound to emailList. onCreate
 * builds the view, shows the logged-in account, and, while the "is_fake_email_edit_state" flag is
 * unset, may record a "fake2" timestamp. onStart rebuilds the list from the sorted keys of
 * EmailStore.prefs. Both steps touch those prefs inside a lock on the "secondary_email_preference"
 * string.
 */
package com.pelsavio.tmmssuite.consumer.settings.ui;

import com.pelsavio.tmmspersonal.R;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import emaildata.EmailEntry;
import emaildata.EmailStore;
import app.prefs.PrefsHolder;

import app.dispatch.ComparatorFactory;

import scan.result.ui.DetailListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class SecondEmailSetupActivity extends TrackedActivity {
    public DetailListAdapter adapter;
    public EmailStore emailStore;
    /**
     * The same list is shared with the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    public final ArrayList emailList = new ArrayList();
    public TextView accountView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.emailStore = new EmailStore(getApplicationContext());
        setContentView(2131558853);
        getSupportActionBar().setTitle(2131888275);
        this.adapter = new DetailListAdapter(this, this, this.emailList);
        ListView listView = (ListView) findViewById(R.id.emailList);
        listView.setAdapter(this.adapter);
        NetworkJobManager mngr = NetworkJobManager.getInstance(this);
        this.accountView = (TextView) findViewById(R.id.second_email_account_text);
        // The account label is set only when logged in; otherwise it keeps whatever the layout
        // gives it.
        if (mngr.isLogin()) {
            this.accountView.setText(mngr.getAccount());
        }
        new EmailStore(getApplicationContext());
        if (!PrefsHolder.prefs.getBoolean("is_fake_email_edit_state", false)) {
            synchronized ("secondary_email_preference") {
                int email_count = EmailStore.getEmailCount();
                // Stores the current time under "fake2" only when fewer than two emails exist and
                // no timestamp is there yet; -1 marks absence, so this path never overwrites an
                // earlier value.
                if (email_count < 2 && email_count >= 0 && EmailStore.prefs.getLong("fake2", -1) == -1) {
                    EmailStore.prefs.putLong("fake2", new Date().getTime());
                }
            }
            PrefsHolder.prefs.putBoolean("is_fake_email_edit_state", true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Cleared first so that each start, including a return from another screen, shows the
        // store's current keys without duplicates.
        this.emailList.clear();
        String[] emails;
        // Read the stored keys and order them by their entries
        synchronized ("secondary_email_preference") {
            ArrayList sortedEmails = new ArrayList();
            String[] keys = EmailStore.prefs.allKeys();
            ArrayList entries = new ArrayList();
            if (keys != null) {
                for (String key : keys) {
                    entries.add(new EmailEntry(key));
                }
            }
            // ComparatorFactory(8) sets the order; the loop then takes each entry's key in that
            // order.
            Collections.sort(entries, new ComparatorFactory(8));
            for (int i = 0; i < entries.size(); i++) {
                sortedEmails.add((String) ((Map.Entry) entries.get(i)).getKey());
            }
            emails = (String[]) sortedEmails.toArray(new String[sortedEmails.size()]);
        }
        for (String email : emails) {
            this.emailList.add(email);
        }
        this.adapter.notifyDataSetChanged();
    }
}
