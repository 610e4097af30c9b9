/*
 * Lists four HTTP request verbs as constants, from GET to DELETE.
 */
package com.pelsavio.tmmssuite.service;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE;

    private HttpMethod() {
    }
}
