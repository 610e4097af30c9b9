/*
 * Adapts one target object to several callback interfaces. Each callback casts target to the type
 * it needs and forwards to it, so an instance only works through the callbacks that match its
 * target's type. The Observer methods wrap Retrofit responses and errors in Result objects before
 * passing them to the target Observer. The other callbacks drive a proxy connect result, a header
 * CRC check, logging and UI updates.
 */
package app.common.callback

import retrofit2.adapter.rxjava2.Result as ResultWrapper
import app.callback2.FailureCallback
import asyncfilter.CertificateParser
import asynchttp.ProxyHandler
import asyncio.DataBuffer
import asyncio.ProxySocket
import app.net.frame.ResultCallback
import com.google.android.gms.tasks.OnFailureListener
import com.pelsavio.appreport.activity.ReportDetailNotificationActivity
import com.pelsavio.tmmssuite.consumer.main.ui.PurchaseActivity
import common.CommonUtils
import reputation.GzipResponseHandler
import app.util.callbacks.CallbackHandler
import app.integrity.IntegrityHelper
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import app.browserhistory.MpaNetworkUtils
import app.report2.SelectionCallback
import list.snap.SnapListener
import java.io.IOException
import java.util.HashSet

open class ForwardingHandler : Observer<Any?>, SelectionCallback, OnFailureListener, SnapListener, FailureCallback, ResultCallback {

    /**
     * Public and mutable for Java callers; every callback reads it at call time, so reassigning it
     * redirects later calls.
     */
    @JvmField
    var target: Any?

    constructor(target: Any?) {
        this.target = target
    }

    override fun onComplete() {
        val observer = target as Observer<Any?>
        observer.onComplete()
    }

    /**
     * A null error becomes an NPE that is sent to onError. Otherwise the error is emitted wrapped
     * in a Result, then onComplete.
     */
    override fun onError(e: Throwable) {
        val observer = target as Observer<Any?>
        try {
            if (e == null) {
                throw NullPointerException("error == null")
            }
            observer.onNext(ResultWrapper.error<Any?>(e))
        } catch (t: Throwable) {
            // When the target's onNext throws, that failure goes to its onError instead, and the
            // early return skips onComplete; if onError also throws, fatal errors are rethrown and
            // the rest are reported together as undeliverable.
            try {
                observer.onError(t)
            } catch (inner: Throwable) {
                CommonUtils.rethrowFatal(inner)
                MpaNetworkUtils.handleUndeliverableError(CompositeException(t, inner))
            }
            return
        }

        observer.onComplete()
    }

    override fun onNext(t: Any) {
        if (t == null) {
            throw NullPointerException("response == null")
        }

        // The response is forwarded wrapped in a Result.
        val result = ResultWrapper.response(t as retrofit2.Response<Any?>)
        val observer = target as Observer<Any?>
        observer.onNext(result)
    }

    override fun onSubscribe(d: Disposable) {
        val observer = target as Observer<Any?>
        observer.onSubscribe(d)
    }

    override fun onFailure2(e: Exception?) {
        val handler = target as CallbackHandler
        // A null error becomes an IOException only when the socket is already closed; with an open
        // socket a null error passes through unchanged, and the socket is forwarded in both cases.
        val err = if (!(handler.primary as ProxySocket).isOpen && e == null) IOException("socket closed before proxy connect response") else e
        (handler.secondary as ProxyHandler).callback.onConnectResult(err, handler.primary as ProxySocket)
    }

    override fun onResult(o: Any?) {
        val crc = CertificateParser.computeHeaderCrc(o as ByteArray)
        val handler = target as GzipResponseHandler
        val gzDecoder = handler.decoder as CertificateParser
        // toShort keeps only the low 16 bits of the running CRC, so 0x1234ABCD compares as 0xABCD;
        // on a mismatch the decoder fails and its CRC state is left as it was.
        if (gzDecoder.crc.value.toShort() != crc) {
            gzDecoder.fail(IOException("CRC mismatch"))
            return
        }
        // The reset comes before readFrom so the data that follows starts from a fresh CRC with
        // headerChecked cleared.
        gzDecoder.crc.reset()
        gzDecoder.headerChecked = false

        // header CRC matched: continue with the buffered data
        gzDecoder.readFrom(handler.callback as DataBuffer)
    }

    override fun onFailure(e: Exception) {
        (target as IntegrityHelper).dataHolder.log(e.toString())
    }

    override fun onSelectionChanged(set: HashSet<*>) {
        val act = target as ReportDetailNotificationActivity
        // The flag is set before the tab opens; the selected set itself is ignored.
        act.returningFromSettings = true
        MpaNetworkUtils.openSymeNixTab(act, MpaNetworkUtils.getPremiumTabIndex())
    }

    override fun onSnapped(position: Int) {
        val purchaseAct = target as PurchaseActivity
        // The SKU argument is null past the end of the list: with 3 pending SKUs, position 3
        // passes null instead of indexing out of range.
        purchaseAct.updatePageIndicators(position, purchaseAct.presenter.pendingSkus.size, if (position >= purchaseAct.presenter.pendingSkus.size) null else purchaseAct.presenter.pendingSkus[position])
    }
}
