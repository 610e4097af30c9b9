/*
 * Signed Omega GET that queries account credentials for a client token and passes the raw response
 * body to onSuccess before deleting the job.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

public class QueryCredentialWithClientToken extends OmegaGetAPI {
    public static final String TAG = ServiceConfig.makeLogTag(QueryCredentialWithClientToken.class);


    public QueryCredentialWithClientToken(Boolean allowCache, String clientToken, String exclusiveUUID) {
        super(allowCache, true, true, "com.pelsavio.tmmssuite.start.QueryCredentialWithClientToken",
                "com.pelsavio.tmmssuite.QueryCredentialWithClientToken.succ",
                "com.pelsavio.tmmssuite.QueryCredentialWithClientToken.erro",
                exclusiveUUID);
        StringBuilder sb = new StringBuilder();
        sb.append(ServiceConfig.HTTP_OMEGA_URL)
                .append("account.credentials?client_token=")
                .append(clientToken);
        String url = sb.toString();
        Logger2.logWarning(TAG, "feature set url: " + url);
        setRequest(url);
        // The signed path repeats the query with URL_OMEGA_PATH in front of it, because
        // OmegaGetAPI signs requestPath as given plus only the server name.
        String path = ServiceConfig.URL_OMEGA_PATH + "account.credentials?client_token=" + clientToken;
        // Headers are added after setRequest, inside the constructor, so they use the jobID and
        // ServiceUtil token values current at construction.
        customizeHeader(path);
        delegateList.add(new ExclusiveJobDelegate());
    }

    @Override
    public String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {
        JobResult result = new JobResult<>();
        result.result = responseBody;
        onSuccess(result);
        serviceDelegate.jobStore.deleteJob(this.jobID);

        return null;
    }
}
