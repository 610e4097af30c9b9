/*
 * Handles a tap in the premium-activation screen that leads to access-key entry: it records the
 * trigger, starts a sign-in job on the activity's job manager, then opens InputAKActivity.
 */
package app.login.listeners;

import android.content.Intent;
import android.view.View;

import com.pelsavio.mpa.MpaUtil;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.ActivatePremiumActivity;

/**
 * 啟動付費功能時：點擊授權碼
 */
public final class ActivatePremiumInputClickListener implements View.OnClickListener {

    public final ActivatePremiumActivity activity;

    public ActivatePremiumInputClickListener(ActivatePremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final ActivatePremiumActivity a = this.activity;

        MpaUtil.recordLoginTrigger(a, "fromActivatePrem");

        a.jobManager.startFakeSignIn(true);
        Intent i = new Intent(a, InputAKActivity.class);
        // LoginResultReceiver treats a fromPage of 107 like 103 and -1, which sends it down the
        // access-key branch.
        i.putExtra("from_page", 107);
        a.startActivity(i);
    }
}
