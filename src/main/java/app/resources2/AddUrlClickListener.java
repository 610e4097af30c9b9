/*
 * Click handler for the URL alert: when the alert holds a non-empty current URL, it stores that
 * URL with the value true in the shared CategorySelection MMKV store, and in every case it then
 * closes the alert.
 */
package app.resources2;

import android.text.TextUtils;
import android.view.View;

import category.CategorySelection;

import com.pelsavio.tmmssuite.consumer.wtp.common.RealtimeAlert4Url;

public final class AddUrlClickListener implements View.OnClickListener {
    public final RealtimeAlert4Url alert;

    public AddUrlClickListener(RealtimeAlert4Url realtimeAlert4Url) {
        this.alert = realtimeAlert4Url;
    }

    @Override
    public final void onClick(View v) {
        RealtimeAlert4Url alert = this.alert;
        if (!TextUtils.isEmpty(alert.currentUrl)) {
            String str = alert.currentUrl;
            CategorySelection.store.encode(str, true);
        }
        alert.finish();
    }
}
