package callback;

import java.io.Serializable;

import kotlin.Unit;

/**
 * Told the outcome of an account verification (OIDC sign-in or reauth): the activity, whether it
 * succeeded, the account before verification, the verified account, an error text and an error code.
 * Registered in AppAuthManager.verifyCallbacks under a caller id.
 */
public interface LoginCallback {
    Unit onLoginResult(Object activity, Object success, Object accountBefore, Object verifiedAccount,
                       Object errorText, Serializable errorCode);
}
