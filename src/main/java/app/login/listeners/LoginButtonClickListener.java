/*
 * Starts, on click, the same validate-and-login step that EnterKeyListener mode 0 starts on Enter.
 */
package app.login.listeners;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.login.ui.Login;

public final class LoginButtonClickListener implements View.OnClickListener {

    public final Login login;

    public LoginButtonClickListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        Login.validateAndLogin(login);
    }
}
