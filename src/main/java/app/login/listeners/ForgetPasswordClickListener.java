/*
 * Opens the forgotten-password page in a browser, with the address built by ServiceUtil from the
 * text currently in Login's email field.
 */
package app.login.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.service.ServiceUtil;

/**
 * 點擊"忘記密碼？"
 */
public final class ForgetPasswordClickListener implements View.OnClickListener {

    public final Login login;

    public ForgetPasswordClickListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        final Login a = this.login;

        try {
            Uri uri = Uri.parse(ServiceUtil.getForgetPwdUrl(a, a.emailInput.getText()));
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(uri);
            a.startActivity(i);
        } catch (Exception e) {
            Logger2.info(Login.logTag, " no browser could be opened for rating");
        }
    }
}
