/*
 * Click handler for AppApkFragment that opens AllowPermissionsActivity with the string extra
 * is_source set to from_app_manager_apk. The fragment must be attached when clicked, since the
 * intent is built from its activity.
 */
package app.crash;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;

public final class AllowPermissionListener implements View.OnClickListener {
   public final AppApkFragment fragment;

   public AllowPermissionListener(AppApkFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      AppApkFragment fragment1 = this.fragment;
      Intent intent = new Intent(fragment1.getActivity(), AllowPermissionsActivity.class);
      intent.putExtra("is_source", "from_app_manager_apk");
      fragment1.startActivity(intent);
   }
}
