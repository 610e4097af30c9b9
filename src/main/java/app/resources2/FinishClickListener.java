/*
 * Click handler that only closes the RealtimeAlert4Url it was built with, storing nothing, unlike
 * AddUrlClickListener.
 */
package app.resources2;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4Url;

public final class FinishClickListener implements View.OnClickListener {
    public final RealtimeAlert4Url alert;

    public FinishClickListener(RealtimeAlert4Url realtimeAlert4Url) {
        this.alert = realtimeAlert4Url;
    }

    @Override
    public final void onClick(View v) {
        this.alert.finish();
    }
}
