/*
 * Screen for adding a new auto-reply message or editing an existing one, backed by the shared
 * AutoReplyManager list. onCreate reads an optional "index" extra to switch to edit mode and
 * prefill the field, and applies a length cap. Tapping save builds a longer copy of the stored
 * list and hands it back through setMessages, then closes the screen. Cancel and the action bar
 * home button close without saving.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import android.view.MenuItem;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antispam.settings.AutoReplyManager;

public class AddAutoReplyMessage extends AntiSpamBaseActivity {
    private AutoReplyManager autoReplyManager;
    /**
     * Position of the message being edited; -1 means a new message is being added.
     */
    private int editIndex;

    private EditText messageInput;

    public AddAutoReplyMessage() {
        this.autoReplyManager = AutoReplyManager.getInstance();
        this.editIndex = -1;
    }

    private void applyLengthFilter(EditText editText) {
        // The cap applies only when LicenseState reports state 1, and it is 60 minus the length of
        // the replystring resource, so a 20-character resource leaves 40 characters.
        if((LicenseState.getState()) == 1) {
            InputFilter[] arr_inputFilter = new InputFilter[]{new InputFilter.LengthFilter(60 -
                        this.getString(R.string.replystring).length())};
            editText.setFilters(arr_inputFilter);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save: {
                this.saveMessage();
                this.finish();
                break;
            }
            case R.id.btn_cancel: {
                this.finish();
                break;
            }
        }
    }

    protected void onCreate(Bundle bundle) {
        Bundle bundle1;
        String[] arr_s;
        super.onCreate(bundle);
        this.setContentView(R.layout.add_autoreply_sms);
        this.messageInput = (EditText)this.findViewById(R.id.tv_msg);
        // Any extras at all switch the screen to edit mode and its title, even when "index" is
        // missing or out of range, in which case the field stays empty.
        if((bundle1 = this.getIntent().getExtras()) != null) {
            this.editIndex = bundle1.getInt("index", -1);
            this.getSupportActionBar().setTitle(R.string.edit_message);
            arr_s = this.autoReplyManager.getMessages();
            if((this.editIndex >= 0) && (this.editIndex < arr_s.length)) {
                messageInput.setText(arr_s[this.editIndex]);
            }
        }
        // The filter is set after setText, so it limits later typing and does not trim the
        // prefilled text.
        this.applyLengthFilter(this.messageInput);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean bReturn = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                this.finish();
                break;
            }
            default: {
                bReturn = super.onOptionsItemSelected(menuItem);
                break;
            }
        }
        return bReturn;
    }

    private void saveMessage() {

        String message = this.messageInput.getText().toString();

        // An empty field stores nothing and only shows a notice, although onClick still finishes
        // the screen.
        if (message.length() != 0) {
            String[] autoreplyMessages = this.autoReplyManager.getMessages();
            // The new array is two slots longer than the stored list, and the existing entries are
            // copied into the front of it.
            String[] autoreplyMessageNewList = new String[autoreplyMessages.length + 2];

            for (int i = 0; i < autoreplyMessages.length; i++) {
                autoreplyMessageNewList[i] = autoreplyMessages[i];
            }

            // An index inside the stored list replaces that entry; otherwise, including -1, the
            // message goes into the first slot after the copied entries.
            if (this.editIndex != -1 && this.editIndex < autoreplyMessages.length) {
                autoreplyMessageNewList[this.editIndex] = message;
                autoreplyMessageNewList[autoreplyMessages.length] = "";
            } else {
                autoreplyMessageNewList[autoreplyMessages.length] = message;
                autoreplyMessageNewList[autoreplyMessages.length + 1] = "";
            }

            this.autoReplyManager.setMessages(autoreplyMessageNewList);

        } else {
            this.showToast(R.string.sms_null_notice);
        }
    }

    private void showToast(int v) {
        Toast.makeText(this.getApplicationContext(), v, Toast.LENGTH_LONG).show();
    }
}
