package app.crash2;

import app.appauth.webview.AuthResponse;
import app.appauth.webview.AuthResultCallback;
import app.appauth.webview.AuthState;
import app.log.Logger2;
import net.openid.appauth.AuthorizationException;

/** Keeps the tokens of a refresh request and answers the caller that waits for the access token. */
final class TokenRefreshCallback implements AuthResultCallback {

    private final String callerId;

    TokenRefreshCallback(String callerId) {
        this.callerId = callerId;
    }

    @Override
    public void onTokenReceived(AuthResponse response, AuthorizationException e) {
        AuthState state = AppAuthManager.loadAuthState();
        state.update(response, e);
        state.forceRefresh = false;
        AppAuthManager.saveAuthState(state);
        if (e != null) {
            Logger2.error("AppAuth", "token refresh failed: " + e);
        }
        AppAuthManager.onTokenRefreshed(callerId, state.accessToken(), e == null ? null : String.valueOf(e.getMessage()));
    }
}
