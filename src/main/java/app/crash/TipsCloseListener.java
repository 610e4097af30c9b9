/*
 * Close button handler for the first-use tips screen. It logs the close, stores
 * is_app_man_first_use as false in the prefs editor, finishes the activity and clears its static
 * instance reference.
 */
package app.crash;

import android.view.View;

import app.log.Logger2;
import app.prefs.PrefsHolder;
import com.pelsavio.appmanager.ui.AppManagerTipsActivity;

public final class TipsCloseListener implements View.OnClickListener {
   public final AppManagerTipsActivity activity;

   public TipsCloseListener(AppManagerTipsActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      Logger2.logI(AppManagerTipsActivity.logTag, "Close the first time tips page...");
      PrefsHolder.editor.putBoolean("is_app_man_first_use", false);
      activity.finish();
      AppManagerTipsActivity.instance = null;
   }
}
