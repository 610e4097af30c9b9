/*
 * Chooses which installed browser runs an OpenID Connect authorization, then builds the intents
 * and Custom Tabs session used to launch it. The Context constructor ranks browsers, saves the
 * choice in MMKV preferences and, when the choice supports Custom Tabs, starts binding its service
 * through a NotificationHelper. createCustomTabsIntent waits on that helper's latch for the
 * connection, createAuthIntent picks WebView, Custom Tab or a plain VIEW intent, and
 * performTokenRequest exchanges the code in a background task. The four Object fields hold
 * different types depending on the constructor that filled them, and build reads them as device
 * properties instead.
 */
package app.extrascan;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsService;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.appauth.webview.AuthConfig;
import app.appauth.webview.AuthConfigWrapper;
import app.appauth.webview.AuthRequest;
import app.appauth.webview.AuthResultCallback;
import app.appauth.webview.TokenRequest;
import app.appauth.webview.TokenRequestTask;

import app.prefs.PrefsHolder;

import browser.BrowserBlocklist;
import browser.BrowserInfo;
import browser.BrowserIntents;

import logsink.AppAuthLogSink;

import app.auth2.AppAuthLogger;

import app.log.AppGlobals;
import app.log.Logger2;
import app.fraud.NotificationHelper;
import app.scan.apps.SafetyNetTokenStore;
import app.text2.EnumMappers;

import providers.ValueProvider;
import providers.OptionalValueProvider;

import customtabs.CustomTabsConnection;
import customtabs.CustomTabsIntentBuilder;
import customtabs.CustomTabsSessionCallback;

import app.util2.DeviceInfo2;

import strings.StringUtils2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthWebViewActivity;

public final class AuthorizationService {
    // As a DAO of ExtraDataBase: its database and the shared statement that clears its table.
    public androidx.room.RoomDatabase database;
    public androidx.room.SharedSQLiteStatement clearStatement;
    public androidx.room.SharedSQLiteStatement deleteStatement;
    /**
     * Holds a Context after the Context constructor; build unboxes it as the int platform value.
     */
    public Object context;
    /**
     * Holds an AuthConfig after the Context constructor; build reads it as the version string.
     */
    public Object config;
    /**
     * Holds the NotificationHelper that owns the Custom Tabs binding after the Context
     * constructor; build reads it as the buildVersion string.
     */
    public Object connection;
    /**
     * Holds the selected BrowserInfo, or null when no browser qualified; build reads it as the
     * jailbroken flag.
     */
    public Object browser;

    /**
     * Stores the four providers as given for build to check; nothing is validated here.
     */
    public AuthorizationService(ValueProvider context, ValueProvider config, OptionalValueProvider connection, OptionalValueProvider browser) {
        this.context = context;
        this.config = config;
        this.connection = connection;
        this.browser = browser;
    }

    /**
     * Returns a DeviceInfo2 only when all four fields are set; otherwise each null field appends
     * its property name, with a leading space, to the message. Example: with context and config
     * null and the others set, str becomes " platform version" and the exception reads "Missing
     * required properties: platform version".
     */
    public DeviceInfo2 build() {
        String str = this.context == null ? " platform" : "";
        if (this.config == null) {
            str = str.concat(" version");
        }
        if (this.connection == null) {
            str = EnumMappers.concat2(str, " buildVersion");
        }
        if (this.browser == null) {
            str = EnumMappers.concat2(str, " jailbroken");
        }
        if (str.isEmpty()) {
            // The arguments go in the order version, platform, buildVersion, jailbroken, so config
            // comes first and context is unboxed as the int.
            return new DeviceInfo2((String) this.config, ((Integer) this.context).intValue(), (String) this.connection, ((Boolean) this.browser).booleanValue());
        }
        throw new IllegalStateException("Missing required properties:".concat(str));
    }

