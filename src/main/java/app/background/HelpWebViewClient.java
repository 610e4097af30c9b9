/*
 * Drives a help WebView for one of two host activities, picked by mode: 0 uses HelpActivity and
 * any other value the companion host, and both branches run the same steps. onReceivedError and
 * onPageFinished share the flags redirected, errorOccurred, goingBack and historyCleared plus a
 * page counter. A failure either switches to the local help page or steps back in history, and the
 * next finished page clears history for the local page and resets the per-load flags.
 * shouldOverrideUrlLoading keeps vendor-domain links inside the WebView, adds a serial crumb to
 * support links, turns a retry marker into a connectivity-based reload, and hands every other link
 * to an external app.
 */
package app.background;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;


import app.log.Logger2;
import app.text2.EnumMappers;

import com.pelsavio.tmmssuite.CommonWebView;
import com.pelsavio.tmmssuite.HelpActivity;
import com.pelsavio.tmmssuite.TrendCompanionActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.util.Locale;

/**
 * One instance belongs to one host and its WebView; the flags persist across page loads, so only a
 * new client starts with no redirect and a zero page count.
 */
public final class HelpWebViewClient extends WebViewClient {

    // --- 1. The Field Inventory ---
    public final int mode;
    /**
     * Cast to the concrete activity in every callback, so mode must match the host's real class or
     * the cast throws ClassCastException.
     */
    public final CommonWebView host;

    /**
     * Set once the local page has finished after a redirect, so history is cleared only the first
     * time that page appears.
     */
    public boolean historyCleared = false;
    /**
     * Nothing in this class resets it; once true it suppresses the toast and makes later errors go
     * back or reload the local page instead of taking the first-load redirect.
     */
    public boolean redirected = false;    // 已重定向 (bRedirectedHSC)
    /**
     * Raised by onReceivedError and cleared at the end of every onPageFinished, so it marks only
     * the load that just failed.
     */
    public boolean errorOccurred = false; // 错误标记
    /**
     * Set when onReceivedError has already called goBack, so onPageFinished does not step back a
     * second time for the same failure.
     */
    public boolean goingBack = false;     // 正在回退
    /**
     * Zero at the time of an error means no page has finished yet, which is the case that triggers
     * the redirect to local help.
     */
    public int pageCount = 0;

    public HelpWebViewClient(CommonWebView host, int i) {
        this.mode = i;
        this.host = host;
    }

    // --- 页面加载完成回调 ---
    @Override
    public final void onPageFinished(WebView webView, String str) {
        // Both branches differ only in host type and log tag, so a change to one should be
        // mirrored in the other.
        switch (mode) {
            case 0:
                // -- Case 0: HelpActivity --
                Logger2.debug(HelpActivity.TAG, "PageFinished: " + webView.getProgress() + ", URL:" + str);
                Logger2.debug(HelpActivity.TAG, "Title: " + webView.getTitle() + ", URL:" + str);

                HelpActivity ha = (HelpActivity) this.host;
                // 进度达到 50% 即关闭 Dialog
                if (ha.webViewHelper != null && webView.getProgress() >= 50) {
                    // The loading dialog and its timeout close from 50 percent progress on, so a
                    // slow tail of the page does not keep the dialog up; below that they stay
                    // until a later callback.
                    ha.webViewHelper.dismissDialogAndTimer();
                }
                // Counted for every finished page, whether or not an error came first, so after
                // the first finish a later error no longer takes the first-load redirect.
                this.pageCount++;

                // 处理重定向或错误回退
                if (this.redirected) {
                    // 1. 之前发生了错误并重定向到离线页 -> 现在离线页加载好了 -> 清除历史
                    if (!this.historyCleared && str.startsWith("file:///")) {
                        // Clearing history once the local file page shows removes the failed
                        // online entries, so back leaves the page instead of returning to the
                        // broken load.
                        webView.clearHistory();
                        this.historyCleared = true;
                    }

                } else if (this.errorOccurred && !this.goingBack && webView.canGoBack()) {
                    // 2. 刚发生错误但没重定向/回退 -> 强制回退
                    Logger2.debug(HelpActivity.TAG, "Go back in onPageFinished");
                    // Reached only when an error was flagged but neither redirected nor goingBack
                    // is set.
                    webView.goBack();
                }

                // Both flags are reset on every finish, so they carry only from one error to the
                // next finished page.
                this.errorOccurred = false;
                this.goingBack = false;
                break;

            default:
                // -- Case 1: TrendCompanionActivity (结构相同，Host 类型不同) --
                Logger2.debug(TrendCompanionActivity.TAG, "PageFinished: " + webView.getProgress() + ", URL:" + str);
                Logger2.debug(TrendCompanionActivity.TAG, "Title: " + webView.getTitle() + ", URL:" + str);

                TrendCompanionActivity tca = (TrendCompanionActivity) this.host;
                if (tca.webViewHelper != null && webView.getProgress() >= 50) {
                    tca.webViewHelper.dismissDialogAndTimer();
                }
                this.pageCount++;

                if (this.redirected) {
                    if (!this.historyCleared && str.startsWith("file:///")) {
                        webView.clearHistory();
                        this.historyCleared = true;
                    }
                } else if (this.errorOccurred && !this.goingBack && webView.canGoBack()) {
                    Logger2.debug(TrendCompanionActivity.TAG, "Go back in onPageFinished");
                    webView.goBack();
                }

                this.errorOccurred = false;
                this.goingBack = false;
                break;
        }
    }

