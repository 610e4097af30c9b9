/*
 * Callbacks a flow exposes: handle errors, process loaded URLs, start, cancel.
 */
package com.pelsavio.socialprivacyscanner.facebook;

public interface State {

    void error(int errorCode, String description, String failingUrl);
    
    void process(String url);
    
    void start();
    
	void cancel();
}
