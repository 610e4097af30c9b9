/*
 * Routes two-argument callbacks by the type code: type 0 requests a resource for an id, type 1
 * completes or reports a sign-out, type 2 reacts to an intro-price offer query, and any other code
 * refreshes purchase state. The constructor value b holds the receiver for the branch and is cast
 * to a different class in each one. A type code paired with the wrong receiver therefore fails
 * with ClassCastException when invoke runs. Types 0 and 1 accept null arguments, while type 2 and
 * the default cast theirs to non-null Boolean and Number and throw on null.
 */
package app.hub


import com.pelsavio.tmmspersonal.R
import android.os.Handler
import android.os.Looper
import net.openid.appauth.EndSessionResponse
import app.billing.IntroPricePopChecker
import app.dialog2.DialogBuilder
import app.dispatch3.DeferredAction
import app.log.Logger2
import com.pelsavio.tmmssuite.consumer.hub.ui.HubMainEntry
import com.pelsavio.tmmssuite.consumer.main.ui.AccountControlPage
import com.pelsavio.tmmssuite.consumer.main.ui.IntroPriceCountdown
import com.pelsavio.tmmssuite.consumer.main.ui.IntroPriceDismissListener
import com.pelsavio.tmmssuite.consumer.main.ui.IntroPriceKeyListener
import com.pelsavio.tmmssuite.consumer.main.ui.IntroPricePopActivity
import com.pelsavio.tmmssuite.consumer.main.ui.PurchaseActivityPresenter
import com.pelsavio.tmmssuite.consumer.main.ui.PurchaseCacheRefresh
import com.pelsavio.tmmssuite.service.NetworkJobManager
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationException
import tls.platform.AppScope

/**
 * 0: request the dark web monitor resource for the given id
 * 1: handle AppAuth sign-out response
 * 2: handle intro price offer query result
 * other: forward the purchase result to the purchase presenter
 */
public class HubActionLambda(val b: Any, val type: Int) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {
    /**
     * Lambda is declared with arity 2 to match Function2; the result is always Unit, and every
     * effect is a side effect started from the branch chosen by type.
     */
    override operator fun invoke(a: Any?, c: Any?) {
        when (type) {
            0 -> {
                // Only the id in a is used here; b is cast to the hub screen so it can supply the
                // job manager instance.
                val (mainEntry, s, statusCode) = Triple(b, a as String?, c as String?)

                // A null or empty id skips the request, so callers may pass null without checking
                // it first.
                if (!(s == null || s.length == 0)) {
                    NetworkJobManager.getInstance(mainEntry as HubMainEntry).getDarkWebMonitorResource(s)
                }

            }
            1 -> {
                var (f, exception, endSessionResponse) =
                    Triple(b as AccountControlPage, a as AuthorizationException?, c as EndSessionResponse?)

                // Sign-out proceeds only when there is no exception and a response exists; a null
                // exception together with a null response is treated as a failure.
                if (exception == null && endSessionResponse != null) {
                    Logger2.s("AppAuth", "start sign out tmms")
                    com.google.common.util.concurrent.f.signOut(f.applicationContext, "user signout manually", true)
                } else {
                    if (exception != null) {
                        Logger2.s(
                            "sign out error",
                            exception.code.toString() + "," +
                                    (exception.error ?: "null_err") + "," +
                                    (exception.errorDescription ?: "null_desc")
                        )
                    } else {
                        Logger2.s("sign out error", "end session response is null")
                    }
                    // With no exception the posted code is -1, so an exception with code 3 posts
                    // 3, while a null response alone posts -1.
                    val errorCode =
                        if (exception != null) exception.code else -1
                    // The deferred action is posted to the main looper, so it runs on the UI
                    // thread after this callback returns, even when invoke is called from a
                    // background thread.
                    Handler(Looper.getMainLooper()).post(DeferredAction(errorCode, 4, f))
                }
            }
            2 -> {
                val specialOffer = a as Boolean
                val errorCode = (c as Number).toInt()
                val resultBuilder = b as IntroPricePopActivity

                // The progress indicator is dismissed before either outcome, so it closes whether
                // the offer is present or the query failed.
                resultBuilder.dismissProgress()
                if (specialOffer) {
                    val specialOfferStartTime = IntroPricePopChecker.getSpecialOfferStartTime()
                    // The countdown coroutine starts on the IO dispatcher of the app scope, using
                    // the offer start time read just before it.
                    AppScope.getScope().launch(
                        Dispatchers.IO, CoroutineStart.DEFAULT,
                        IntroPriceCountdown(specialOfferStartTime, resultBuilder)
                    )

                } else {
                    try {
                        val builder: DialogBuilder = DialogBuilder(resultBuilder)
                        builder.setTitle(R.string.error)
                        // The error code is appended to a fixed prefix, so code 503 gives the
                        // message "#ERROR_CODE# 503".
                        builder.message = "#ERROR_CODE# " + errorCode
                        builder.canceledOnTouchOutside = true
                        builder.setNegativeButton(
                            R.string.retry,
                            IntroPriceDismissListener(resultBuilder, 1)
                        )
                        builder.keyListener = IntroPriceKeyListener(
                            resultBuilder, 1
                        )
                        builder.create().show()
                    } catch (e: Throwable) {
                        // Any failure while building or showing the dialog is printed and
                        // swallowed, which leaves the activity without an error dialog.
                        e.printStackTrace()
                    }
                }
            }
            else -> {
                val (priceOffer, UiHandler, calcCurrentTrackerSize) =
                    Triple(a as Boolean, b as PurchaseActivityPresenter, (c as Number).toInt())

                // Main.immediate runs the block at once when invoke is already on the main thread
                // and otherwise dispatches it there; invokeSuspend is then called directly with
                // Unit.
                AppScope.getScope().launch(Dispatchers.Main.immediate, CoroutineStart.DEFAULT) {
                    PurchaseCacheRefresh(priceOffer, UiHandler, calcCurrentTrackerSize, null).invokeSuspend(Unit)
                }
            }
        }
    }
}
