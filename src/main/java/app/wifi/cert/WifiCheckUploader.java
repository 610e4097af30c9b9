/*
 * Starts an asynchronous HTTP request to the given URL with a client whose key store is loaded
 * from the service's resources, and reports any failure raised while setting it up. The outcome of
 * the request itself reaches uploadCallback, not this method.
 */
package app.wifi.cert;

import app.coroutine.AnalyticsTrackerFallback;
import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import app.result.ErrorInfo;
import app.sss.SssHelper;
import app.context.ContextHolder;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.pelsavio.tmmssuite.wifisecurity.internel.service.WifiCheckService;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

public abstract class WifiCheckUploader {
    public static final char[] tagChars = new char[]{'p', 'l', 'a', 'c', 'e', 'h', 'o', 'l', 'd', 'e', 'r'};

    public static void uploadCheck(WifiCheckService service, int postDataLen, char[] cookie, String uploadUrl, Callback uploadCallback) {
        try {
            ContextHolder config = new ContextHolder(5);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            config.clientBuilder = clientBuilder;
            clientBuilder.connectTimeout(10000, TimeUnit.MILLISECONDS);
            // The builder is attached to config before loadKeyStore runs and the client is built
            // afterwards, so any settings loadKeyStore puts on that builder end up in httpClient.
            config.loadKeyStore(service.getResources(), postDataLen, cookie);
            OkHttpClient httpClient = clientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            try {
                // An invalid URL is only printed here; OkHttp's build() then throws for the
                // missing URL, and the outer catch reports that failure.
                requestBuilder.url(uploadUrl);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            FirebasePerfOkHttpClient.enqueue(httpClient.newCall(requestBuilder.build()), uploadCallback);
        } catch (Exception e) {
            e.printStackTrace();
            kotlin.Lazy lazyValue = EventBus.lazyInstance;
            EventBus eventBus = EventBusHolder.getInstance();
            // Setup failures are reported with the same two labels to both the event bus and the
            // tracker.
            EventBus.onError(eventBus, new ErrorInfo("cert_detect", "wifi_safe"));
            kotlin.Lazy lazyValue2 = AnalyticsTrackerFallback.lazyInstance;
            AnalyticsTrackerFallback tracker = SssHelper.getInstance();
            AnalyticsTrackerFallback.onError(tracker, new ErrorInfo("cert_detect", "wifi_safe"));
        }
    }
}
