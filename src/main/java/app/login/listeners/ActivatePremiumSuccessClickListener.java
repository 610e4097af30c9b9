/*
 * Finishes the premium-activation flow on tap: it sends the login-success broadcast through
 * Logger2.broadcast, opens the main entry screen and closes the activation activity.
 */
package app.login.listeners;

import android.content.Intent;
import android.view.View;

import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.login.ui.ActivatePremiumActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;

/**
 * 啟動付費功能時：點擊"完成登入"
 */
public final class ActivatePremiumSuccessClickListener implements View.OnClickListener {

    public final ActivatePremiumActivity activity;

    public ActivatePremiumSuccessClickListener(ActivatePremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("com.tmmssuite.consumer.login.success");
        final ActivatePremiumActivity a = this.activity;
        Logger2.broadcast(a, intent);
        a.startActivity(new Intent(a, TmmsSuiteComMainEntry.class));
        // Closing the activity here keeps Back from returning to the activation screen once the
        // main screen is open.
        a.finish();
    }
}
