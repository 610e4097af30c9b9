package com.pelsavio.tmmssuite.antispam.record;

/** A name and phone number taken from one row of a call log, contact, message or list source. */
public final class ContactRecord {
    public final String name;
    public final String number;

    public ContactRecord(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
