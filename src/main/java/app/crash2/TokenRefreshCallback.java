/*
 * Finishes an AppAuth token refresh: it loads the stored auth state, merges the response or error
 * into it, clears the refresh flag and saves it, then passes the access token and error text to
 * AppAuthManager for the caller named by callerId.
 */
package app.crash2;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;
import app.log.Logger2;
import net.openid.appauth.AuthorizationException;

/** Keeps the tokens of a refresh request and answers the caller that waits for the access token. */
final class TokenRefreshCallback implements AuthorizationService.TokenResponseCallback {

    private final String callerId;

    TokenRefreshCallback(String callerId) {
        this.callerId = callerId;
    }

    @Override
    public void onTokenRequestCompleted(TokenResponse response, AuthorizationException e) {
        AuthState state = AppAuthManager.loadAuthState();
        state.update(response, e);
        state.setNeedsTokenRefresh(false);
        AppAuthManager.saveAuthState(state);
        if (e != null) {
            Logger2.error("AppAuth", "token refresh failed: " + e);
        }
        // On success the error text is null. On failure it is the message, or "null" when the
        // exception has none, and the access token is whatever the state still holds.
        AppAuthManager.onTokenRefreshed(callerId, state.getAccessToken(), e == null ? null : String.valueOf(e.getMessage()));
    }
}
