package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

/**
 * A request that the server, or the job itself, refused: the error number that the jobs pass on in
 * their error broadcasts (errno), and for an HTTP failure the HTTP status code (statusCode, else 0).
 */
public class ServiceErrorException extends Exception {
	private final int errorCode;
	private final int httpStatus;

	public ServiceErrorException(int errorCode) {
		this(errorCode, 0);
	}

	public ServiceErrorException(int errorCode, int httpStatus) {
		super("service error " + errorCode + (httpStatus != 0 ? ", http status " + httpStatus : ""));
		this.errorCode = errorCode;
		this.httpStatus = httpStatus;
	}

	public int errno() {
		return errorCode;
	}

	public int statusCode() {
		return httpStatus;
	}

	/**
	 * Logs a refused request (the message, then the server's error text) and gives its response
	 * code as the error number.
	 */
	public static int codeOf(Object message, String responseError, String tag, String responseCode) {
		Logger2.error(tag, String.valueOf(message) + responseError);
		return Integer.parseInt(responseCode.trim());
	}
}
