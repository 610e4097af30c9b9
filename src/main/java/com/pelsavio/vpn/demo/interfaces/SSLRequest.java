/*
 * Contract for sending parameter lists to an endpoint using a client certificate file and its
 * password. Requests either block and return the response string, or run in the background and
 * report through YamatoAPICallback.
 */
package com.pelsavio.vpn.demo.interfaces;

import java.util.ArrayList;

public interface SSLRequest {

	public void doAsyncGetRequest(String endPoint, ArrayList paramsList,
			String p12Path, String pwd, YamatoAPICallback callback);

	public void doAsyncPostRequest(String endPoint, ArrayList paramsList,
			String p12Path, String pwd, YamatoAPICallback callback);

	public String doGetRequest(String endPoint, ArrayList paramsList,
			String p12Path, String pwd);

	public String doPostRequest(String endPoint, ArrayList paramsList,
			String p12Path, String pwd);

	/**
	 * Receives the response string produced by an asynchronous request.
	 */
	public interface YamatoAPICallback {
		void YamatoAPIResult(String result);
	}

}
