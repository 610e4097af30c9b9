package app.crash2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.tencent.mmkv.MMKV;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.AppGlobals;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

/**
 * OIDC sign-in (AppAuth): the persisted auth state, the issuer configuration, and the entry points
 * that hand each flow to AppAuthHandleActivity. Callbacks wait in the maps under their caller's id
 * until the activity reports back.
 */
public final class AppAuthManager {

    private static final String TAG = "AppAuth";
    static final String ISSUER = "https://account.vendor.example";
    private static final String KEY_AUTH_STATE = "auth_state";
    private static final String KEY_CONSUMER_ACCOUNT_ID = "consumer_account_id";
    private static final String KEY_SESSION_RESULT = "last_sign_out_result";

    /** Where auth data is kept; both names are read by callers. */
    public static final MMKV authStore = MMKV.mmkvWithID("app_auth_manager");
    public static final MMKV authPref = authStore;

    /** The screen to open after a sign-in flow ends. */
    public static Intent pendingIntent;
    public static AuthorizationService authService;
    public static AuthorizationServiceConfiguration authConfig;

    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /** Job ids of the account-info queries in flight; AccountInfoReceiver takes only their results. */
    public static final java.util.Set<String> queryingAccounts = ConcurrentHashMap.newKeySet();
    public static volatile boolean pendingSignIn;
    public static volatile boolean pendingVerify;
    public static volatile boolean needsAccountReload;

    public static final Map<String, Object> tokenCallbacks = new ConcurrentHashMap<>();
    public static final Map<String, Object> verifyCallbacks = new ConcurrentHashMap<>();
    public static final Map<String, Object> endSessionCallbacks = new ConcurrentHashMap<>();
    public static final Map<String, Object> accessTokenCallbacks = new ConcurrentHashMap<>();

    private static AuthState authState;

    private AppAuthManager() {
    }

    /** OIDC sign-in is used unless the remote config forces the traditional sign-in. */
    public static boolean isOidcEnabled() {
        return !ABTest.forceTraditionalAuth();
    }

    /** Installed through the partner onboarding channel. */
    public static boolean isPartnerOnboard() {
        return "partner_onboard".equals(PrefsHolder.getChannel()) || "partner_onboard".equals(PrefsHolder.getUtmSource());
    }

    public static synchronized AuthState loadAuthState() {
        if (authState == null) {
            String json = authStore.getString(KEY_AUTH_STATE, null);
            if (json != null) {
                try {
                    authState = AuthState.jsonDeserialize(json);
                } catch (JSONException e) {
                    Logger2.error(TAG, "stored auth state unreadable", e);
                }
            }
            if (authState == null) {
                authState = new AuthState();
            }
        }
        return authState;
    }

    public static synchronized void saveAuthState(AuthState state) {
        authState = state;
        authStore.putString(KEY_AUTH_STATE, state.jsonSerializeString());
    }

    // --- flows run by AppAuthHandleActivity ---

    private static Intent handleIntent(Context context, String flagAction) {
        Intent intent = new Intent(context, AppAuthHandleActivity.class);
        intent.putExtra("flag_action", flagAction);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Opens the sign-in (or sign-up) page; next is the screen to open afterwards. */
    public static void startAuth(int requestCode, int fromPage, Context context, Intent next, String inputAk,
                                 String authType, String forcePrefill, String signedCaid) {
        Logger2.info(TAG, "startAuth from page " + fromPage + ", type " + authType);
        Intent intent = handleIntent(context, "a_auth");
        intent.putExtra("k_auth_type", authType == null ? "sign_in" : authType);
        intent.putExtra("k_input_ak", inputAk);
        intent.putExtra("k_force_prefill", forcePrefill);
        intent.putExtra("k_prefill_signed_caid", signedCaid);
        if (next != null) {
            intent.putExtra("k_next_page_intent", next);
            intent.putExtra("k_next_page_intent_req", requestCode);
        }
        context.startActivity(intent);
    }

    /** Asks the signed-in user to sign in again; callback (a LoginCallback) gets the result. */
    public static void verifyAuth(Context context, String callerId, boolean applyAllowList, boolean finishAfterVerify,
                                  Object callback) {
        verifyCallbacks.put(callerId, callback);
        Intent intent = handleIntent(context, "a_verify_auth_wv");
        intent.putExtra("k_verify_cb_caller_id", callerId);
        intent.putExtra("k_apply_allow_list", applyAllowList);
        intent.putExtra("k_finish_after_verify_done", finishAfterVerify);
        context.startActivity(intent);
    }

    /** Signs out at the identity provider; callback gets the result. */
    public static void endSession(Context context, String callerId, Function2 callback) {
        endSessionCallbacks.put(callerId, callback);
        Intent intent = handleIntent(context, "a_end_session");
        intent.putExtra("k_end_session_cb_caller_id", callerId);
        context.startActivity(intent);
    }

    /** Signs in with another app's access token (single sign-on). */
    public static void startSsoSignIn(Context context, String callerId, String accessToken) {
        Intent intent = handleIntent(context, "a_sign_in_access_token");
        intent.putExtra("k_cb_caller_id", callerId);
        intent.putExtra("k_access_token", accessToken);
        intent.putExtra("k_is_sso", true);
        context.startActivity(intent);
    }

    public static void clearCallbacks(String callerId) {
        tokenCallbacks.remove(callerId);
        verifyCallbacks.remove(callerId);
        endSessionCallbacks.remove(callerId);
        accessTokenCallbacks.remove(callerId);
    }

    /** The issuer configuration: the cached one, else fetched from the issuer. */
    public static void getAuthConfig(Function1 callback) {
        if (authConfig != null) {
            callback.invoke(authConfig);
            return;
        }
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(ISSUER), new ConfigFetchListener(callback));
    }

