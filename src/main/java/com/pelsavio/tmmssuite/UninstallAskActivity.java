package com.pelsavio.tmmssuite;

import android.app.Activity;
import android.os.Bundle;

import com.pelsavio.tmmspersonal.R;

import app.background.CancelUninstallClickListener;
import app.background.UninstallClickListener;

/**
 * Asks the user to confirm removing the app. "Uninstall" opens the system uninstall screen for
 * ProductPackages.currentPackage; "Cancel" broadcasts "cancel_uninstall", which closes the main
 * screen. Both close this screen.
 */
public class UninstallAskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uninstall_ask);
        findViewById(R.id.uninstall_ask_ok).setOnClickListener(new UninstallClickListener(this));
        findViewById(R.id.uninstall_ask_cancel).setOnClickListener(new CancelUninstallClickListener(this));
    }
}