    // --- 错误处理回调 ---
    @Override
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        // Example: the first load fails with pageCount 0 and redirected false, so the local page
        // loads; a failure after pages have finished goes back when there is history and otherwise
        // loads the local page.
        switch (this.mode) {
            case 0:
                // -- Case 0: HelpActivity (调用 loadOfflineHelp) --
                HelpActivity hostA = (HelpActivity) this.host;
                if (hostA.webViewHelper != null) {
                    // Closing the dialog and timer here keeps the five-minute loading timeout from
                    // later finishing the activity for a load that already failed.
                    hostA.webViewHelper.dismissDialogAndTimer();
                }
                this.errorOccurred = true;

                StringBuilder sbA = new StringBuilder();
                sbA.append("errorCode: ").append(i).append(", description: ").append(str);
                sbA.append(", iPageCount: ").append(this.pageCount);
                sbA.append(", bRedirectedHSC: ").append(this.redirected);
                sbA.append(", view.canGoBack: ").append(webView.canGoBack());
                sbA.append(", URL: ");
                Logger2.error(HelpActivity.TAG, sbA.append(str2).toString());

                if (!this.redirected && this.pageCount == 0) {
                    // 首次加载失败 -> 重定向
                    this.redirected = true;
                    hostA.loadOfflineHelp(webView);
                } else if (webView.canGoBack()) {
                    // 回退
                    this.goingBack = true;
                    Logger2.debug(HelpActivity.TAG, "Go back in onReceivedError");
                    webView.goBack();
                } else {
                    // 回退不了 -> 重定向
                    this.redirected = true;
                    hostA.loadOfflineHelp(webView);
                }

                // The toast appears only when this failure was handled by going back while no
                // earlier redirect happened, since both other branches set redirected.
                if (!this.redirected) {
                    Toast.makeText(hostA, hostA.getString(2131886825), Toast.LENGTH_LONG).show();
                }
                break;

            default:
                // -- Case 1: TrendCompanionActivity (调用 loadLocalHelp) --
                TrendCompanionActivity hostB = (TrendCompanionActivity) this.host;
                if (hostB.webViewHelper != null) {
                    hostB.webViewHelper.dismissDialogAndTimer();
                }
                this.errorOccurred = true;

                StringBuilder sbB = new StringBuilder();
                sbB.append("errorCode: ").append(i).append(", description: ").append(str);
                sbB.append(", iPageCount: ").append(this.pageCount);
                sbB.append(", bRedirectedHSC: ").append(this.redirected);
                sbB.append(", view.canGoBack: ").append(webView.canGoBack());
                sbB.append(", URL: ");
                Logger2.error(TrendCompanionActivity.TAG, sbB.append(str2).toString());

                if (!this.redirected && this.pageCount == 0) {
                    this.redirected = true;
                    hostB.loadLocalHelp(webView);
                } else if (webView.canGoBack()) {
                    this.goingBack = true;
                    Logger2.debug(TrendCompanionActivity.TAG, "Go back in onReceivedError");
                    webView.goBack();
                } else {
                    this.redirected = true;
                    hostB.loadLocalHelp(webView);
                }

                if (!this.redirected) {
                    Toast.makeText(hostB, hostB.getString(2131886825), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    // --- URL 拦截逻辑 ---
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // Every path returns true, so the WebView never follows a link by itself; each link is
        // loaded explicitly, handed to another app, or replaced by a reload.
        switch (this.mode) {
            case 0:
            {
                HelpActivity hostA = (HelpActivity) this.host;
                // A link containing the retry marker reloads online help when the active network
                // is connected and the local page otherwise; getActiveNetworkInfo returning null
                // counts as offline.
                if (str.contains("retry_trend_hsc")) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) hostA.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    // 已联网
                    if (networkInfo != null && networkInfo.isConnected()) {
                            hostA.loadOnlineHelp(webView);
                    } else {
                        // 未联网
                        hostA.loadOfflineHelp(webView);
                    }
                    return true;
                }
                // A URL whose lower-cased form contains any of these fragments always opens
                // outside the app, even when it is on the vendor domain.
                String[] blockList = {"en-us/sitesurvey", "community.pelsavio.com", "home/pages/video-guides", "sso1.pelsavio.com", "ilostmyandroid", "lostdevice", "tmqa.jp/vbma_tounan"};

                boolean userNavigated = false; // URL 是否命中列表
                for (String item : blockList) {
                    if (str.toLowerCase().contains(item)) {
                        userNavigated = true;
                        break;
                    }
                }

                if (!userNavigated) {
                    String finalUrl = str;
                    int idx = str.indexOf("://");
                    int startIdx = idx >= 0 ? idx + 3 : 0;
                    int slashIdx = str.indexOf("/", startIdx);
                    String domain = slashIdx >= 0 ? str.substring(startIdx, slashIdx) : str; // Fallback if no slash

                    // Only hosts containing the vendor domain stay in the WebView; others fall
                    // through to the external app below.
                    if (domain.toLowerCase(Locale.ENGLISH).contains("pelsavio.com")) {
                        // Support links without a crumb get the latest serial from
                        // NetworkJobManager as a crumb parameter, after ? when the URL has no
                        // query yet and after & otherwise; the crumb check stops a second pass
                        // from adding it again.
                        if (str.contains("esupport.pelsavio.com") && !str.contains("crumb")) {
                            NetworkJobManager njm = NetworkJobManager.getInstance(hostA);
                            String serial = njm.getLatestSerial();
                            if (!str.contains("?")) {
                                finalUrl = EnumMappers.concat3(str, "?crumb=", serial);
                            } else {
                                finalUrl = EnumMappers.concat3(str, "&crumb=", serial);
                            }
                        }
                        // Loads the possibly extended URL and returns true, so the WebView does
                        // not also load the original one.
                        webView.loadUrl(finalUrl);
                        return true;
                    }
                }

                // 命中列表或不是 pelsavio.com 域名 -> 打开 URL （外部浏览器）
                Logger2.verbose(HelpActivity.TAG, "show url in browser: ".concat(str));
                // ACTION_VIEW with the parsed URI lets the system pick a browser or other app to
                // show the link.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(str));
                hostA.startActivity(i);
                return true;
            }
            default:
            {
                TrendCompanionActivity hostB = (TrendCompanionActivity) this.host;
                if (str.contains("retry_trend_hsc")) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) hostB.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    // 已联网
                    if (networkInfo != null && networkInfo.isConnected()) {
                            hostB.loadSupportPage(webView);
                    } else {
                        // 未联网
                        hostB.loadLocalHelp(webView);
                    }
                    return true;
                }
                String[] blockList = {"en-us/sitesurvey", "community.pelsavio.com", "home/pages/video-guides", "sso1.pelsavio.com", "ilostmyandroid", "lostdevice", "tmqa.jp/vbma_tounan"};

                boolean userNavigated = false; // URL 是否命中列表
                for (String item : blockList) {
                    if (str.toLowerCase().contains(item)) {
                        userNavigated = true;
                        break;
                    }
                }

                if (!userNavigated) {
                    String finalUrl = str;
                    int idx = str.indexOf("://");
                    int startIdx = idx >= 0 ? idx + 3 : 0;
                    int slashIdx = str.indexOf("/", startIdx);
                    String domain = slashIdx >= 0 ? str.substring(startIdx, slashIdx) : str; // Fallback if no slash

                    if (domain.toLowerCase(Locale.ENGLISH).contains("pelsavio.com")) {
                        if (str.contains("esupport.pelsavio.com") && !str.contains("crumb")) {
                            NetworkJobManager njm = NetworkJobManager.getInstance(hostB);
                            String serial = njm.getLatestSerial();
                            if (!str.contains("?")) {
                                finalUrl = EnumMappers.concat3(str, "?crumb=", serial);
                            } else {
                                finalUrl = EnumMappers.concat3(str, "&crumb=", serial);
                            }
                        }
                        webView.loadUrl(finalUrl);
                        return true;
                    }
                }

                // 命中列表或不是 pelsavio.com 域名 -> 打开 URL （外部浏览器）
                Logger2.verbose(TrendCompanionActivity.TAG, "show url in browser: ".concat(str));
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(str));
                hostB.startActivity(i);
                return true;
            }
        }
    }
}
