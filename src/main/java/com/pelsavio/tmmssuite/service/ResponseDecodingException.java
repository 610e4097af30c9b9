package com.pelsavio.tmmssuite.service;

/** A response body that could not be decoded into the expected form. */
public class ResponseDecodingException extends Exception {
	public ResponseDecodingException() {
		super();
	}

	public ResponseDecodingException(Throwable cause) {
		super(cause);
	}
}
