/*
 * Shows the licence-agreement screen and sends the user onward when they accept. onCreate applies
 * the locale, inflates the layout, restores pageIndex and fetches the shared PreferenceHelper and
 * NetworkJobManager. It then fills the views either as the agreement page or as the alternate
 * page. onAcceptClicked either opens ActivatePremiumActivity or records acceptance and opens
 * TmmsSuiteComMainEntry. Every resume checks the stored acceptance flag and closes the screen once
 * it is set, and the back and search keys are swallowed.
 */
package com.pelsavio.tmmssuite.consumer.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.settings.AntiTheftSettings;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamSettings;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import debug.DebugLog;
import com.pelsavio.tmmssuite.consumer.antispam.LicenseState;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.util.DeviceLocale;
import com.pelsavio.tmmssuite.util.RegionUrlUtil;

import java.util.Date;

public class EulaActivity extends Activity {
    /**
     * Selects the page onCreate builds: 0 is the agreement page and any other value is the
     * alternate page. Here it changes only through the saved-state restore, and
     * onSaveInstanceState writes it back so a recreated activity shows the same page.
     */
    int pageIndex = 0;

    private TextView titleView, subtitleView, eulaText1, eulaText2, eulaLinkText, learnMoreView;
    private Button acceptButton, closeButton;
    private PreferenceHelper preferenceHelper;
    private NetworkJobManager jobManager;

    /**
     * Trial editions keep the subtitle and both text blocks with the free-trial wording. All other
     * editions hide them, which leaves only the title, the link text and the buttons.
     */
    private void setupEulaPage() {
        final String model = android.os.Build.MODEL;
        // Three specific device models get a dedicated link colour resource. The empty check
        // covers a missing model string.
        if (!TextUtils.isEmpty(model)
                && (model.equals("Galaxy Fit")
                || model.equals("GT-S5360")
                || model.equals("GT-P1000"))) {
            eulaLinkText.setLinkTextColor(getResources().getColor(R.color.dialog_text_link_fix));
        }

        if (AntiSpamSettings.isFreeTrialEdition() || AntiSpamSettings.isTrialEdition()) {
            eulaText1.setText(getString(R.string.eula_free_trial));
        } else {
            subtitleView.setVisibility(View.GONE);
            eulaText1.setVisibility(View.GONE);
            eulaText2.setVisibility(View.GONE);
        }
        // The cessp and Japan editions use fixed link strings. Every other build formats a
        // region-specific redirect URL, passing the region once lowercased and once as returned,
        // and embeds it with the privacy URL in HTML link markup.
        if (AntiSpamSettings.isCesspEdition()) {
            eulaLinkText.setText(R.string.accept_eula_link4cessp);
        } else if (AntiSpamSettings.isJapanEdition()) {
            eulaLinkText.setText(R.string.accept_eula_link4JP);
        } else {
            String eulaCountry = RegionUrlUtil
                    .getEulaRegion(DeviceLocale.getLocale(EulaActivity.this));
            String redirectUrl = getString(R.string.url_eula_redirect,
                    eulaCountry.toLowerCase(), eulaCountry);
            eulaLinkText
                    .setText(Html.fromHtml(getString(
                            R.string.accept_eula_link, redirectUrl,
                            getString(R.string.url_eula_privacy))));
        }
        // Without LinkMovementMethod the anchors produced by Html.fromHtml would render but not
        // respond to taps.
        eulaLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        learnMoreView.setVisibility(View.GONE);

        closeButton.setText(R.string.eula_close);
        closeButton.setTextSize(16);
        acceptButton.setTextSize(16);
    }

