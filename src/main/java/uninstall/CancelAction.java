/*
 * Routes one cancel event to whatever object owns the dialog. Both listener entry points call run,
 * which picks the action by the target's runtime type. A dialog cancel passes the cancelled
 * dialog, and a button click passes null.
 */
package uninstall;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * What cancelling a dialog (or pressing its cancel button) does to its owner: an activity
 * finishes, a dialog closes, a callback runs.
 */
public final class CancelAction implements DialogInterface.OnCancelListener, View.OnClickListener {

    private final Object target;
    /**
     * Read only by the fallback log line; it does not change which action runs.
     */
    private final int mode;

    public CancelAction(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    public CancelAction(Object target) {
        this(target, 0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        run(dialog);
    }

    @Override
    public void onClick(View view) {
        // A button click has no DialogInterface, so a Function1 target receives null here.
        run(null);
    }

    @SuppressWarnings("unchecked")
    private void run(DialogInterface dialog) {
        // The checks run in this order and the first match wins; a target of none of these types
        // is only logged.
        if (target instanceof Activity) {
            ((Activity) target).finish();
        } else if (target instanceof Dialog) {
            ((Dialog) target).dismiss();
        } else if (target instanceof Function0) {
            ((Function0<Object>) target).invoke();
        } else if (target instanceof Function1) {
            ((Function1<Object, Object>) target).invoke(dialog);
        } else if (target instanceof View) {
            View view = (View) target;
            // Only a view whose context is itself an Activity closes that activity; any other
            // context does nothing.
            if (view.getContext() instanceof Activity) {
                ((Activity) view.getContext()).finish();
            }
        } else {
            Log.d("CancelAction", "cancelled, mode " + mode);
        }
    }
}
