package app.crash2


import app.appauth.webview.AuthResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationException
import net.openid.appauth.TokenResponse
import tls.platform.AppScope

suspend fun delayedLaunch(callerId: String, g: TokenResponse?, e: AuthorizationException?) {
    // The wait happens on the caller's dispatcher. The callback always runs on Main.
    delay(300L)
    AppScope.scope().launch(Dispatchers.Main) {
        (AppAuthManager.tokenCallbacks[callerId] as AuthResultCallback?)?.onResult(g, e)
    }
}
