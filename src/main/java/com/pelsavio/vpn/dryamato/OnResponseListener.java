/*
 * Callback that receives either a response string or an error code with a message.
 */
package com.pelsavio.vpn.dryamato;

public interface OnResponseListener {

	void onResponse(String response);

	void onError(int errcode, String errMessage);

}
