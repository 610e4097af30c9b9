package com.pelsavio.tmmssuite.service;

import android.content.Context;

import java.io.Serializable;

/** Shares account data (hashed password, super key) with the other packages signed in to the same account. */
public interface InfoSyncHelper {

    /** Stores what another package sent in a "com.pelsavio.tmms.syncInfo" broadcast. */
    void handleInfoSync(Serializable payload, Context context);

    /** Builds the payload to broadcast; a null field leaves the receiver's value as it is. */
    Serializable infoSyncFactory(String packageName, String hashedPassword, String superKey, String hashedAccount);
}
