/*
 * Asks the user to install the package named by R.string.mup_launcher_pkgname, with the install
 * button handled by InstallMupClickListener. Each resume checks for that package and, once it is
 * present, hands over to TmmsSuiteComMainEntry and finishes.
 */
package com.pelsavio.tmmssuite.consumer.mup;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class PromptInstallMUActivity extends TrackedActivity {

    Button installButton;

    private void setupInstallButton() {
        installButton = (Button)findViewById(R.id.btn_install_mup);
        installButton.setOnClickListener(new InstallMupClickListener(this));
    }

    /**
     * PackageManager.getPackageInfo throws NameNotFoundException for an unknown package, so
     * reaching the next line means the package is installed. Flags 0 requests no extra details.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agent_not_installed_page);

        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        setupInstallButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // make sure we will not see it when agent is installed
        if (isPackageInstalled(getResources().getString(R.string.mup_launcher_pkgname))) {
            startActivity(new Intent(this, TmmsSuiteComMainEntry.class));
            finish();
        }
    }
}