    /**
     * Needs connection to be the NotificationHelper from the Context constructor. Returns a
     * builder bound to a Custom Tabs session when a service connection exists and a session opens,
     * otherwise one with a null session. The first URI, if any, is offered to the browser as the
     * likely launch and the rest as extra candidates.
     */
    public CustomTabsIntentBuilder createCustomTabsIntent(Uri... uriArr) {
        NotificationHelper notificationHelper = (NotificationHelper) this.connection;
        CountDownLatch latch = (CountDownLatch) notificationHelper.latch;
        SafetyNetTokenStore customTabsConnectionAcquireAndUse = null;
        try {
            // Blocks the caller for at most one second while the binding completes; on timeout the
            // code goes on with whatever connection has been stored.
            latch.await(1L, TimeUnit.SECONDS);
        } catch (InterruptedException unused) {
            Object[] objArr2 = new Object[0];
            AppAuthLogger.getInstance().log(4, null, "Interrupted while waiting for browser connection", objArr2);
            // The interrupt is consumed here and not re-raised, and the method continues normally.
            latch.countDown();
        }
        // The binding publishes the connection through an AtomicReference; null means none has
        // been stored, and the builder then gets no session.
        CustomTabsConnection customTabsConnection = (CustomTabsConnection) ((AtomicReference) notificationHelper.smsDao).get();
        if (customTabsConnection != null) {
            CustomTabsSessionCallback customTabsSessionCallback = new CustomTabsSessionCallback();
            Looper mainLooper = Looper.getMainLooper();
            new Handler(mainLooper);
            ICustomTabsService service = customTabsConnection.service;
            SafetyNetTokenStore safetyNetTokenStore;
            try {
                // Both newSession returning false and a RemoteException leave the session null,
                // which is logged as a warning.
                safetyNetTokenStore = service.newSession(customTabsSessionCallback)
                        ? new SafetyNetTokenStore(service, customTabsSessionCallback, customTabsConnection.componentName)
                        : null;
            } catch (RemoteException unused2) {
                safetyNetTokenStore = null;
            }
            if (safetyNetTokenStore == null) {
                AppAuthLogger.warn("Failed to create custom tabs session through custom tabs client");
            } else {
                if (uriArr.length > 0) {
                    // With a single URI there are no extra candidates, so the immutable empty list
                    // is used and never added to. With N URIs the list is sized for N-1 extras.
                    // Example: three URIs give the first as the target and up to two bundles, each
                    // holding one other URL, with null entries skipped.
                    List arrayListSingletonList = (uriArr.length <= 1 ? Collections.emptyList() : new ArrayList(uriArr.length - 1));
                    for (int i = 1; i < uriArr.length; i++) {
                        if (uriArr[i] == null) {
                            AppAuthLogger.warn("Null URI in possibleUris list - ignoring");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("android.support.customtabs.otherurls.URL", uriArr[i]);
                            arrayListSingletonList.add(bundle);
                        }
                    }
                    Uri uri = uriArr[0];
                    Bundle bundle2 = new Bundle();
                    // A RemoteException from this prefetch hint is ignored, and the session is
                    // still handed to the builder.
                    try {
                        ((ICustomTabsService) safetyNetTokenStore.holder).mayLaunchUrl((CustomTabsSessionCallback) safetyNetTokenStore.cache, uri, bundle2, arrayListSingletonList);
                    } catch (RemoteException unused3) {
                    }
                }
                customTabsConnectionAcquireAndUse = safetyNetTokenStore;
            }
        }
        CustomTabsIntentBuilder customTabsIntentBuilder = new CustomTabsIntentBuilder(customTabsConnectionAcquireAndUse);
        Reference contextReference = (WeakReference) notificationHelper.context;
        // The Context is held only weakly, so these calls need it to still be alive; the drawable
        // and string are app resources.
        Bitmap bitmapDecodeResource = BitmapFactory.decodeResource(((Context) contextReference.get()).getResources(), 2131231332);
        // From API 23 the PendingIntent is created with flag 67108864
        // (PendingIntent.FLAG_IMMUTABLE); older releases pass no flags.
        if (Build.VERSION.SDK_INT >= 23) {
            customTabsIntentBuilder.addMenuItem(bitmapDecodeResource, ((Context) contextReference.get()).getString(2131886337), PendingIntent.getActivity((Context) contextReference.get(), 100, new Intent(), 67108864));
        } else {
            customTabsIntentBuilder.addMenuItem(bitmapDecodeResource, ((Context) contextReference.get()).getString(2131886337), PendingIntent.getActivity((Context) contextReference.get(), 100, new Intent(), 0));
        }
        customTabsIntentBuilder.colorScheme = 2;
        // Sharing is turned off both in the intent extra and in the builder field, and the
        // title-visibility extra is set to 1.
        customTabsIntentBuilder.intent.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", false);
        customTabsIntentBuilder.shareMenuEnabled = false;
        customTabsIntentBuilder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
        return customTabsIntentBuilder;
    }

