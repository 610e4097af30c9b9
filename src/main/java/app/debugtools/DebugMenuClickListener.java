package app.debugtools;

import android.widget.Toast;

import app.log.Logger2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelsavio.tmmssuite.debug.MoreDebugActivity;

/**
 * Listener of the debug screen: its action list reaches the screen through it, and it reports the
 * outcome of the remote config fetch that the screen starts.
 */
public final class DebugMenuClickListener implements OnCompleteListener {
    public final MoreDebugActivity activity;

    public DebugMenuClickListener(MoreDebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task task) {
        String text = task.isSuccessful()
                ? "Remote config fetched, activated: " + task.getResult()
                : "Remote config fetch failed: " + task.getException();
        Logger2.info("FirebaseRemoteConfig", text);
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
