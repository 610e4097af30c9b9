package com.pelsavio.androidmup;

import java.util.HashMap;

/** Receives the partner agent's answer as a map of named fields, e.g. "ReturnCode", "AuthKey". */
public interface ResultListener {
    void onResult(HashMap hashMap);
}
