/*
 * Generic blocking page driven by an "ErrorCode" intent extra. The code picks the description
 * template, whether an uninstall prompt and a try-again button appear, and whether the maintenance
 * texts replace everything. All of these choices are made once in setupViews, which onCreate calls
 * after the layout is set.
 */
package com.pelsavio.tmmssuite.consumer.mup;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.BaseSherlockFragmentActivity;

public class CommonErrorBlockActivity extends BaseSherlockFragmentActivity {

    String errorCode;
    TextView errorTitleView, errorDescView, uninstallPromptView;
    Button tryAgainButton;

    private void setupViews() {
        // Every check below calls equals on this value, so the launching intent must carry this
        // extra.
        errorCode = getIntent().getStringExtra("ErrorCode");

        tryAgainButton = (Button)findViewById(R.id.btn_try_again);

        uninstallPromptView = (TextView)findViewById(R.id.tv_uninstall_prompt_desc);

        errorDescView = (TextView)findViewById(R.id.tv_common_error_desc);
        // LinkMovementMethod makes links in the HTML description clickable.
        errorDescView.setMovementMethod(LinkMovementMethod.getInstance());

        errorTitleView = (TextView)findViewById(R.id.tv_mu_common_error_title);

        int contentResId;
        if (isAuthkeyError(errorCode)) { // when authkey error
            uninstallPromptView.setVisibility(View.VISIBLE);

            contentResId = R.string.mu_authkey_error_ikb_content;
        } else {
            uninstallPromptView.setVisibility(View.GONE);

            contentResId = R.string.mu_common_error_content;
        }

        // Try again is offered only for these three codes, and only while MupLicenseStore reports
        // NONE. For any other code or status the button is hidden, though its listener is attached
        // either way.
        if (errorCode.equals("98000006") || errorCode.equals("MU001043") ||
                errorCode.equals("MU009000")) {
            if (MupLicenseStore.getStatus() == MupLicenseStatus.NONE) {
                tryAgainButton.setVisibility(View.VISIBLE);
            } else {
                tryAgainButton.setVisibility(View.GONE);
            }
        } else {
            tryAgainButton.setVisibility(View.GONE);
        }
        tryAgainButton.setOnClickListener(new TryAgainClickListener(this));

        // set ikb content
        if (!errorCode.equals("MU009000")) {
            // The template receives the more-detail URL as its first argument and the code as its
            // second, so each chosen string resource must use them in that order.
            String ikbContent = app.guard.SecurityHelper.Companion.buildMoreDetailUrl(this, "Full", errorCode);
            String description = String.format(getResources().getString(contentResId), ikbContent,
                errorCode);
            errorDescView.setText(Html.fromHtml(description));
        } else {
            // maintenance error case
            errorTitleView.setText(R.string.server_maintenance_title);
            errorDescView.setText(R.string.server_maintenance_content);
        }
    }

    /**
     * True for exactly four codes, each of which gets the authkey template and a visible uninstall
     * prompt.
     */
    private boolean isAuthkeyError(String errorCode) {
        return errorCode.equals("MU000010") || errorCode.equals("MU001005") ||
                errorCode.equals("MU001041") || errorCode.equals("MU001042");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mu_common_block_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