    /** Starts the authorization request in the activity once the issuer configuration is known. */
    public static void launchOAuthFlow(AppAuthHandleActivity activity, String authType, String verifyCallerId,
                                       String inputAk, String forcePrefill, boolean applyAllowList, String signedCaid) {
        boolean reauth = verifyCallerId != null;
        AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback = new AuthRequestCallback(activity, reauth, verifyCallerId, applyAllowList,
                forcePrefill, inputAk, authType, !reauth, signedCaid);
        if (authConfig != null) {
            callback.onFetchConfigurationCompleted(authConfig, null);
        } else {
            AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(ISSUER), callback);
        }
    }

    /** Exchanges another app's access token for this app's tokens; callback gets the response. */
    public static void exchangeAccessToken(String callerId, String accessToken, Object callback) {
        tokenCallbacks.put(callerId, callback);
        getAuthConfig(new app.billing.ActionCallback(callerId, accessToken, 7));
    }

    /** A fresh access token: the stored one while it is valid, else one got by refreshing. */
    public static void getAccessToken(String callerId, Function2 callback) {
        AuthState state = loadAuthState();
        String token = state.getAccessToken();
        Long expiresAt = state.getAccessTokenExpirationTime();
        if (token != null && !state.getNeedsTokenRefresh() && expiresAt != null && expiresAt > System.currentTimeMillis()) {
            callback.invoke(token, null);
            return;
        }
        String key = callerId != null ? callerId : "token_refresh";
        getAuthConfig(new app.billing.ActionCallback(key, callback, 8));
    }

    public static void refreshAccessToken(Context context, String callerId, Function2 callback) {
        loadAuthState().setNeedsTokenRefresh(true);
        getAccessToken(callerId, callback);
    }

    /** Refreshes the tokens with the refresh token; callback gets (accessToken, error). */
    public static void refresh(String callerId, Function2 callback) {
        AuthState state = loadAuthState();
        if (authService == null || state.getRefreshToken() == null) {
            callback.invoke(null, "no refresh token.");
            return;
        }
        accessTokenCallbacks.put(callerId, callback);
        authService.performTokenRequest(state.createTokenRefreshRequest(), new TokenRefreshCallback(callerId));
    }

    /** Keeps the refreshed tokens and answers the waiting access-token callback. */
    static void onTokenRefreshed(String callerId, String accessToken, String error) {
        Function2 callback = (Function2) accessTokenCallbacks.remove(callerId);
        if (callback != null) {
            callback.invoke(accessToken, error);
        }
    }

    /** Reads the account of the signed-in user from the identity provider. */
    public static void queryAccountInfo() {
        String token = loadAuthState().getAccessToken();
        if (token != null) {
            queryingAccounts.add(NetworkJobManager.getInstance(AppGlobals.appContext).startQueryAccountInfo(token));
        }
    }

    /** Keeps the signed-in account's id from the new access token. */
    public static void cacheUserInfo(boolean force) {
        String id = parseConsumerAccountId(loadAuthState().getAccessToken());
        if (id != null && (force || !id.equals(authStore.getString(KEY_CONSUMER_ACCOUNT_ID, null)))) {
            authStore.putString(KEY_CONSUMER_ACCOUNT_ID, id);
        }
    }

    /** The token sign-in finished: the account data is read again on the next main screen. */
    public static void onTokenSignIn() {
        initialized.set(true);
        needsAccountReload = true;
        cacheUserInfo(true);
    }

    /** After sign-out: the local auth state is dropped and the server's result kept. */
    public static void prepareSession(Context context, String resultCode) {
        Logger2.info(TAG, "sign out result " + resultCode);
        authStore.putString(KEY_SESSION_RESULT, resultCode);
        authStore.removeValueForKey(KEY_CONSUMER_ACCOUNT_ID);
        saveAuthState(new AuthState());
    }

    // --- account id from the access token (a JWT) ---

    private static JSONObject jwtClaims(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            Logger2.error(TAG, "token is not a JWT", e);
            return null;
        }
    }

    public static String parseConsumerAccountId(String accessToken) {
        JSONObject claims = jwtClaims(accessToken);
        return claims == null ? null : claims.optString("ConsumerAccountID", null);
    }

    /** The token's signature part. */
    public static String parseSignature(String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }
        String[] parts = accessToken.split("\\.");
        return parts.length == 3 ? parts[2] : null;
    }

    /** "accountId.signature", the signed account id that the sign-in page is prefilled with. */
    public static String buildCredential(String accessToken) {
        String id = parseConsumerAccountId(accessToken);
        String signature = parseSignature(accessToken);
        return id == null || signature == null ? null : id + "." + signature;
    }

    public static String createState(String accessToken) {
        return parseConsumerAccountId(accessToken);
    }

    public static String getConsumerAccountId() {
        String id = authStore.getString(KEY_CONSUMER_ACCOUNT_ID, null);
        return id != null ? id : parseConsumerAccountId(loadAuthState().getAccessToken());
    }

    public static String getCaid() {
        return getConsumerAccountId();
    }

    public static String getCaId() {
        return getConsumerAccountId();
    }

    public static String getAccountCredential() {
        return getConsumerAccountId();
    }
}
