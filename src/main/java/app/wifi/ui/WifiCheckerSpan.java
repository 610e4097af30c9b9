/*
 * A clickable text span for WtpWifiCheckerActivity that opens WifiScanResultActivity when tapped;
 * it is drawn underlined, in a color taken from the activity's resources.
 */
package app.wifi.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity;

public final class WifiCheckerSpan extends ClickableSpan {
    public final WtpWifiCheckerActivity activity;

    public WifiCheckerSpan(WtpWifiCheckerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The activity serves as the Context, so the result screen starts in the checker's own
        // task without needing FLAG_ACTIVITY_NEW_TASK.
        Context context = this.activity;
        context.startActivity(new Intent(context, WifiScanResultActivity.class));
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
