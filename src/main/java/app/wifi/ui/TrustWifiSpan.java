/*
 * A clickable text span for WifiScanResultActivity that opens TrustWifiActivity when tapped; it is
 * drawn underlined, in a color taken from the activity's resources.
 */
package app.wifi.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.TrustWifiActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity;

public final class TrustWifiSpan extends ClickableSpan {
    public final WifiScanResultActivity activity;

    public TrustWifiSpan(WifiScanResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The activity serves as the Context, so the new screen starts in the activity's own task
        // without needing FLAG_ACTIVITY_NEW_TASK.
        Context context = this.activity;
        context.startActivity(new Intent(context, TrustWifiActivity.class));
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // super first applies the default link color and underline; the two calls after it replace
        // the color and keep the underline.
        super.updateDrawState(textPaint);
        textPaint.setColor(activity.getResources().getColor(2131100032));
        textPaint.setUnderlineText(true);
    }
}
