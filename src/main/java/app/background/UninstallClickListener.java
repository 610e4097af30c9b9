/*
 * Handles the confirm button of the uninstall prompt: it asks the system to uninstall the package
 * named in ProductPackages.currentPackage, then closes the prompt.
 */
package app.background;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.ProductPackages;

import com.pelsavio.tmmssuite.UninstallAskActivity;

public final class UninstallClickListener implements View.OnClickListener {

    // 1. Field Inventory
    public final UninstallAskActivity activity;

    // 2. Constructor
    public UninstallClickListener(UninstallAskActivity activity) {
        this.activity = activity;
    }

    // 3. onClick Implementation
    @Override
    public void onClick(View v) {
        String targetPackage = ProductPackages.currentPackage;
        
        // ACTION_DELETE reads the package name from a package: URI.
        Uri uri = Uri.parse("package:" + targetPackage);
        
        // Ask the system to uninstall this package
        Intent deleteIntent = new Intent(Intent.ACTION_DELETE, uri);
        // NEW_TASK lets the system uninstall screen run in its own task, apart from this activity,
        // which finishes right after.
        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Activity ctx = this.activity;
        ctx.startActivity(deleteIntent);

        ctx.finish();
    }
}
