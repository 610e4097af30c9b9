/*
 * Implements the MUP callback interface with no working behaviour: account sync reports false,
 * commands are ignored, and auth key sync only logs the account ID.
 */
package com.pelsavio.vpn.mup;

import android.content.Context;
import android.util.Log;

import com.pelsavio.androidmup.MupInterface;

import java.util.HashMap;

/**
 * Callback implementation of com.pelsavio.androidmup.MupInterface.
 */
public class MupInterfaceImpl implements MupInterface {
    private static String TAG = "MupInterfaceImpl";
    public MupInterfaceImpl(Context context) {
    }

    @Override
    public boolean syncAccountInfo(HashMap result) {
        // Returns false without reading the map.
        return false;
    }

    @Override
    public void handleCommand(String command) {

    }

    public void syncAuthkey(String accountID, String authKey) {
        Log.d(TAG, "syncAuthkey callback - accountID : " + accountID);
    }

    public void syncHashedPassowrd(String email, String hashedPW) {

    }
}