    /**
     * Ranks installed browsers, selects one and starts binding its Custom Tabs service. The fields
     * are filled only after selection, and a failed binding does not abort construction. Example
     * ranking: a default browser D with Custom Tabs and another browser E without gives [D Custom
     * Tabs, D plain, E plain], whatever order the query returns them in.
     */
    public AuthorizationService(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        AuthConfig authConfig = AuthConfig.DEFAULT;
        Intent intent = BrowserIntents.webIntent;
        PackageManager packageManager = context.getPackageManager();
        ArrayList arrayList = new ArrayList();
        int i = Build.VERSION.SDK_INT >= 23 ? 131136 : 64;
        // The package that resolves the plain web intent is treated as the default browser; it is
        // null when nothing resolves.
        ResolveInfo resolveInfoResolveActivity = packageManager.resolveActivity(BrowserIntents.webIntent, 0);
        String str = resolveInfoResolveActivity != null ? resolveInfoResolveActivity.activityInfo.packageName : null;
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(BrowserIntents.webIntent, i)) {
            IntentFilter intentFilter = resolveInfo.filter;
            // Only generic browsers qualify: a VIEW and BROWSABLE filter that lists schemes but no
            // authorities, so apps that claim only specific hosts are skipped.
            if (intentFilter != null && intentFilter.hasAction("android.intent.action.VIEW") && resolveInfo.filter.hasCategory("android.intent.category.BROWSABLE") && resolveInfo.filter.schemesIterator() != null && resolveInfo.filter.authoritiesIterator() == null) {
                Iterator<String> itSchemesIterator = resolveInfo.filter.schemesIterator();
                boolean z = false;
                boolean z2 = false;
                while (true) {
                    if (!itSchemesIterator.hasNext()) {
                        break;
                    }
                    String next = itSchemesIterator.next();
                    z |= "http".equals(next);
                    z2 |= "https".equals(next);
                    // A package is added once both http and https have been seen, and the scheme
                    // loop then stops; a filter with only one of them adds nothing.
                    if (z && z2) {
                        try {
                            // A package that cannot be looked up throws NameNotFoundException and
                            // is skipped without an entry.
                            PackageInfo packageInfo = packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, 64);
                            String str2 = resolveInfo.activityInfo.packageName;
                            Intent intent2 = new Intent();
                            intent2.setAction("android.support.customtabs.action.CustomTabsService");
                            intent2.setPackage(str2);
                            int insertIndex;
                            // A package with a Custom Tabs service gets two entries, a Custom Tabs
                            // one followed by a plain one. For the default browser the Custom Tabs
                            // entry goes to index 0 and insertIndex becomes 1, so its plain entry
                            // lands right after it; other browsers are appended.
                            if (packageManager.resolveService(intent2, 0) != null) {
                                BrowserInfo browserInfo = new BrowserInfo(packageInfo, true);
                                if (resolveInfo.activityInfo.packageName.equals(str)) {
                                    arrayList.add(0, browserInfo);
                                    insertIndex = 1;
                                } else {
                                    arrayList.add(browserInfo);
                                    insertIndex = 0;
                                }
                            } else {
                                // A default browser without Custom Tabs has its single plain entry
                                // placed at index 0.
                                insertIndex = 0;
                            }
                            BrowserInfo browserInfo2 = new BrowserInfo(packageInfo, false);
                            if (resolveInfo.activityInfo.packageName.equals(str)) {
                                arrayList.add(insertIndex, browserInfo2);
                            } else {
                                arrayList.add(browserInfo2);
                            }
                        } catch (PackageManager.NameNotFoundException unused) {
                        }
                        break;
                    }
                }
            }
        }
        // On vivo devices with Android 11 or later, Chrome is moved to the end of the list.
        if ("vivo".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= 30) {
            // Every entry whose package name contains "chrome" is dropped, but only the last such
            // entry is re-added. So when Chrome has both a Custom Tabs and a plain entry, only the
            // later one remains.
            ArrayList arrayList2 = new ArrayList();
            BrowserInfo browserInfo3 = null;
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                BrowserInfo browserInfo4 = (BrowserInfo) arrayList.get(i2);
                String str3 = browserInfo4.packageName;
                if (str3 != null && str3.contains("chrome")) {
                    browserInfo3 = browserInfo4;
                } else {
                    arrayList2.add(browserInfo4);
                }
            }
            if (browserInfo3 != null) {
                arrayList2.add(browserInfo3);
            }
            arrayList = arrayList2;
        }
        // Selection walks the ranked list: the first non-blocked Custom Tabs entry wins at once,
        // otherwise the first non-blocked entry of any kind is kept. Example: [A plain, B blocked
        // with Custom Tabs, C Custom Tabs] selects C, and [A plain] selects A.
        Iterator it = arrayList.iterator();
        BrowserInfo browserInfo5 = null;
        while (true) {
            if (it.hasNext()) {
                BrowserInfo browserInfo6 = (BrowserInfo) it.next();
                boolean z3 = false;
                // Exactly the first four blocklist entries are compared, so the array must hold at
                // least four names.
                for (int i3 = 0; i3 < 4; i3++) {
                    if (BrowserBlocklist.blocked[i3].equals(browserInfo6.packageName)) {
                        z3 = true;
                    }
                }
                if (!z3) {
                    if (browserInfo6.customTabs) {
                        browserInfo5 = browserInfo6;
                        break;
                    } else if (browserInfo5 == null) {
                        browserInfo5 = browserInfo6;
                    }
                }
            } else {
                break;
            }
        }
        NotificationHelper notificationHelper = new NotificationHelper(context);
        // When no browser was selected, an empty name is logged and stored.
        String str4 = browserInfo5 != null ? browserInfo5.packageName : "";
        if (TextUtils.isEmpty(str4)) {
            str4 = "";
        }
        // The previous choice is read before the new one is written, so the log shows both the
        // current and the last browser.
        StringBuilder sbX = StringUtils2.builderOf("Authorization with browser:", str4, ", last with browser:");
        MMKV mmkv = PrefsHolder.prefs;
        sbX.append(mmkv.getString("authorization_with_browser", ""));
        Logger2.logInfo(sbX.toString());
        mmkv.putString("authorization_with_browser", str4);
        this.context = context;
        this.config = authConfig;
        this.connection = notificationHelper;
        this.browser = browserInfo5;
        // Binding is attempted only for a Custom Tabs browser; a RuntimeException from it is
        // printed, and construction still completes.
        if (browserInfo5 == null || !browserInfo5.customTabs) {
            return;
        }
        try {
            notificationHelper.bindCustomTabsService(browserInfo5.packageName);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires config to hold an AuthConfig, as set by the Context constructor. The exchange runs
     * in a TokenRequestTask started with execute, so the method returns at once and the result
     * reaches the callback; the config's enableCustomTabs flag is passed to the task.
     */
    public void performTokenRequest(TokenRequest tokenRequest, AuthResultCallback authResultCallback) {
        Logger2.logDebug("AppAuth", "performTokenRequest");
        AppAuthLogger.info("Initiating code exchange request to %s", tokenRequest.authConfig.tokenEndpoint);
        AuthConfig authConfig = (AuthConfig) this.config;
        AppAuthLogSink appAuthLogSink = AppAuthLogSink.instance;
        new TokenRequestTask(tokenRequest, authResultCallback, authConfig.enableCustomTabs).execute(new Void[0]);
    }

    /**
     * Uses the WebView when z is true or no browser was selected, a Custom Tabs intent taken from
     * bVar when the browser supports it, and otherwise a plain VIEW intent. Each branch records
     * the browser used, with "web.view" for the WebView, and the request URI is set as data on the
     * returned intent.
     */
    public Intent createAuthIntent(AuthRequest authRequest, com.bumptech.glide.g_2 bVar, boolean z, String str, boolean z2) {
        Intent intent;
        BrowserInfo browserInfo = (BrowserInfo) this.browser;
        if (browserInfo == null) {
            Logger2.logDebug("OIDC-Authorization", "no browser found, use WebView.");
            z = true;
        }
        Uri uri = authRequest.toUri();
        if (z) {
            intent = new Intent(AppGlobals.appContext, (Class<?>) AppAuthWebViewActivity.class);
            // The redirect URI, prefill account and allow-list flag reach the WebView only for
            // AuthConfigWrapper requests; other requests get none of these extras.
            if (authRequest instanceof AuthConfigWrapper) {
                AuthConfigWrapper authConfigWrapper = (AuthConfigWrapper) authRequest;
                intent.putExtra("KEY_REDIRECT_URI", authConfigWrapper.redirectUri.toString());
                intent.putExtra("KEY_PREFILL_ACCOUNT", str);
                intent.putExtra("KEY_APPLY_ALLOW_LIST", z2);
            }
            FireBaseTracker.getInstance(AppGlobals.appContext).trackOIDCBrowser("web.view");
        } else if (browserInfo.customTabs) {
            String str5 = browserInfo.packageName;
            // The intent inside bVar is changed in place and returned itself, so bVar's intent is
            // pinned to the chosen package as well.
            Intent intent2 = (Intent) bVar.b;
            intent2.setPackage(str5);
            FireBaseTracker.getInstance(AppGlobals.appContext).trackOIDCBrowser(str5);
            intent = intent2;
        } else {
            String str6 = browserInfo.packageName;
            Intent intent3 = new Intent("android.intent.action.VIEW");
            intent3.setPackage(str6);
            FireBaseTracker.getInstance(AppGlobals.appContext).trackOIDCBrowser(str6);
            intent = intent3;
        }
        intent.setData(uri);
        // browserInfo is null here only when the WebView path was forced by a missing browser.
        if (browserInfo != null) {
            String str7 = intent.getPackage();
            AppAuthLogger.info("Using %s as browser for auth, custom tab = %s", str7, browserInfo.customTabs.toString());
        } else {
            AppAuthLogger.info("Using NULL as browser for auth!");
        }
        Logger2.logDebug("OIDC-Authorization", uri.toString());
        return intent;
    }

    /**
     * Leaves all four fields null, so createAuthIntent on such an instance always uses the
     * WebView.
     */
    public AuthorizationService() {
    }
}
