/*
 * Serves as both the app's launch entry and its sign-in form, and which one it acts as depends on
 * the "from_page" extra. Without it (fromPage -1), onCreate never builds the form: it resolves any
 * deep link, possibly through Firebase Dynamic Links, and handleDeepLink picks the landing page,
 * the main screen or a feature screen and finishes. With it, onCreate builds the email/password
 * form and validateAndLogin checks the input, starts a credential request on NetworkJobManager and
 * shows a progress dialog. LoginResultReceiver is registered for the token, account-creation and
 * license success and error actions, and onDestroy unregisters it. The static helpers take the
 * activity as self, and navigateAfterLogin broadcasts success and opens the page that matches
 * fromPage.
 */
package com.pelsavio.tmmssuite.consumer.login.ui;

import app.receiver.DialogCancelListener;

import app.log.Logger2;

import app.teltebex.ui.FocusChangeListener;

import app.report.listener.ActivityMessageHandler;

import app.debug.DialogDismissClick;

import app.login.listeners.LoginResultReceiver;
import app.login.listeners.ForgetPasswordClickListener;
import app.login.listeners.CreateAccountClickListener;
import app.login.listeners.LoginDialogClickListener;
import app.login.listeners.DialogBackKeyListener;
import app.login.listeners.AttachStateListener;
import app.login.listeners.LoginButtonClickListener;
import app.login.listeners.EnterKeyListener;

import app.tutorial.ViewFinder;


import app.menu.MenuCommonOperation;

import app.account.listeners.TransferLicenseDialogClickListener;
import app.account.listeners.DialogKeyListener;
import app.account.listeners.FieldFocusChangeListener;

import app.guide.listener.DebouncedClickListener;

import app.receiver.ClickDispatcher;

import app.dialog2.DialogBuilder;

import app.util.AppUtils;

import app.log.DigestUtil;

import app.guard.SecurityHelper;

import app.sss.SssHelper;

import app.license.LicenseUtils;

import app.license.PaymentStatusManager;

import app.feature.FeatureGate;

import app.crash2.SsoProviderHelper;

import app.prefs.PrefsHolder;

import crypto.AesDecryptor;

import app.lifecycle.LocaleMapper;

import support.SupportUrlResolver;





import com.pelsavio.trendvpn.core.SwitchRunnable;

import com.pelsavio.tmmssuite.tracker.TrackerPrefs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.LicenseExtend;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity;
import com.pelsavio.tmmssuite.consumer.sss.SssDeepLinkData;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity;
import com.pelsavio.tmmssuite.ikb.SupportDetailLink;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.fcm.CloudMessageManager;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Pattern;

// tracked activity
public class Login extends TrackedActivity
{
    public static final String logTag = Logger2.getTag(Login.class);

    /**
     * Static, so another screen can set these before this one resumes. onResume copies pendingText
     * into the email box once and clears the flag, but only on the form path.
     */
    public static boolean hasPendingText = false;
    public static String pendingText = null;
    /**
     * Read by dialog 101 to choose the support link. Any value other than the three codes it
     * handles, including the initial -1, gets the link with an empty code.
     */
    public int errorCode = -1;
    /**
     * Taken from the "from_page" extra. At -1 onCreate leaves the form views, menuHandler and
     * jobManager null. Other values choose the theme, hide the sign-up links (107 with a prefill,
     * 112, 113) and pick the target in navigateAfterLogin.
     */
    public int fromPage = -1;
    public boolean isOverSeat = false;
    /**
     * Static and overwritten by validateAndLogin just before each credential request: the email
     * with all whitespace removed and the password exactly as typed.
     */
    public static String email;
    public static String password;
    public EditText emailInput;
    public EditText passwordInput;
    public Button loginButton;
    public TextView helpLink;
    public TextView signUpLink;
    public TextView emailError;
    public TextView passwordError;
    /**
     * From the "input_ak" extra; dialog 1030 hands it to its transfer-license button listener.
     */
    public String accessKey = null;
    public String credentialRequestId = null;
    /**
     * Created and shown by validateAndLogin. dismissProgress resets it to null only after it has
     * dismissed a dialog that was showing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Static, so it lasts for the whole process. The first handleDeepLink call that reaches the
     * default branch opens the landing page without the EULA and clears it, and later calls go on
     * to the main-screen logic.
     */
    public static boolean isFirstLaunch = true;

    public NetworkJobManager jobManager;
    public MenuCommonOperation menuHandler;
    public long lastActionTime = 0;
    /**
     * navigateAfterLogin posts message 1 to it after 500 ms for fromPage 104; onDestroy removes
     * all pending messages.
     */
    public final ActivityMessageHandler delayHandler = new ActivityMessageHandler(this);
    public boolean loginInProgress = false;

