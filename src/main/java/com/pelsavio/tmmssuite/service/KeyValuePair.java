/*
 * Holds one string key and its value in final public fields.
 */
package com.pelsavio.tmmssuite.service;

public final class KeyValuePair {
    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
