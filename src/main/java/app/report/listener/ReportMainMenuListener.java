/*
 * Opens the report main screen's popup menu on click, but only after the activity has loaded its
 * data. It builds a DetectionManager anchored on the activity's tvTip view under a themed context,
 * inflates a menu resource into it and shows it through its MenuPopupHelper. It then attaches an
 * AesCipherFactory to the popup.
 */
package app.report.listener;

import android.view.View;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.MenuBuilder;

import app.melrolin.DetectionManager;
import androidx.appcompat.view.ContextThemeWrapper;
import app.util.callbacks.AesCipherFactory;

import com.pelsavio.appreport.activity.ReportMainActivity;

public final class ReportMainMenuListener implements View.OnClickListener {
    public final ReportMainActivity activity;

    public ReportMainMenuListener(ReportMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // ReportMainTask sets needRefresh only after ReportDataManager has reloaded, so clicks
        // before the first load are ignored.
        if(!this.activity.needRefresh) {
            return;
        }

        DetectionManager popup = new DetectionManager(new ContextThemeWrapper(this.activity, 2131951886), this.activity.tvTip);
        // The field cast to MenuBuilder is the menu that takes the inflated items.
        this.activity.getMenuInflater().inflate(2131623941, (MenuBuilder)popup.appContext);
        MenuPopupHelper menuHelper = (MenuPopupHelper)popup.alarmManager;
        // tryShow returns false when the helper has no anchor view, and that case is raised as an
        // IllegalStateException.
        if(!menuHelper.isShowing() && !menuHelper.tryShow()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
        // This is set after the menu is shown, with tag 4, the activity and the popup.
        popup.alarmPendingIntent = new AesCipherFactory(4, this.activity, popup, false);
    }
}
