package app.appauth.webview;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.TokenResponse;

/**
 * Told the outcome of a token request (code exchange or access-token exchange): the response, or
 * null with the exception that stopped it. Callers wait under a caller id in
 * AppAuthManager.tokenCallbacks.
 */
public interface AuthResultCallback {
    void onResult(TokenResponse response, AuthorizationException ex);
}
