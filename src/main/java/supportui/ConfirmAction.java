package supportui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.supporttool.service.BackendService;

/**
 * The confirm button of the support-log upload prompt: asks BackendService to send the collected
 * log file to the support server, then closes the prompt.
 */
public final class ConfirmAction implements View.OnClickListener {

    private final Activity activity;

    public ConfirmAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent("com.pelsavio.tmmssuite.supporttool.ACTION_SEND_FILE_TO_CTIS");
        intent.setClass(activity, BackendService.class);
        activity.startService(intent);
        activity.finish();
    }
}
