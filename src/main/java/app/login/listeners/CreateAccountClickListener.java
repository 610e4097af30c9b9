/*
 * Opens the account-creation screen from Login, passing on the caller page, access key, over-seat
 * flag and the product extras that Login itself was started with.
 */
package app.login.listeners;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;

/**
 * 點擊"建立帳號"
 */
public final class CreateAccountClickListener implements View.OnClickListener {

    public final Login login;

    public CreateAccountClickListener(Login a) {
        this.login = a;
    }

    @Override
    public void onClick(View v) {
        Login a = this.login;

        // Without a network the listener only shows dialog 1017 and does not navigate.
        if (!a.isNetworkConnected(a)) {
            a.showDialog(1017);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(a, CreateAccountBaseInfoPageActivity.class);
        intent.putExtra("from_page", a.fromPage);
        intent.putExtra("input_ak", a.accessKey);
        intent.putExtra("isOverSeat", a.isOverSeat);
        // If Login's intent lacks these extras, getStringExtra gives null and null is forwarded.
        intent.putExtra("productID", a.getIntent().getStringExtra("productID"));
        intent.putExtra("productType", a.getIntent().getStringExtra("productType"));
        a.startActivity(intent);
    }
}
