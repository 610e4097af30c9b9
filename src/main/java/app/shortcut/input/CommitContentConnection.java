/*
 * Wraps an input connection so that content a keyboard commits, such as an image, is offered to a
 * CallbackDispatcher first. The content info is wrapped only when it is non-null and the API level
 * is 25 or higher; otherwise the dispatcher receives null. A true result consumes the commit, and
 * anything else passes it on to the wrapped connection.
 */
package app.shortcut.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.callbacks2.CallbackDispatcher;
import app.compat2.AppCallbackAdapter;

public final class CommitContentConnection extends InputConnectionWrapper {

    public final CallbackDispatcher commitListener;

    public CommitContentConnection(InputConnection target, CallbackDispatcher callback) {
        super(target, false);
        commitListener = callback;
    }

    @Override
    public final boolean commitContent(InputContentInfo contentInfo, int flags, Bundle bundle) {
        AppCallbackAdapter wrapper = null;
        if (contentInfo != null && Build.VERSION.SDK_INT >= 25) {
            wrapper = new AppCallbackAdapter(new InputContentInfoWrapper(contentInfo), 19);
        }

        if (commitListener.commitContent(wrapper, flags, bundle)) {
            return true;
        }

        return super.commitContent(contentInfo, flags, bundle);
    }
}
