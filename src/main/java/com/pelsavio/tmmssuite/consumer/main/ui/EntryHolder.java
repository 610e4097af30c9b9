/*
 * Holds one TmmsSuiteComMainEntry reference in a final field.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

public final class EntryHolder {
    public final TmmsSuiteComMainEntry entry;

    public EntryHolder(TmmsSuiteComMainEntry entry2) {
        this.entry = entry2;
    }
}
