/*
 * Picks what a click on the WTP report detail action does from the activity's accessibility and
 * premium flags. Without accessibility, the activity's firstDialog is shown in mode 0, and it is
 * created once and reused. With accessibility but without premium, the view model state picks a
 * dialog through ReportDetailWtpActivity.showDialog. With both flags set, a click does nothing.
 */
package app.report.listener;

import android.view.View;

import app.compat2.AppCallbackAdapter;
import app.report2.ChoiceDialog;

import com.pelsavio.appreport.activity.ReportDetailWtpActivity;

public final class WtpActionListener implements View.OnClickListener {
    public final ReportDetailWtpActivity activity;

    public WtpActionListener(ReportDetailWtpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ChoiceDialog d2;
        int state;
        ReportDetailWtpActivity a = this.activity;
        if(!a.accessibilityEnabled) {
            state = a.viewModel.state;
            d2 = a.firstDialog;
            // A click while firstDialog is visible is ignored.
            if(d2 == null || !d2.isShowing()) {
                d2 = a.firstDialog;
                if(d2 == null) {
                    d2 = new ChoiceDialog(a, 0, null);
                    a.firstDialog = d2;
                    // The callback is an AppCallbackAdapter built from the activity and the tag
                    // 13.
                    d2.callback = new AppCallbackAdapter(a, 13);
                    d2.showDialog();
                    return;
                }
                d2.setMode(0);
                d2.showDialog();
                return;
            }
        }
        else if(!a.premiumEnabled) {
            state = a.viewModel.state;
            // States map to dialogs as 4 to 3, 5 to 4, 6 to 5 and 9 to 6, and any other state
            // shows nothing.
            switch(state) {
                case 4: {
                    ReportDetailWtpActivity.showDialog(a, 3);
                    return;
                }
                case 5: {
                    ReportDetailWtpActivity.showDialog(a, 4);
                    return;
                }
                case 6: {
                    ReportDetailWtpActivity.showDialog(a, 5);
                    return;
                }
                case 9: {
                    ReportDetailWtpActivity.showDialog(a, 6);
                }
            }
        }
    }
}
