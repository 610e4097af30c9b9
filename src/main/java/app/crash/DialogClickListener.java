/*
 * Dialog button handler for AppApkFragment whose behavior depends on kind. Kind 0 tries to delete
 * each entry in the fragment's items list, removes each deleted entry from the adapter by that
 * string, and shows a success toast only when no deletion failed. Any other kind starts the system
 * folder picker with request code 20, shows a long toast and dismisses the dialog.
 */
package app.crash;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final AppApkFragment fragment;

   public DialogClickListener(AppApkFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(kind) {
         case 0: {
            AppApkFragment fragment2 = this.fragment;
            int failedCount = 0;
            for(String pkgName: (ArrayList<String>) fragment2.items) {
               boolean success = AppApkFragment.tryDeleteApk(fragment2, pkgName);
               if (success) {
                  // removeItem matches on filePath, so here the strings in items act as file
                  // paths.
                  fragment2.adapter.removeItem(pkgName);
               } else {
                  ++failedCount;
               }
            }

            if (failedCount == 0) {
               Toast.makeText(fragment2.getActivity(), 2131886773, Toast.LENGTH_LONG).show();
            }
            return;
         }
         default: {
            AppApkFragment fragment = this.fragment;
            Intent i = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            fragment.startActivityForResult(i, 20);
            String path = fragment.getResources().getString(2131888265);
            Toast.makeText(fragment.getActivity(), (CharSequence)path, 1).show();
            dialog.dismiss();
            return;
         }
      }

   }
}