    public final LoginResultReceiver actionReceiver = new LoginResultReceiver(this);
    /**
     * Built in onCreate from a license-update link and forwarded as "key_sss_deep_link" by
     * openLandingPage and by openMainScreen when it is non-null.
     */
    public SssDeepLinkData sssDeepLinkData;
    public ImageView showPasswordButton;
    public View toggleContainer;

    /**
     * Has three exits. A cloud message with id browser_open_url is handled and finished at once.
     * The launcher path (fromPage -1) hands the link to routing and returns. Every other start
     * builds the form and registers the receiver, unless no job manager or no guid digest is
     * available, which finishes early.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        Logger2.debug("Performance", "Launched TMMS");

        // A license-update link needs both an access-token and a caid parameter. If either is
        // missing, get(0) on the empty list throws, the Throwable catch swallows it and the data
        // stays null.
        Intent originalIntent = getIntent();
        if (originalIntent != null) {
            Uri deepLinkUri = getIntent().getData();
            SssDeepLinkData sssDeepLinkData = null;
            try {
                if (deepLinkUri != null) {
                    String host = deepLinkUri.getAuthority();
                    if ("license-update".equals(host)) {
                        String accessToken = deepLinkUri.getQueryParameters("access-token").get(0);
                        String caid = deepLinkUri.getQueryParameters("caid").get(0);
                        boolean isSss = deepLinkUri.getBooleanQueryParameter("is-sss", false);
                        // Both the hyphen and the underscore spellings of the flag are accepted.
                        // The underscore form is read only when the hyphen form is absent or
                        // false.
                        if (!isSss) {
                            isSss = deepLinkUri.getBooleanQueryParameter("is_sss", false);
                        }
                        sssDeepLinkData = new SssDeepLinkData(accessToken, caid, isSss);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Set before the paths split, so openLandingPage and openMainScreen can forward it on
            // the launcher path.
            this.sssDeepLinkData = sssDeepLinkData;
        }

        // Every cloud-message intent with extras has its bundle stored. Only id browser_open_url
        // stops here, and it needs its own super.onCreate and setContentView because it returns
        // before the shared ones.
        if (CloudMessageManager.isCloudMessageReceived(this.getIntent())) {
            if(getIntent() != null && getIntent().getExtras() != null) {
                CloudMessageManager.setAvailableBundle(this.getIntent().getExtras());
                String id = getIntent().getExtras().getString("id");
                if ("browser_open_url".equals(id)) {
                    super.onCreate(savedInstanceState);
                    setContentView(2131558491);
                    CloudMessageManager.handleBackgroundMsg(this);
                    finish();
                    return;
                }
            }
        }

        // A missing extra gives -1. requestWindowFeature must run before any content view is set,
        // which is why the window is configured before either super.onCreate call.
        this.fromPage = getIntent().getIntExtra("from_page", -1);
        if (this.fromPage == -1)
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        else
            setTheme(2131951902);

        Logger2.debug(logTag, "onCreate");

        accessKey = getIntent().getStringExtra("input_ak");
        isOverSeat = getIntent().getBooleanExtra("isOverSeat", false);

        if (this.fromPage == -1) {
            Uri linkURI = getIntent().getData();
            Logger2.debug(logTag, String.format("mFromPage is %s, input AK is %s, " +
                    "AKOverSeat is %b, linkURI is %s", fromPage, accessKey, isOverSeat, linkURI));
            super.onCreate(savedInstanceState, true, true);
            Logger2.info(logTag, "mFromPage is -1, it means start from launcher");
            // Takes one of three routes. With no link, it routes at once. With a link but no
            // usable Play services, it routes the raw link. Otherwise Firebase resolves the link:
            // success uses the resolved link when there is one, else the raw link, and failure
            // uses the raw link. The listeners are tied to this activity, so they are dropped when
            // it stops.
            if (linkURI == null || TextUtils.isEmpty(linkURI.toString())) {
                handleDeepLink(linkURI);
            } else if (GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                Logger2.warn(logTag, "isGooglePlayServicesAvailable:false");
                handleDeepLink(linkURI);
            } else {
                Task<PendingDynamicLinkData> task = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
                task.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData result)
                    {
                        handleDeepLink((result != null && result.getLink() != null) ? result.getLink() : linkURI);
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception)
                    {
                        handleDeepLink(linkURI);
                    }
                });
            }
            // Returns before the menu, job manager, views and receiver are set up, so onResume and
            // onDestroy have to cope with those being absent.
            return;
        } else {
            super.onCreate(savedInstanceState, true, false);
        }

        this.menuHandler = new MenuCommonOperation(this);

        jobManager = NetworkJobManager.getInstance(this);

        // Without a job manager the form cannot send requests, so the activity closes.
        if (jobManager == null) {
            finish();
            return;
        }

        // The guid is hashed with MD5. If there is no guid or no digest, the user sees a toast and
        // the activity finishes. The uuid, locale and model are used below only in the debug log.
        String uuid = null;
        String guid = ViewFinder.getGuid(this);
        if (guid != null)
            uuid = DigestUtil.digestBytes("MD5", guid.getBytes());

        if (uuid == null) {
            Logger2.error(logTag, "can not get guid");
            Toast.makeText(getApplicationContext(), getString(2131886629), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        String local = getResources().getConfiguration().locale.toString();
        String maplocal = LocaleMapper.mapLanguage(local);
        String model = Build.MODEL;
        try {
            if (model != null)
                model = new String(model.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            model = null;
            e.printStackTrace();
        }
        Logger2.debug(logTag, "guid:" + uuid + ", local:" + local + ", maplocal:" + maplocal + ", model:" + model);

        AppUtils.setupWindow(this);
        setContentView(2131558865);
        getSupportActionBar().setTitle(getString(2131888335));
        loginButton = (Button) findViewById(2131363650);
        emailInput = (EditText) findViewById(2131361846);
        passwordInput = (EditText) findViewById(2131363282);
        emailInput.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        passwordInput.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        showPasswordButton = findViewById(2131363288);
        toggleContainer = findViewById(2131363287);
        // Both inputs and the show-password toggle get their listeners before any text is
        // prefilled.
        passwordInput.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        showPasswordButton.setOnClickListener(new DebouncedClickListener(new ClickDispatcher(this, 9)));

        String prefEmail = jobManager.prefillEmail();
        Log.i("Login", "Login-prefill: " + prefEmail);
        String registeredEmail = PreferenceHelper.getInstance(this).getMbrEmail();

        // A prefill from the job manager wins over the stored registered email. Either one counts
        // only if it is non-empty and contains '@'. A prefilled email locks the field and moves
        // focus to the password. Each branch posts a SwitchRunnable to the focused field after 300
        // ms.
        if ((prefEmail != null && !prefEmail.equals("") && prefEmail.contains("@"))) {
            emailInput.setText(prefEmail);
            emailInput.setEnabled(false);
            passwordInput.requestFocus();
            passwordInput.postDelayed(new SwitchRunnable(passwordInput, 9), 300);
        } else if (registeredEmail != null && !registeredEmail.equals("") && registeredEmail.contains("@")) {
            emailInput.setText(registeredEmail);
            emailInput.setEnabled(false);
            passwordInput.requestFocus();
            passwordInput.postDelayed(new SwitchRunnable(passwordInput, 9), 300);
        } else {
            emailInput.requestFocus();
            emailInput.postDelayed(new SwitchRunnable(emailInput, 9), 300);
        }
        helpLink = (TextView) findViewById(2131362459);
        signUpLink = (TextView) findViewById(2131362218);
        // Only an exact empty string fails the prefill check, so fromPage 107 with a null prefill
        // also hides the sign-up link and its container.
        if ((fromPage == 107 && !"".equals(jobManager.prefillEmail()))
                || (fromPage == 112 || fromPage == 113)) {
            signUpLink.setVisibility(View.GONE);
            ((LinearLayout) findViewById(2131363035)).setVisibility(View.GONE);
        }
        emailError = (TextView) findViewById(2131363891);
        passwordError = (TextView) findViewById(2131364164);
        emailInput.setOnFocusChangeListener(new FieldFocusChangeListener(this, 2));
        // The view gets an attach listener and an inline icon only when isCesspEnabled is false. A
        // decode or span error is printed and leaves the original text.
        if (!SecurityHelper.isCesspEnabled()) {
            TextView emailinputtwo = (TextView) findViewById(2131361848);
            emailinputtwo.addOnAttachStateChangeListener(new AttachStateListener(emailinputtwo, 0));
            try {
                String t = emailinputtwo.getText().toString();
                // Three spaces are appended and the span covers the second one. For example, "Hi"
                // becomes "Hi   " (length 5), and the icon takes index 3, so one space follows it.
                t = t + "   ";
                SpannableString ss = new SpannableString(t);
                Bitmap rawBitmap = BitmapFactory.decodeResource(this.getResources(), 2131231021);
                ImageSpan imageSpan = new ImageSpan(this, rawBitmap);
                // place the icon in the trailing padding added above
                ss.setSpan(imageSpan, ss.length() - 2, ss.length() - 1, 0);
                emailinputtwo.setText(ss, TextView.BufferType.SPANNABLE);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Runs after the icon block, so on these pages the new text replaces the spanned text set
        // above.
        if (fromPage == 112 || fromPage == 113) {
            TextView welcomeBanner = (TextView) findViewById(2131361848);
            welcomeBanner.setText(2131887460);
        }

        // Every button and link goes through DebouncedClickListener. The Enter key on the password
        // field is handled by EnterKeyListener.
        loginButton.setOnClickListener(new DebouncedClickListener(new LoginButtonClickListener(this)));
        helpLink.setOnClickListener(new DebouncedClickListener(new ForgetPasswordClickListener(this)));
        passwordInput.setOnKeyListener(new EnterKeyListener(this, 0));
        signUpLink.setOnClickListener(new DebouncedClickListener(new CreateAccountClickListener(this)));

        // Registered only here, at the end of the form path. No other path in onCreate reaches
        // this point.
        IntentFilter filters = new IntentFilter();
        filters.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ");
        filters.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
        filters.addAction("com.tmmssuite.consumer.createaccount.success");
        filters.addAction("com.tmmssuite.consumer.createaccount.net.error");
        filters.addAction("com.pelsavio.tmmssuite.GetLicenseRequest.succ");
        filters.addAction("com.pelsavio.tmmssuite.GetLicenseRequest.erro");
        Logger2.registerReceiver(this, actionReceiver, filters);
    }

    /**
     * Builds the dialog for an id given to showDialog, and unknown ids return null. Android caches
     * each created dialog per activity, so values read here, such as errorCode or accessKey, are
     * the ones current when that id is first shown.
     */
    @Override
    public final Dialog onCreateDialog(int id)
    {
        LayoutInflater inflater = this.getLayoutInflater();
        View view = null;
        DialogBuilder alertDialog = null;
        switch (id) {

            case 101:
                view = inflater.inflate(2131558646, null);
                TextView reasontext0 = (TextView) view.findViewById(2131363999);
                reasontext0.setText(2131888301);
                // Codes 95000518, 95000519 and 95000606 get support codes SI1, SI2 and SI3. Any
                // other errorCode gets an empty code.
                if (errorCode == 95000518) {
                    ((SupportDetailLink) view.findViewById(2131362545))
                            .setSupportURL(SupportUrlResolver.buildUrl(this, "SignIn", "SI1"));
                } else if (errorCode == 95000519) {
                    ((SupportDetailLink) view.findViewById(2131362545))
                            .setSupportURL(SupportUrlResolver.buildUrl(this, "SignIn", "SI2"));
                } else if (errorCode == 95000606) {
                    ((SupportDetailLink) view.findViewById(2131362545))
                            .setSupportURL(SupportUrlResolver.buildUrl(this, "SignIn", "SI3"));
                } else {
                    ((SupportDetailLink) view.findViewById(2131362545))
                            .setSupportURL(SupportUrlResolver.buildUrl(this, "SignIn", ""));
                }
                alertDialog = new DialogBuilder(this);
                alertDialog.setTitle(2131888302);
                alertDialog.customView = view;
                alertDialog.cancelable = true;
                alertDialog.setPositiveButton(2131887572, new LoginDialogClickListener(this, 1));
                break;

            case 1040:
                view = inflater.inflate(2131558646, null);
                TextView detail = (TextView) view.findViewById(2131363999);
                detail.setText(2131886734);
                ((SupportDetailLink) view.findViewById(2131362545))
                        .setLink(2131887457, SecurityHelper.buildMoreDetailUrl(this, "Full", "95000630"));

                alertDialog = new DialogBuilder(this);
                alertDialog.setTitle(2131888302);
                alertDialog.customView = view;
                alertDialog.cancelable = true;
                alertDialog.setPositiveButton(2131887572, new LoginDialogClickListener(this, 0));
                break;

            case 1030:
                // Captures the access key at creation time and gives it to the positive button's
                // listener. The neutral button and the key listener handle the other ways out.
                String strAccessKey = accessKey;
                alertDialog = new DialogBuilder(this);
                alertDialog.setTitle(2131887606);
                alertDialog.message = getResources().getString(2131887602);
                alertDialog.setPositiveButton(2131887603,
                        new TransferLicenseDialogClickListener(this, strAccessKey, this, 1));
                alertDialog.setNeutralButton(2131887605, new LoginDialogClickListener(this, 6));
                alertDialog.keyListener = new DialogKeyListener(this, 1);
                break;

            case 1015:
                alertDialog = new DialogBuilder(this);
                alertDialog.setTitle(2131888302);
                alertDialog.setMessage(2131886245);
                alertDialog.cancelable = true;
                alertDialog.setPositiveButton(2131887572, new DialogDismissClick(3));
                break;

            case 1016:
                alertDialog = new DialogBuilder(this);
                alertDialog.setTitle(2131888622);
                alertDialog.setMessage(2131888305);
                alertDialog.setPositiveButton(2131887572, new DialogDismissClick(5));
                break;

            case 1017:
                alertDialog = new DialogBuilder(this);
                alertDialog.setTitle(2131888622);
                alertDialog.setMessage(2131888620);
                alertDialog.setPositiveButton(2131887572, new DialogDismissClick(6));
                break;

            case 1018:
                // isBBY takes precedence over isCesspEnabled, and a third message covers the case
                // where neither holds.
                int messageId = jobManager.isBBY() ? 2131888341
                        : SecurityHelper.isCesspEnabled() ? 2131888343 : 2131888342;
                alertDialog = new DialogBuilder(this);
                alertDialog.setMessage(messageId);
                alertDialog.cancelable = true;
                alertDialog.setPositiveButton(2131887572, new DialogDismissClick(7));
                break;

            case 1019:
                alertDialog = new DialogBuilder(this);
                alertDialog.setTitle(2131888544);
                alertDialog.setMessage(2131888543);
                alertDialog.cancelable = true;
                alertDialog.setPositiveButton(2131887461, new LoginDialogClickListener(this, 3));
                alertDialog.setNegativeButton(2131886632, new LoginDialogClickListener(this, 2));
                alertDialog.keyListener = new DialogBackKeyListener(0);
                break;

            case 1020:
                alertDialog = new DialogBuilder(this);
                alertDialog.setTitle(2131886386);
                alertDialog.setMessage(2131886385);
                // The user cannot cancel this one, so only its two buttons or the back-key
                // listener close it. Its sibling 1019 can be cancelled.
                alertDialog.cancelable = false;
                alertDialog.setPositiveButton(2131887461, new LoginDialogClickListener(this, 5));
                alertDialog.setNegativeButton(2131886632, new LoginDialogClickListener(this, 4));
                alertDialog.keyListener = new DialogBackKeyListener(1);
                break;

            case 1021:
                alertDialog = new DialogBuilder(this);
                alertDialog.setMessage(2131888347);
                alertDialog.cancelable = true;
                alertDialog.setPositiveButton(2131887572, new DialogDismissClick(4));
                break;

            default:
                break;
        }
        // Every known id assigns the builder, so null comes back only for ids outside the switch.
        return alertDialog == null ? null : alertDialog.create();
    }

