/*
 * Blocking page whose title and description come from the authkey error code stored by
 * MUPPreferenceHelper, with the OK button handled by AuthkeyExpireOkClickListener. onCreate picks
 * the texts once, and onResume closes the page once the stored code has been cleared.
 */
package com.pelsavio.tmmssuite.consumer.mup;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.service.MUPPreferenceHelper;
import com.pelsavio.tmmssuite.tracker.BaseSherlockFragmentActivity;

public class AuthkeyExpireBlockPage extends BaseSherlockFragmentActivity {

    Button okButton;
    TextView errorTitleView, errorDescView;
    MUPPreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.authkey_expire_block_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        okButton = (Button)findViewById(R.id.btn_authkey_expire_ok);
        okButton.setOnClickListener(new AuthkeyExpireOkClickListener(this));

        errorTitleView = (TextView)findViewById(R.id.tv_error_title);
        errorDescView = (TextView)findViewById(R.id.tv_error_desc);

        // The helper is kept in a field because onResume reads the code again later.
        preferenceHelper = MUPPreferenceHelper.getInstance(this);
        String errorCode = preferenceHelper.getAuthkeyErrorCode();

        // equals is called on the stored code directly, so this relies on getAuthkeyErrorCode
        // returning a non-null string here. Any code other than the two listed, including an empty
        // one, falls through to the expired texts.
        if (errorCode.equals("MU001041")) { // email changed
            errorTitleView.setText(R.string.pwd_email_change_title);
            errorDescView.setText(R.string.email_changed_error_desc);
        } else if (errorCode.equals("MU001042")) { // password changed
            errorTitleView.setText(R.string.pwd_email_change_title);
            errorDescView.setText(R.string.pwd_changed_error_desc);
        } else { // default case and authkey expired
            errorTitleView.setText(R.string.authkey_expired_block_title);
            errorDescView.setText(R.string.authkey_expired_invalid_desc);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // dont show this page if error code is cleared
        String errorCode = preferenceHelper.getAuthkeyErrorCode();
        // TextUtils.isEmpty treats both null and "" as cleared. The check runs on every resume, so
        // the page closes as soon as the user comes back after the code was reset.
        if (TextUtils.isEmpty(errorCode)) {
            finish();
        }
    }
}
