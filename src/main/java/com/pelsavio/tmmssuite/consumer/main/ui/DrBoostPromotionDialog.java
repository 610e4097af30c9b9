/*
 * Shows a title-less promotion screen with a download action and a "later" action, each handled by
 * a listener that receives this activity, and starts a DrBoostPromotionTask on every resume.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.util.DeviceLocale;

import java.lang.ref.WeakReference;

public class DrBoostPromotionDialog extends Activity {

    WeakReference dialogRef = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drboost_promotion_dialog);

        DeviceLocale.apply(this);

        findViewById(R.id.drboost_download).setOnClickListener(new DrBoostDownloadClickListener(this));

        TextView drboostLater = (TextView) findViewById(R.id.drboost_later);
        String strUnderlineLater = getString(R.string.later_ul,
                getString(R.string.popup_license_expire_later));
        // The formatted string is parsed as HTML, so any markup in the later_ul template is
        // applied to the later text.
        drboostLater.setText(Html.fromHtml(strUnderlineLater));
        drboostLater.setOnClickListener(new DrBoostLaterClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task object is created and executed on each resume, not only the first, so it runs
        // again whenever the screen returns to the foreground.
        new DrBoostPromotionTask(this).execute(null, null);
    }
}
