/*
 * Starts the contact edit screen from the scam alert list with no extras. The edit path from the
 * action-mode menu, by contrast, passes the index, number and names.
 */
package app.callblock.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelsavio.callblock.ui.CallblockScamAlertListActivity;
import com.pelsavio.callblock.ui.EditScamAlertContactActivity;

public final class OpenEditContactClickListener implements View.OnClickListener {

    public final CallblockScamAlertListActivity activity;

    public OpenEditContactClickListener(CallblockScamAlertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Context ctx = activity;
        Intent intent = new Intent(ctx, EditScamAlertContactActivity.class);
        ctx.startActivity(intent);
    }
}
