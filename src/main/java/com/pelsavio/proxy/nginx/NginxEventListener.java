/*
 * Callbacks through which Nginx reports start outcomes, configuration requests, unsupported sites
 * and CA-issuer lookups.
 */
package com.pelsavio.proxy.nginx;

public interface NginxEventListener {

	public void onSuccess();
	public void onRequestConfig();
	public void onFailed();
	public void onUnsupportedSite(String reason, String name, String ip, int port);
    public byte[] onRequestCAIssuer(String uri);

}