    /**
     * Builds the page used when pageIndex is non-zero. Both text blocks become visible with their
     * own wording, the agreement link is hidden, and an underlined learn-more view gets its own
     * click listener.
     */
    final void setupFacebookPage() {
        titleView.setText(R.string.eula_fb_title);
        subtitleView.setVisibility(View.GONE);
        eulaText1.setText(R.string.eula_fb_desc1);
        eulaText1.setVisibility(View.VISIBLE);
        eulaText2.setText(R.string.eula_fb_desc2);
        eulaText2.setVisibility(View.VISIBLE);
        eulaLinkText.setVisibility(View.GONE);
        learnMoreView.setVisibility(View.VISIBLE);
        learnMoreView.setText(Html.fromHtml("<u>" + getString(R.string.learn_more) + "</u>"));
        learnMoreView.setOnClickListener(new LearnMoreClickListener(this));

        acceptButton.setText(R.string.eula_fb_join);
        closeButton.setText(R.string.eula_fb_skip);
        closeButton.setTextSize(12);
        acceptButton.setTextSize(16);
    }

    /**
     * When activation is needed, or for the cessp edition, this activity is not finished. In that
     * case onResume closes it later only if acceptance was stored in the meantime.
     */
    final void onAcceptClicked() {
        if (needsActivation() || AntiSpamSettings.isCesspEdition()) {
            Intent intent = new Intent();
            intent.setClass(this, ActivatePremiumActivity.class);
            startActivity(intent);
        } else {
            acceptEulaAndEnter();
        }
    }

    /**
     * The flag write, the fake sign-in and the first-use timestamp happen only on the first
     * acceptance; a repeat call just reopens the main entry. finish removes the agreement screen
     * from the back stack.
     */
    private void acceptEulaAndEnter() {
        DebugLog.info("in EulaActivity, start fake sign");
        if (!preferenceHelper.getEulaAccepted()) {

            preferenceHelper.setEulaAccepted(true);
            jobManager.startFakeSignIn(true);
            // -1 marks an unset first-use time, so an existing timestamp is never overwritten.
            if (AntiTheftSettings.getFirstUseTime() == -1L) {
                AntiTheftSettings.setFirstUseTime(new Date().getTime());
            }
        }
        startActivity(new Intent(this, TmmsSuiteComMainEntry.class));
        finish();
    }

    /**
     * Any one of three conditions is enough: licence type 1 outside the trial edition, a non-empty
     * prefill email, or isBBY returning true.
     */
    private boolean needsActivation() {
        return ((LicenseState.getType() == 1)
                && !AntiSpamSettings.isTrialEdition())
                || !TextUtils.isEmpty(jobManager.prefillEmail())
                || jobManager.isBBY();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView. The locale is applied first so the
        // inflated layout uses it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DeviceLocale.applyLocale(this);

        setContentView(R.layout.license_agreement);
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("PAGE_INDEX");
        }
        preferenceHelper = PreferenceHelper.getInstance(this);
        jobManager = NetworkJobManager.getInstance(getApplicationContext());
        titleView = (TextView) findViewById(R.id.tv_eula_title);
        subtitleView = (TextView) findViewById(R.id.tv_eula_title_sub);
        eulaText1 = (TextView) findViewById(R.id.tv_eula_1);
        eulaText2 = (TextView) findViewById(R.id.tv_eula_2);
        eulaLinkText = (TextView) findViewById(R.id.tv_eula_3);
        learnMoreView = (TextView) findViewById(R.id.tv_eula_4);
        acceptButton = (Button) findViewById(R.id.eula_accept);
        closeButton = (Button) findViewById(R.id.eula_close);

        if (pageIndex == 0) {
            setupEulaPage();
        } else {
            setupFacebookPage();
        }

        acceptButton.setOnClickListener(new AcceptButtonClickListener(this));

        closeButton.setOnClickListener(new CloseButtonClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so the user cannot leave the screen with back or
        // search.
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes the screen whenever the stored flag already says accepted, including on the first
        // resume.
        if (preferenceHelper.getEulaAccepted()) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle save) {
        super.onSaveInstanceState(save);
        save.putInt("PAGE_INDEX", pageIndex);
    }
}
