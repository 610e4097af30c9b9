/*
 * Gets a Tellus web session in two steps. The job's own request carries the license auth key in
 * its URL query and returns an access code. processResponseBody then sends a GET to the autologin
 * endpoint with the hashed account ID and that code, through the shared HTTP client, so the
 * client's cookie store holds the session. It then marks the session ready, reports success,
 * removes the job and broadcasts that the cookie is ready.
 */
package com.pelsavio.tmmssuite.service.mup;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.consumer.mup.MupLicenseStore;
import com.pelsavio.tmmssuite.consumer.mup.MupSessionStore;
import debug.DebugLog;
import com.pelsavio.tmmssuite.service.HTTPPostJob;
import com.pelsavio.tmmssuite.service.HttpJobExcuter;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ResponseDecodingException;
import com.pelsavio.tmmssuite.service.ServiceConfig;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;

//  get access code with authkey is needed first
public class GetTellusSessionRequest extends HTTPPostJob {

	public GetTellusSessionRequest(Boolean isPersistent,
			String startJobIntentAction) {
		// Persistent jobs are passed as non-exclusive and the reverse. The auth key is read and
		// URL-encoded once, when the job is constructed, so a later key change does not reach an
		// existing job.
		super(isPersistent, !isPersistent, true,
				"com.pelsavio.mup.tellus.GetTellusSessionRequest",
				"com.pelsavio.mup.tellus.GetTellusSessionRequest.succ", null,
				ServiceConfig.HTTP_TELLUS_SERVER + "/sso/get-access-code?"+"AuthKey="
								+ URLEncoder.encode(MupLicenseStore.getAuthKey()), startJobIntentAction);
	}

	private void printHttpCookie() {
		// The cookie store belongs to the static shared client, which is where the autologin GET
		// left the session cookies.
		CookieStore cookieStore = HttpJobExcuter.getHttpClient().getCookieStore();
		List cookies = cookieStore.getCookies();
		
		if (cookies != null && !cookies.isEmpty()) {
			DebugLog.debug("cookies list size " + cookies.size());
			for (Iterator iterator = cookies.iterator(); iterator.hasNext();) {
				Cookie cookie = (Cookie) iterator.next();
				// only the cookie name is logged, the value is a session secret
				DebugLog.debug("response cookie session info:" + cookie.getName());
			}
		}
	}

	@Override
	public String genRequestString() {
		// The body is empty because the auth key travels in the URL query string.
		return "";
	}

	/**
	 * SneakyThrows lets the checked ResponseDecodingException and any checked exception from
	 * internalExecute escape without a throws clause.
	 */
	@SneakyThrows
	@Override
	public String processResponseBody(String responseBody) {
		// the access code itself is a credential and is not logged
		DebugLog.debug("response for get access code is " + (TextUtils.isEmpty(responseBody) ? "empty" : "received"));
		// An empty body means no access code, so the job fails before any autologin request is
		// made.
		if (TextUtils.isEmpty(responseBody)) {
			throw new ResponseDecodingException();
		}
		
		PreferenceHelper prefHelper = PreferenceHelper.getInstance(serviceDelegate);
		String accountID = prefHelper.hashedAccount();
		// The whole response body is used as the access code.
		String url = String.format(ServiceConfig.HTTP_TELLUS_SERVER+"/sso/portal-autologin?AccountID=%s&AccessCode=%s", accountID, responseBody);
		// Only the base path is logged, so the access code in the query string stays out of the
		// log.
		DebugLog.debug("get session url is " + ServiceConfig.HTTP_TELLUS_SERVER + "/sso/portal-autologin");
		HttpGet getSessionInfo = new HttpGet(url);
        HttpJobExcuter.internalExecute(getSessionInfo, jobID);
		DebugLog.debug("get Tellus session success");
        printHttpCookie();
        // The ready flag is set before onSuccess and the broadcast, so anything reacting to them
        // already sees the session as ready.
        MupSessionStore.getInstance(serviceDelegate).setSessionReady(true);
        this.onSuccess(null);        
		serviceDelegate.jobStore.deleteJob(jobID);

		serviceDelegate.sendBroadCast2Service("com.pelsavio.job.mup.cookie.ready", null);
		return null;
	}

}
