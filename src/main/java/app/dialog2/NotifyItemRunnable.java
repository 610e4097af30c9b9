/*
 * Posted work that asks the list adapter of the BaseListActivity held in an AppCallbackAdapter to
 * redraw the single row at the stored position.
 */
package app.dialog2;

import app.compat2.AppCallbackAdapter;

import com.pelsavio.uicomponent.BaseListActivity;

public final class NotifyItemRunnable implements Runnable {
    public final int mode;
    public final AppCallbackAdapter callbackAdapter;
    public final int position;

    public NotifyItemRunnable(AppCallbackAdapter appCallbackAdapter, int position, int mode) {
        this.mode = mode;
        this.callbackAdapter = appCallbackAdapter;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both mode branches make the same notifyItemChanged call, so the mode value does not
        // change the result.
        switch (this.mode) {
            case 0:
                ((BaseListActivity) this.callbackAdapter.target).adapter.notifyItemChanged(this.position);
                return;
            default:
                ((BaseListActivity) this.callbackAdapter.target).adapter.notifyItemChanged(this.position);
                return;
        }
    }
}
