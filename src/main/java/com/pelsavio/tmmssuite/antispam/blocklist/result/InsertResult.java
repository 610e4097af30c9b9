package com.pelsavio.tmmssuite.antispam.blocklist.result;

/** Outcome of adding a number to a block or allow list. */
public enum InsertResult {
    SUCCESS,
    DUPLICATED,
    UNKNOWN_NUMBER,
    DBERROR
}
