/*
 * Opens ManualAddEmailAddress for one row's address, passing that address as the email_key extra.
 */
package app.ui.email;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.settings.ui.ManualAddEmailAddress;
import com.pelsavio.tmmssuite.consumer.settings.ui.SecondEmailSetupActivity;

import scan.result.ui.DetailListAdapter;

public final class SecondEmailLaunchListener implements View.OnClickListener {
    public final DetailListAdapter host;
    public final String email;

    public SecondEmailLaunchListener(DetailListAdapter host, String email) {
        this.host = host;
        this.email = email;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // host.activity is cast to SecondEmailSetupActivity, so a click throws ClassCastException
        // when the adapter belongs to any other activity.
        intent.setClass((SecondEmailSetupActivity) host.activity, ManualAddEmailAddress.class);
        intent.putExtra("email_key", email);
        ((SecondEmailSetupActivity) host.activity).startActivity(intent);
    }
}
