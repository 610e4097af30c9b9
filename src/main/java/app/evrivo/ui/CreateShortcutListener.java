/*
 * Handles a click on the pay guard fragment's shortcut row. It asks AppUtils to add a launcher
 * shortcut and, on older platforms only, confirms with a long toast.
 */
package app.evrivo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.util.AppUtils;
import com.pelsavio.billingsecurity.ui.EvriVoShortCutActivity;
import com.pelsavio.tmmssuite.consumer.R;

/**
 * Adds a home-screen shortcut that launches EvriVoShortCutActivity, labelled with the pay_guard
 * string and the pay guard icon.
 */
public final class CreateShortcutListener implements View.OnClickListener {
    public final EvriVoFragment fragment;

    public CreateShortcutListener(EvriVoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        EvriVoFragment f = fragment;
        Context context = f.getActivity();
        Intent launchIntent = new Intent(context, EvriVoShortCutActivity.class);
        AppUtils.addShortcut(context, launchIntent, context.getString(R.string.pay_guard), R.mipmap.ic_pay_guard);
        // The toast appears only below Android O (API 26); from O on, no message is shown here
        // after the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Toast.makeText(f.getActivity(), R.string.evrivo_shortcut_result, Toast.LENGTH_LONG).show();
        }
    }
}