    /**
     * onDestroy can run after paths in onCreate that never registered the receiver, so any
     * exception from unregistering is ignored.
     */
    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        try {
			AppUtils.unregisterReceiver(this, actionReceiver);
        } catch (Exception e) {
            //ignore
        }
		if (delayHandler != null)
			delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * MenuCommonOperation sees each item first, and ids it does not handle go to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        if (menuHandler.handleMenuItem(id)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The form-path check keeps the launcher path away from emailInput, which is null there.
     */
    @Override
    public final void onResume()
    {
        super.onResume();

        if (this.fromPage != -1) {
            // The flag is cleared before the text is set, so a later resume does not apply the
            // same pending text again.
            if (hasPendingText && pendingText != null) {
                hasPendingText = false;
                emailInput.setText(pendingText);
            }
            if (!"".equals(emailInput.getText().toString()))
                passwordInput.requestFocus();
        }
    }

	/**
	 * Only a dialog that is showing is dismissed. An exception from dismiss is swallowed and skips
	 * the reset to null.
	 */
	public static void dismissProgress(Login self)
    {
        if ((self.progressDialog != null) && (self.progressDialog.isShowing())) {
            try {
                self.progressDialog.dismiss();
                self.progressDialog = null;
            } catch (Exception e) {

            }
        }
    }

	/**
	 * The success broadcast carries from_page so listeners can tell where sign-in started. The
	 * target is picked by fromPage: 102 LostDeviceProtectionActivity, 101
	 * ParentalControlsActivity, 105/112/113 TmmsSuiteComMainEntry, 104 the main entry brought to
	 * front plus a delayed message, and 106 LicenseExtend. Any other value opens nothing, and the
	 * activity always finishes.
	 */
	public static void navigateAfterLogin(Login self)
	{
		Intent intentLoginResult = new Intent("com.tmmssuite.consumer.login.success");
		intentLoginResult.putExtra("from_page", self.fromPage);
        Logger2.sendBroadcast(self, intentLoginResult);
		if (self.fromPage == 102) {
			Intent it = new Intent();
			it.setClass(self, LostDeviceProtectionActivity.class);
			self.startActivity(it);

		} else if (self.fromPage == 101) {
			Intent it = new Intent(self, ParentalControlsActivity.class);
			self.startActivity(it);

		} else if (self.fromPage == 105) {
			Intent it = new Intent(self, TmmsSuiteComMainEntry.class);
			self.startActivity(it);

		} else if (self.fromPage == 104) {
			Intent it = new Intent(self, TmmsSuiteComMainEntry.class);
			// Unlike 105, this branch brings an existing main entry forward and tells it with
			// from_page 104 that it came from here.
			it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			it.putExtra("from_page", 104);
			self.startActivity(it);
			self.delayHandler.sendEmptyMessageDelayed(1, 500);

		} else if (self.fromPage == 106) {
			Intent it = new Intent();
			it.setClass(self, LicenseExtend.class);
			self.startActivity(it);
        } else if (self.fromPage == 112
                || self.fromPage == 113) {
            Intent mIntent = new Intent(self, TmmsSuiteComMainEntry.class);
            self.startActivity(mIntent);
        }
		self.finish();
	}

	/**
	 * Validates both fields before deciding, so both error messages can show together. The request
	 * is sent only if there are no errors and a network is connected.
	 */
	public static void validateAndLogin(Login self)
    {
        boolean hasError = false;

        email = self.emailInput.getText().toString();

        password = self.passwordInput.getText().toString();

        email = email.replaceAll("\\s", "");
        self.emailInput.setText(email);
        if (email.length() < 1) {
            self.emailError.setVisibility(View.VISIBLE);
            self.emailError.setText(2131886144);
            hasError = true;
        } else if (!Pattern
                .compile("^([\\w\\-]+)([\\w\\.\\-]*)@([\\w\\-]+)\\.([\\w\\-]*)\\w+([-.]\\w+)*$")
                .matcher(email).matches()) {
            self.emailError.setVisibility(View.VISIBLE);
            self.emailError.setText(2131887237);
            hasError = true;
        } else
            self.emailError.setVisibility(View.INVISIBLE);

        // The password is not trimmed. Empty shows the same message as an empty email. Otherwise
        // it needs 4 to 50 characters with no line terminators, so "abc" fails and "abcd" passes.
        if (password.length() < 1) {
            self.passwordError.setVisibility(View.VISIBLE);
            self.passwordError.setText(2131886144);
            hasError = true;
        } else if (!Pattern.compile("^.{4,50}$").matcher(password).matches()) {
            self.passwordError.setVisibility(View.VISIBLE);
            self.passwordError.setText(2131887238);
            hasError = true;
        } else
            self.passwordError.setVisibility(View.INVISIBLE);
        // With no connection, dialog 1017 is shown and no request is made.
        if (!hasError) {
            boolean isNetworkAvailable;
            isNetworkAvailable = self.isNetworkConnected(self);
            if (!isNetworkAvailable) {
                self.showDialog(1017);
                return;
            }
            // getCurrentFocus can be null. Any exception from hiding the keyboard is ignored.
            try {
                ((InputMethodManager) self.getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(self.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                //ignore
            }
            // The request starts before the progress dialog exists. If showing the dialog fails,
            // the error is swallowed and the request goes on. Cancelling the dialog goes to
            // DialogCancelListener with code 5.
            self.credentialRequestId = self.jobManager.startCreateCredential(false, email, password);
            self.progressDialog = new ProgressDialog(self);
            self.progressDialog.setMessage(self.getResources().getString(2131888725));
            self.progressDialog.setIndeterminate(true);
            self.progressDialog.setCancelable(true);
            self.progressDialog.setOnCancelListener(new DialogCancelListener(self, 5));
            try {
                self.progressDialog.show();
            } catch (Exception e) {

            }
        }
    }

	/**
	 * Returns false when there is no ConnectivityManager or no active network. Otherwise it
	 * returns the active network's isConnected value, logged at warn level.
	 */
	public final boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                boolean isAvailable = networkInfo.isConnected();
                String msgNetwork = "Netowrk status is " + isAvailable;
                Logger2.warn(logTag, msgNetwork);
                return isAvailable;
            }
        }
        return false;
    }

