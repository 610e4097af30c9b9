/*
 * Opens the dialer screen from the call history screen, then reports the tap to the analytics
 * tracker.
 */
package app.callblock.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelsavio.callblock.ui.CallDialerActivity;
import com.pelsavio.callblock.ui.CallblockHistoryActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public final class OpenDialerClickListener implements View.OnClickListener {

    public final CallblockHistoryActivity activity;

    public OpenDialerClickListener(CallblockHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Context ctx = activity;
        // No extras are attached to this intent.
        Intent intent = new Intent(ctx, CallDialerActivity.class);
        ctx.startActivity(intent);
        // The tap is tracked only after the start request has been made.
        FireBaseTracker tracker = FireBaseTracker.getInstance(ctx);
        tracker.trackCallblockTapDialer();
    }
}
