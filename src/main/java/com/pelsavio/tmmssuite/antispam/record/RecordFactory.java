package com.pelsavio.tmmssuite.antispam.record;

import android.database.Cursor;

/** Reads the current row of each import source's cursor as a ContactRecord. */
public interface RecordFactory {
    ContactRecord fromCallLog(Cursor c);

    ContactRecord fromContact(Cursor c);

    ContactRecord fromSms(Cursor c);

    ContactRecord fromAnnoyList(Cursor c);
}
