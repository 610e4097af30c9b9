/*
 * Click handler that opens PreInstalledAppsActivity, building the intent from the activity held by
 * the AppListAdapter3 owner and starting it there. That activity must be non-null when the click
 * happens.
 */
package app.crash;

import android.content.Intent;
import android.view.View;

import com.pelsavio.appmanager.ui.PreInstalledAppsActivity;

public final class PreInstalledClickListener implements View.OnClickListener {
   public final AppListAdapter3 owner;

   public PreInstalledClickListener(AppListAdapter3 owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      AppListAdapter3 adapter = this.owner;
      Intent intent = new Intent(adapter.activity, PreInstalledAppsActivity.class);
      adapter.activity.startActivity(intent);
   }
}
