/*
 * Shows one stored auto-reply message, chosen by the "index" extra, and lets the user open it for
 * editing or delete it from the options menu. Deleting shifts later messages down one slot and
 * then repairs the call and text reply indices so they keep pointing at the same messages. onStart
 * reloads the text each time the screen becomes visible, so edits made in AddAutoReplyMessage show
 * on return.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antispam.settings.AutoReplyManager;

public class EditAutoReplyMessage extends AntiSpamBaseActivity {
    private AutoReplyManager autoReplyManager = AutoReplyManager.getInstance();
    private int selectedIndex = 0;
    private TextView messageView;

    /**
     * Tapping the message text opens AddAutoReplyMessage for the same index.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_msg:
            Intent intent = new Intent(this, AddAutoReplyMessage.class);
            intent.putExtra("index", selectedIndex);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_autoreply_sms);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedIndex = extras.getInt("index", 0);
            extras.getInt("call_text_block", 100);
        }

        messageView = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SubMenu deleteIcon = menu.addSubMenu(R.string.delete);
        // Item ids 10 and 11 are matched in onOptionsItemSelected; the submenu itself shows as an
        // always-visible delete icon.
        deleteIcon.add(Menu.NONE, 10, Menu.NONE, R.string.delete);
        deleteIcon.add(Menu.NONE, 11, Menu.NONE, R.string.cancel);

        MenuItem subDelete = deleteIcon.getItem();
        subDelete.setIcon(R.drawable.btn_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 10:
            removeSelectedMessage();
            // The screen closes after a delete attempt even when it was refused because only one
            // message was left.
            finish();
            break;
        case 11:
            finish();
            break;
        case android.R.id.home:
            finish();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void removeSelectedMessage() {
        String[] messageList = autoReplyManager.getMessages();
        // At least one message must remain, so a list of length 1 or less is left unchanged.
        if (messageList.length <= 1) {
            showToast(R.string.min_sms_count_notice);
        } else {
            // Example: [A, B, C, D] with selectedIndex 1 becomes [A, C, D, ""]; the array keeps
            // its length and the freed last slot is blank.
            for (int i = selectedIndex; i < messageList.length - 1; i++) {
                messageList[i] = messageList[i + 1];
            }
            messageList[messageList.length - 1] = "";
            autoReplyManager.setMessages(messageList);

            int callReplyIndex = autoReplyManager.get(AutoReplyManager.CALL_REPLY_INDEX_KEY).intValue();
            // Continuing the example: a reply index of 1 pointed at the deleted B and resets to 0;
            // 3 pointed at D, now at slot 2, so it drops to 2; 0 is unchanged. The text reply
            // index below follows the same rule.
            if (selectedIndex == callReplyIndex) {
                autoReplyManager.set(AutoReplyManager.CALL_REPLY_INDEX_KEY, Integer.valueOf(0));
            } else if (selectedIndex < callReplyIndex) {
                autoReplyManager.set(AutoReplyManager.CALL_REPLY_INDEX_KEY, Integer.valueOf(callReplyIndex - 1));
            }
            int textReplyIndex = autoReplyManager.get(AutoReplyManager.TEXT_REPLY_INDEX_KEY).intValue();
            if (selectedIndex == textReplyIndex) {
                autoReplyManager.set(AutoReplyManager.TEXT_REPLY_INDEX_KEY, Integer.valueOf(0));
            } else if (selectedIndex < textReplyIndex) {
                autoReplyManager.set(AutoReplyManager.TEXT_REPLY_INDEX_KEY, Integer.valueOf(textReplyIndex - 1));
            }
            showToast(R.string.deleted);
        }
    }

    private void showToast(int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        String[] messageList = autoReplyManager.getMessages();
        // Clamps an index past the end of the list to 0 so the lookup below stays in range.
        if (selectedIndex >= messageList.length) {
            selectedIndex = 0;
        }
        messageView.setText(messageList[selectedIndex]);
    }
}
