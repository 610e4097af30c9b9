package com.pelsavio.tmmssuite.antispam.record;

import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Maps the columns of the system call log, the phone contacts, the SMS inbox and the annoy list to
 * a record. A message row carries no name, so its record has none.
 */
public class DefaultRecordFactory implements RecordFactory {

    @Override
    public ContactRecord fromCallLog(Cursor c) {
        return new ContactRecord(string(c, CallLog.Calls.CACHED_NAME), string(c, CallLog.Calls.NUMBER));
    }

    @Override
    public ContactRecord fromContact(Cursor c) {
        return new ContactRecord(string(c, Phone.DISPLAY_NAME), string(c, Phone.NUMBER));
    }

    @Override
    public ContactRecord fromSms(Cursor c) {
        return new ContactRecord(null, string(c, "address"));
    }

    @Override
    public ContactRecord fromAnnoyList(Cursor c) {
        return new ContactRecord(string(c, "UserName"), string(c, "UserNumber"));
    }

    private static String string(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }
}
