/*
 * After a non-shortcut optimization, a tap brings OptimizerMainEntry back from a
 * RunningAppsActivity. It may then show the shortcut tip, and it reports completion to that
 * activity. Nothing happens when no result has been recorded, when the run came from a shortcut,
 * or when the host activity is some other type.
 */
package app.debug;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.optimizer.ui.RunningAppsActivity;
import com.pelsavio.optimizer.ui.ShortcutTipActivity;

import java.lang.ref.WeakReference;

import app.prefs.PrefsHolder;

public final class ShortcutClickListener implements View.OnClickListener {
    public final BoastResultView host;

    public ShortcutClickListener(BoastResultView boastResultView) {
        this.host = boastResultView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // completed holds the from-shortcut flag set by BoastResultView.onOptimized, so only
        // non-shortcut runs get past this check.
        if (this.host.result != null && !this.host.result.completed) {
            Activity hostActivity = this.host.activity;
            if (hostActivity instanceof RunningAppsActivity) {
                RunningAppsActivity activity = (RunningAppsActivity) hostActivity;
                WeakReference reference = OptimizerMainEntry.instanceRef;
                Intent intent = new Intent(activity, OptimizerMainEntry.class);
                // SINGLE_TOP reuses an OptimizerMainEntry already at the top of the task instead
                // of creating a second one, and the extra passes KEY_RESUME as true.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("KEY_RESUME", true);
                activity.startActivity(intent);
                // The tip is offered only while the auto-shown preference is still false.
                if (!PrefsHolder.prefs.getBoolean("system_tuner_shortcut_tip_auto_shown", false)) {
                    ShortcutTipActivity.showIfNeeded(this.host.activity);
                }
                activity.reportProgress(false, 100.0f, null);
            }
        }
    }
}
