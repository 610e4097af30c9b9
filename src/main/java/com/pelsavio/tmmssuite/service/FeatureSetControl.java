/*
 * GET job that fetches the feature-set configuration and writes it into preferences. The
 * constructor builds the URL from the running NetworkCommunicationService's locale and PID and
 * adds a FeatureSetLock delegate. processResponseBody requires code "200" and stores each feature
 * toggle. It then picks a co-branding package URL, downloads the package when the feature context
 * has changed and enough memory is free, and records the PID/VID the result belongs to.
 */
package com.pelsavio.tmmssuite.service;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.assets.AssetDrawables;
import com.pelsavio.tmmssuite.core.sys.Logger;

public class FeatureSetControl extends HTTPGetJob {

	public FeatureSetControl(final Boolean isRealAccount,
			final String projectCode) {
		super(isRealAccount, true, true,
				"com.pelsavio.tmmssuite.start.FeatureSetControl",
				"com.pelsavio.tmmssuite.FeatureSetControl.succ",
				"com.pelsavio.tmmssuite.FeatureSetControl.erro",
				projectCode);
		// If no live service instance exists, the request URL stays empty.
		String urlString = "";
		NetworkCommunicationService service = NetworkCommunicationService.mContext.get();
		if (service != null) {
		    urlString = ServiceUtil.genFeatureSetControlURL(service, service.prefHelper.locale(), service.prefHelper.pid());
		}
		Logger.debug(TAG, "feature set url: " + urlString);
		setRequest(urlString);

		// FeatureSetLock takes a lock shared by all instances before execution and releases it
		// afterwards, so these jobs run one at a time.
		delegateList.add(new FeatureSetLock());
	}

	public final static String TAG = ServiceConfig
			.makeLogTag(FeatureSetControl.class);

	@SuppressWarnings("rawtypes")
	@Override
	public String processResponseBody(String jsonBody)
			throws ResponseDecodingException, ServiceErrorException {
		Logger.debug(TAG, "feature set control response "+jsonBody);
		ProtocolJsonParser.FeatureSetResponse featureSetResponse = ProtocolJsonParser.parseResponse(
				ProtocolJsonParser.FeatureSetResponse.class, jsonBody);
		String responseCode = featureSetResponse.responseCode;
		// Success here is "200"; any other code is parsed and thrown as its integer value.
		if (!responseCode.equals("200")) {
			// Error...
			Logger.error(TAG, "Feature set control error! "
					+ responseCode + " "
					+ featureSetResponse.responseError);
			int errorCode = Integer.parseInt(responseCode);
			throw new ServiceErrorException(errorCode);
		}

		// Set the feature set here.
		JobResult<Void> jobResult = new JobResult<Void>();
		serviceDelegate.prefHelper.setEnableFpsa(featureSetResponse.FPSA);
		serviceDelegate.prefHelper.setEnableDataTheftScanner(featureSetResponse.DTS);
		serviceDelegate.prefHelper.setEnableSafeSurfing((featureSetResponse.SSurf));
		serviceDelegate.prefHelper.setEnableCallAndTextBlocking(featureSetResponse.CTB);
		serviceDelegate.prefHelper.setEnableLDP(featureSetResponse.LDP);
		serviceDelegate.prefHelper.setEnableBackupAndRestore(featureSetResponse.BR);
		serviceDelegate.prefHelper.setOpenHelpInWebview(featureSetResponse.HBT);
		serviceDelegate.prefHelper.setHaveIAPInBuyPage(featureSetResponse.BTT);

		String cobrandingUrl = featureSetResponse.ResourceUrl_RUrl1;
		String advCobrandingUrl = featureSetResponse.ResourceUrl_RUrl2;
		// When neither URL is present, the co-branding path is cleared and the current PID/VID are
		// recorded at once.
		if (TextUtils.isEmpty(cobrandingUrl) && TextUtils.isEmpty(advCobrandingUrl)) {
			serviceDelegate.prefHelper.setCobrandingPath(null);
			serviceDelegate.prefHelper.setPidAndVidForLastFeatureSet(
					serviceDelegate.prefHelper.pid(), ServiceConfig.getVID(serviceDelegate.getApplicationContext()));
		} else {
			// RUrl1 is the fallback. It replaces RUrl2 when co-branding is disabled in
			// AssetDrawables or RUrl2 is empty, and the URL becomes null if RUrl1 is empty too.
			// Example: co-branding disabled, RUrl1 "a", RUrl2 "b", so "a" is used.
			if (!AssetDrawables.getInstance(serviceDelegate.getApplicationContext()).isCobrandingEnabled() || TextUtils.isEmpty(advCobrandingUrl)) {
				if (!TextUtils.isEmpty(cobrandingUrl)) {
					advCobrandingUrl = cobrandingUrl;
				} else {
					advCobrandingUrl = null;
				}
			}

			// A download happens only when the feature context has changed and a URL remains.
			// Otherwise the stored path and PID/VID are left as they were.
			if (serviceDelegate.prefHelper.isFeatureContextChange() && !TextUtils.isEmpty(advCobrandingUrl)) {
				Logger.debug(TAG, "Need to download a new cobranding package");
				// freeMemory is compared with 3, which the log reads as megabytes. Below that, the
				// download is put off and PID/VID are not recorded.
				if (ServiceUtil.freeMemory() < 3L) {
					Logger.debug(TAG, "Available size is less than 3MB for downloading cobranding package, will try to download it next time");
				} else {
					String cobrandingFile = ServiceUtil.downloadFile(advCobrandingUrl, serviceDelegate.getApplicationContext());
					Logger.debug(TAG, "download file path is "+cobrandingFile);
					if (cobrandingFile != null) {
						serviceDelegate.prefHelper.setCobrandingPath(cobrandingFile);
					} else {
						Logger.debug(TAG, "Download cobranding file fail");
						// A failed download ends the job as a decoding error, before PID/VID are
						// saved and before onSuccess.
						throw new ResponseDecodingException();
					}
					// Save the vid and pid of the latest feature set result
					serviceDelegate.prefHelper.setPidAndVidForLastFeatureSet(
							serviceDelegate.prefHelper.pid(), ServiceConfig.getVID(serviceDelegate.getApplicationContext()));
				}
			}
		}

		Logger.debug(TAG, "finished feature set control");
		// The job carries no data; success only signals that the preferences have been updated.
		jobResult.result = null;
		onSuccess(jobResult);
		serviceDelegate.jobStore.deleteJob(jobID);

		Logger.debug(TAG, "finished feature set control request");
		serviceDelegate.jobStore.deleteJob(jobID);
		return null;
	}

}
