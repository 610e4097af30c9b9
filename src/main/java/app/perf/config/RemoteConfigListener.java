/*
 * Adapts one Play services task to RemoteConfigManager. On failure it passes the manager and the
 * exception to RemoteConfigManager.a; on success it passes the manager and the result cast to
 * Boolean to RemoteConfigManager.b.
 */
package app.perf.config;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.perf.config.RemoteConfigManager;

public final class RemoteConfigListener implements OnSuccessListener, OnFailureListener {
    public final RemoteConfigManager manager;

    public RemoteConfigListener(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        RemoteConfigManager.a(this.manager, exc);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        // The task result must be a Boolean or null; any other type throws ClassCastException
        // here.
        RemoteConfigManager.b(this.manager, (Boolean) obj);
    }
}
