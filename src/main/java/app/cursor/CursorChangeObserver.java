/*
 * ContentObserver with two modes chosen by the constructor. Mode 0 is bound to a CursorAdapter2
 * and, on a change, requeries the adapter's cursor when autoRequery is set, storing the result in
 * dataValid. Mode 1 forwards each non-null changed URI into a coroutine ProducerScope on the given
 * handler. In mode 0, URI notifications reach the requery through the superclass, which passes
 * them on to onChange(boolean).
 */
package app.cursor;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import kotlinx.coroutines.channels.ProducerScope;

public final class CursorChangeObserver extends ContentObserver {
    // 0: requeries the adapter's cursor, 1: forwards changed URIs to the producer
    public final int kind;
    public final Object target;


    public CursorChangeObserver(CursorAdapter2 target) {
        // new Handler() binds to the calling thread's Looper, so this constructor has to run on a
        // thread that has one.
        super(new Handler());
        kind = 0;
        this.target = target;
    }

    public CursorChangeObserver(ProducerScope producerScope, Handler handler) {
        super(handler);
        kind = 1;
        target = producerScope;
    }

    @Override
    public boolean deliverSelfNotifications() {
        switch (kind) {
            case 0:
                // The adapter mode also reacts to changes that it caused itself.
                return true;
            default:
                return super.deliverSelfNotifications();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        switch (kind) {
            case 0: {
                CursorAdapter2 adapter = (CursorAdapter2) this.target;
                if (adapter.autoRequery) {
                    Cursor cursor = adapter.cursor;
                    // A missing or closed cursor is skipped, because requery on a closed cursor
                    // would fail.
                    if (cursor == null || cursor.isClosed()) {
                        return;
                    }
                    // requery returns false on failure, which drops getCount to 0 until a new
                    // cursor is set.
                    adapter.dataValid = adapter.cursor.requery();
                }
                return;
            }
            default:
                super.onChange(selfChange);
                return;
        }
    }

    @Override
    public void onChange(boolean self, Uri uri) {
        switch (kind) {
            case 1:
                // Null URIs are dropped, so the channel only ever receives real URIs.
                if (uri != null) {
                    ProducerScope scope = (ProducerScope) this.target;
                    // offer never suspends; if the channel is full or closed the URI is dropped
                    // and the result is ignored.
                    scope.offer(uri);
                    return;
                }
                return;
            default:
                super.onChange(self, uri);
                return;
        }
    }
}
