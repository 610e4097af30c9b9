/*
 * Shows one blocked-URL log entry, read from the launching intent's extras, and lets the user
 * delete it from an action-bar submenu. The delete goes through BlockCounter.deleteLog. If the
 * password has not been checked yet, PasswordCheckActivity is started with request code
 * MENU_DELETE. The delete then happens in onActivityResult when that screen returns 100.
 * pwdChecked can arrive already set in the extras, or become true after a passed check. onStart
 * records a page view whose name depends on detailType.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.wtp.storage.BlockCounter;

public class WtpLogDetailActivity extends TrackedActivity {
    private static final String logTag = LogTagUtil.getTag(WtpLogDetailActivity.class);
    /**
     * Stays -1 if the activity has no extras; it is passed to deleteLog as the entry's id.
     */
    private int itemId = -1;
    private String blockTime = null;
    private String blockUrl = null;
    private String category = null;
    /**
     * A value of 0 selects delete type 0 and the "WTP" page name; any other value selects delete
     * type 1 and the "PC" page name.
     */
    private int detailType = 0;
    private String riskLevel = null;
    /**
     * When true, choosing delete removes the entry at once instead of opening the password screen.
     */
    private boolean pwdChecked = false;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult", "check resultCode" + resultCode);
        // 100 is returned once the password check has passed
        if (100 == resultCode) {
            // The request code matches MENU_DELETE because onOptionsItemSelected starts the
            // password check with that constant as its request code.
            switch (requestCode) {
                case MENU_DELETE:
                    int delType = (detailType == 0) ? 0 : 1;
                    BlockCounter.deleteLog(getApplicationContext(), delType, itemId);
                    Toast.makeText(getApplicationContext(), R.string.deleted, Toast.LENGTH_SHORT)
                            .show();
                    // Result code 1 tells the calling activity that this entry was removed.
                    setResult(1);
                    finish();
                    break;

                default:
                    break;
            }
            // This is set for any request code once the check passes, so later deletes from this
            // activity instance skip the password screen.
            pwdChecked = true;
        }
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker.trackActivity(this);

        setContentView(R.layout.wtp_log_item_detail);
        getSupportActionBar().setTitle(R.string.details);
        ActivityHelper.setupActionBar(this);

        // With no extras, every field keeps its default and the views keep the layout's own text.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            itemId = args.getInt("itemid");
            blockTime = args.getString("blocktime");
            blockUrl = args.getString("blockurl");
            detailType = args.getInt("detailType");
            category = args.getString("category");
            riskLevel = args.getString("risklevel");
            pwdChecked =  args.getBoolean("isPwdChecked", false);

            TextView timeTextView = (TextView) findViewById(R.id.wtp_log_time);
            TextView typeTextView = (TextView) findViewById(R.id.wtp_log_type);
            TextView urlTextView = (TextView) findViewById(R.id.wtp_log_url);
            TextView riskLevelTextView = (TextView) findViewById(R.id.wtp_log_level);

            String riskLevelStr = "";
            // Risk levels "0" to "3" map to named strings; any other value leaves the risk view
            // empty.
            if (riskLevel.equals("0")){
                riskLevelStr = getString(R.string.risk_type_name_0);
            } else if (riskLevel.equals("1")) {
                riskLevelStr = getString(R.string.risk_type_name_1);
            } else if (riskLevel.equals("2")) {
                riskLevelStr = getString(R.string.risk_type_name_2);
            } else if (riskLevel.equals("3")){
                riskLevelStr = getString(R.string.risk_type_name_3);
            }

            timeTextView.setText(blockTime);
            urlTextView.setText(blockUrl);
            riskLevelTextView.setText(riskLevelStr);
            typeTextView.setText(category);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // Id 263 builds an indeterminate progress dialog that cannot be cancelled and shows the
        // deleting message; every other id yields null.
        case 263:
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.wait_deleting));
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            dialog = progress;
            break;
        default:
            break;
        }
        return dialog;
    }
    
    // Options menu item ids
    public static final int MENU_DELETE = 10;
    public static final int MENU_CANCEL = 12;
    
    @Override
	public boolean onCreateOptionsMenu(final Menu menu) {
	    // The submenu itself is the visible action-bar button, shown with the delete icon; its two
	    // items either delete or cancel.
	    SubMenu fileCtrlMenu = menu.addSubMenu(R.string.delete);
        fileCtrlMenu.add(Menu.NONE, MENU_DELETE, 0, R.string.delete);
        fileCtrlMenu.add(Menu.NONE, MENU_CANCEL, 0, R.string.cancel);
        MenuItem item = fileCtrlMenu.getItem();    
        item.setIcon(R.drawable.btn_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
	}

	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        Logger.debug(logTag, "onOptionsItemSelected" + id);
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            if (item.getItemId() == MENU_DELETE) {
                // The password was already checked, so delete directly and close without waiting
                // for another result.
                if (pwdChecked) {
                    int delType = (detailType == 0) ? 0 : 1;
                    BlockCounter.deleteLog(getApplicationContext(), delType, itemId);
                    Toast.makeText(getApplicationContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
                    finish();
                    return ret;
                }
                // The extra "uninstall" is set to 0 for the password screen; its answer comes back
                // through onActivityResult.
                Intent i = new Intent(this, PasswordCheckActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("uninstall", 0);
                i.putExtras(bundle);
                this.startActivityForResult(i, MENU_DELETE);
            } else if (item.getItemId() == MENU_CANCEL) {
                finish();
                return ret;
            }
            // After the password screen is launched, control falls through to the superclass, and
            // its answer becomes the return value.
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

	@Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
    protected void onStart() {
        super.onStart();
        // detailType picks which of the two page names is tracked.
        if (detailType == 0) {
            Tracker.trackPageView("BlockUrlLogDetail_WTP");
        } else {
            Tracker.trackPageView("BlockUrlLogDetail_PC");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
