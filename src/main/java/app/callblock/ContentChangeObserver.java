/*
 * ContentObserver that adds nothing and keeps the framework's default callbacks on the given
 * Handler.
 */
package app.callblock;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observes content provider changes.
 */
public final class ContentChangeObserver extends ContentObserver {

    public ContentChangeObserver(Handler handler) {
        super(handler);
    }

}