    /**
     * Works in two phases. First, an easyactivation link is unpacked into a prefill email and a
     * stored activation value. Then, if the EULA is accepted, the link's prefix picks the target,
     * and if not, the landing page opens with the EULA. Prefix tests use the link lowercased with
     * the English locale, so letter case does not matter.
     */
    public final void handleDeepLink(Uri deepLink)
    {
        Logger2.info(logTag, "mFromPage is -1, it means start from launcher");
        NetworkJobManager jobManager = NetworkJobManager.getInstance(getApplicationContext());
        if(deepLink != null && !TextUtils.isEmpty(deepLink.toString()) && deepLink.toString().toLowerCase(Locale.ENGLISH).startsWith("tmms://easyactivation")) {
			String para_p = "";
            String uri = deepLink.toString();
            if (!TextUtils.isEmpty(uri)) {
                // Splits on every "p=" and keeps only the text between the first and second
                // occurrence. For example, "...?p=abc" gives "abc". With no "p=" the value stays
                // empty and the first phase does nothing.
                String[]paramters = uri.split("p=");
                if(paramters.length > 1) {
                    para_p = paramters[1].trim();
                }
            }
            try {
                // If decoding fails, the failure is only logged and the raw text is used. A
                // successful decode also turns '+' into a space.
                para_p = URLDecoder.decode(para_p, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger2.debug(logTag, "can not do url decode for easy license activation");
            } catch (IllegalArgumentException e) {
                Logger2.debug(logTag, "can not do url decode for easy license activation");
            }
            // The decrypted text has to split on '&' into at least two fields, or nothing is
            // stored. Only the first two fields are read.
            if (!TextUtils.isEmpty(para_p)) {
                String decode = AesDecryptor.decryptEcb(para_p);
                if (!TextUtils.isEmpty(decode)) {
                    String[]paramters = decode.split("\\&");
                    if (paramters.length > 1) {
                        // skip the parameter names in front of each value
                        String parama2a = paramters[0];
                        // The values are cut at fixed offsets, 13 characters into the first field
                        // and 8 into the second.
                        int startindex = 13;
                        String activate = parama2a.substring(startindex, parama2a.length());
                        String paramab = paramters[1];
                        startindex = 8;
                        String email = paramab.substring(startindex, paramab.length());
                        if (!TextUtils.isEmpty(email)) {
                            final String absolutePattern = "^(?=.{6,80}$)([A-Za-z0-9_\\-]+[\\.])*[A-Za-z0-9_\\-]+@([A-Za-z0-9_\\-]+)\\.([A-Za-z0-9_\\-]+[\\.]?)*([A-Za-z0-9_\\-]*[A-Za-z][A-Za-z])$";
                            if (AppUtils.matchesPattern(email, absolutePattern)) {
                                // Saved with setPrefillEmail. The form path of onCreate reads
                                // prefillEmail() from the job manager and locks the field when it
                                // holds a valid email.
                                NetworkJobManager.getInstance(getApplicationContext()).setPrefillEmail(email);
                            }
                        }
                        if (!TextUtils.isEmpty(activate)) {
                            // Stored only when non-empty, so an empty value never overwrites an
                            // earlier one.
                            PrefsHolder.store.putString("easy_activation", activate);
                        }
                    }
                }
            }
        }

		if (PreferenceHelper.getInstance(this).getEulaAccepted()) {
			if (deepLink != null && !TextUtils.isEmpty(deepLink.toString())) {
				synchronized (TrackerPrefs.class) {
				}
			}
			// The branches are tested in order and the first match wins. Each of them starts a new
			// activity and finishes this one, except extend_protection when the status popup is
			// shown and the default branch's purchase cases. extend_protection applies only when
			// the license is not full, and a full license falls through to later branches.
			if (deepLink != null && jobManager != null && !jobManager.isFullLicense()
					&& !TextUtils.isEmpty(deepLink.toString())
					&& deepLink.toString().toLowerCase(Locale.ENGLISH).startsWith(
					"tmms://extend_protection")) {
				// When the status popup is shown, this branch starts nothing and does not finish.
				if (!PaymentStatusManager.showStatusPopupIfNeeded(this)) {
					Intent purchaseIntent = SssHelper.createPurchaseIntent(this,
							"login_page", false);
					purchaseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					purchaseIntent.putExtra("from", "deeplink");
					purchaseIntent.setData(deepLink);
					startActivity(purchaseIntent);
					finish();
				}
			} else if (deepLink != null && !TextUtils.isEmpty(deepLink.toString())
					&& deepLink.toString().toLowerCase(Locale.ENGLISH)
					.startsWith("tmms://battery_optimizer")
					&& FeatureGate.isFeatureEnabled(5, getApplicationContext())) {
				// goto battery booster
				final Intent openBoosterIntent = new Intent(this, OptimizerMainEntry.class);
				// The battery and memory branches open the same screen with the same trigger
				// value, and the link is passed as data. If feature 5 is off, these links fall
				// through to the default branch.
				openBoosterIntent.putExtra("OptimizerTriggerFrom", 3);
				openBoosterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openBoosterIntent.setData(deepLink);
				startActivity(openBoosterIntent);
				finish();
			} else if (deepLink != null && !TextUtils.isEmpty(deepLink.toString())
					&& deepLink.toString().toLowerCase(Locale.ENGLISH)
					.startsWith("tmms://memory_optimizer")
					&& FeatureGate.isFeatureEnabled(5, getApplicationContext())) {
				final Intent openBoosterIntent = new Intent(this, OptimizerMainEntry.class);
				openBoosterIntent.putExtra("OptimizerTriggerFrom", 3);
				openBoosterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openBoosterIntent.setData(deepLink);
				startActivity(openBoosterIntent);
				finish();
			} else if (deepLink != null && !TextUtils.isEmpty(deepLink.toString())
					&& deepLink.toString().toLowerCase(Locale.ENGLISH).startsWith("tmms://facebook_privacy_scan")
					&& FeatureGate.isFeatureEnabled(4, getApplicationContext())) {
				final Intent openFBPrivacyIntent = new Intent(this, WelcomeActivity.class);
				openFBPrivacyIntent.putExtra("FBScanTriggerFrom", 2);
				openFBPrivacyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openFBPrivacyIntent.setData(deepLink);
				startActivity(openFBPrivacyIntent);
				finish();
			} else if (deepLink != null && !TextUtils.isEmpty(deepLink.toString())
					&& deepLink.toString().toLowerCase(Locale.ENGLISH).startsWith("tmms://easyactivation")) {
				// The first phase has already stored the values carried by this link, so this
				// branch only opens the main entry.
				Intent it = new Intent(this, TmmsSuiteComMainEntry.class);
				startActivity(it);
				finish();
			} else if (deepLink != null && !TextUtils.isEmpty(deepLink.toString())
					&& deepLink.toString().toLowerCase(Locale.ENGLISH).startsWith(
					"tmms://safesurfing")) {
				// An expired license opens the main entry instead of ContentShieldActivity.
				Intent it;
				if (LicenseUtils.isLicenseExpired(this)) {
					it = new Intent(this, TmmsSuiteComMainEntry.class);
				} else {
					it = new Intent(this, ContentShieldActivity.class);
				}
				startActivity(it);
				finish();
            } else if (deepLink != null && !TextUtils.isEmpty(deepLink.toString())
                    && jobManager != null && !jobManager.isFullLicense()
                    && deepLink.toString().toLowerCase(Locale.ENGLISH).startsWith(
                    "tmms://cessp_jp_migration")) {
                // Applies only when the license is not full. The ISP token is tried first and the
                // JP token only when the ISP token is empty. from_page 117 is added only when the
                // chosen token is non-empty.
                Intent it = new Intent(this, TmmsSuiteComMainEntry.class);
                String uri = SsoProviderHelper.getIspToken(this);
                if (!(uri.isEmpty() ? SsoProviderHelper.getJpToken(this) : uri).isEmpty()) {
                    it.putExtra("from_page", 117);
                }
				startActivity(it);
				finish();
            } else {
                // The first default-branch call in a process shows the landing page without the
                // EULA. Every later one goes on to the checks below.
                if (isFirstLaunch) {
                    isFirstLaunch = false;
                    openLandingPage(false);
                    return;
                }

                // In forced OOT mode at promotion step 1, either the status popup is shown or the
                // purchase screen is started. Both return without finishing and without opening
                // the main screen.
                if (ABTest.isForcedOOTMode()) {
                    final int oot_step = PrefsHolder.store.getInt(
                            "oot_promotion_step", 0);

                    if (oot_step == 1) {
                        boolean needShowPopup =
                                PaymentStatusManager.showStatusPopupIfNeeded(this);

                        if (needShowPopup) {
                            return;
                        }

                        Intent it = SssHelper.createPurchaseIntent(this,
                                "login_page", true);
                        startActivity(it);
                        return;
                    }
                }
                // The only caller passes true, so the launcher screen is used rather than the main
                // entry.
                openMainScreen(true);
			}
		} else {
			// A user who has not accepted the EULA always gets the landing page with the EULA,
			// whatever the link was.
			openLandingPage(true);
		}
    }

    /**
     * Sends the SSS deep-link data even when it is null, then finishes so this screen is not left
     * behind.
     */
    public final void openLandingPage(boolean needShowEULA)
    {
        Intent it = new Intent();
        it.setClass(this, LandingPage.class);
        it.putExtra("need_show_eula", needShowEULA);
        it.putExtra("need_customized", false);
        it.putExtra("key_sss_deep_link", this.sssDeepLinkData);
        startActivity(it);
        finish();
    }

    /**
     * Broadcasts login success without from_page, unlike navigateAfterLogin.
     */
    public final void openMainScreen(boolean fromLaucher)
    {
        Intent intentLoginResult = new Intent("com.tmmssuite.consumer.login.success");
        Logger2.sendBroadcast(this, intentLoginResult);
        Intent it;
        // true opens TrackedLauncher with Trigger 1, and false opens TmmsSuiteComMainEntry
        // directly.
        if (fromLaucher) {
            it = new Intent(this, TrackedLauncher.class);
            it.putExtra("Trigger", 1);
        } else {
            it = new Intent(this, TmmsSuiteComMainEntry.class);
        }
        // The SSS data is attached only when a license-update link was parsed in onCreate.
        if (this.sssDeepLinkData != null) {
            it.putExtra("key_sss_deep_link", this.sssDeepLinkData);
        }
        startActivity(it);
        finish();
    }
}
