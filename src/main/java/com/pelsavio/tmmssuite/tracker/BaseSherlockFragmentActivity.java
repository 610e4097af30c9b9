/*
 * Abstract AppCompat base activity for subclasses to extend. It adds no behavior, and onCreate
 * only calls the superclass.
 */
package com.pelsavio.tmmssuite.tracker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseSherlockFragmentActivity extends
        AppCompatActivity {
    private static final String LOG_TAG = "BaseSherlockFragmentActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
