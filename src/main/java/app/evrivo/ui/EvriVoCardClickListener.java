/*
 * Routes a click on the risk card. If app.billing2.AppUtils.canRunProtection fails, it opens the
 * permission screen tagged as coming from pay guard; otherwise it opens the result screen.
 */
package app.evrivo.ui;

import android.content.Intent;
import android.view.View;

import app.billing2.AppUtils;
import com.pelsavio.billingsecurity.ui.EvriVoResultActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;

public final class EvriVoCardClickListener implements View.OnClickListener {
    public final EvriVoCardHelper card;

    public EvriVoCardClickListener(EvriVoCardHelper card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        EvriVoCardHelper c = card;

        if (!AppUtils.canRunProtection(c.activity)) {
            Intent intent = new Intent(c.activity, AllowPermissionsActivity.class);
            // PermissionRequestListener sends the same is_source extra with the same value.
            intent.putExtra("is_source", "from_pay_guard");
            c.activity.startActivity(intent);
        } else {
            Intent intent = new Intent(c.activity, EvriVoResultActivity.class);
            c.activity.startActivity(intent);
        }
    }
}
