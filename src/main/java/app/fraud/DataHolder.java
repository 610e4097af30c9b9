/*
 * Holds three untyped slots (database, helper, source) plus an int tag chosen by the constructor,
 * and each method casts those slots to the types it needs. When used as an image source, database
 * is a ByteBuffer, helper is a list of ImageHeaderParser and source is a BufferPool. When used as
 * a WorkCallback, database is a FrameRegistry, helper is a FrameEntry and source is a
 * FailureCallback. The WorkDatabase_Impl constructor wires up the SystemIdInfo find, insert and
 * delete methods, and the other constructors store views, strings or a location manager. A method
 * called on an instance whose slots hold other non-null types fails with ClassCastException.
 */
package app.fraud;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.work.impl.WorkDatabase_Impl;

import com.pelsavio.tmmssuite.ikb.SupportDetailLink;
import com.pelsavio.tmmssuite.wtp.database.SymeNixDataBase_Impl;

import app.savedstate.LocationState;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.net.frame.FrameEntry;
import app.net.frame.FrameRegistry;
import app.callback2.FailureCallback;
import app.callback2.WorkCallback;
import app.featurelist.BufferPool;
import buffers.ByteBufferHelper;
import buffers.ByteBufferInputStream;
import media.cache.ImageHeaderParser;
import app.usage.db.DataFetcher;
import app.usage.db.DeleteUsageStatement;
import app.scan.apps.CleanupQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import work.SystemIdEntry;

import image.ImageSource;

public final class DataHolder implements WorkCallback, ImageSource {

    public static DataHolder sInstance;

    /**
     * Sets only the tag. The public slots stay null until a caller assigns them, so any method
     * that needs them must run after that.
     */
    public DataHolder(int type) {
        this.type = type;
    }

    /**
     * Guards code that may only run below API 29 (Q). On 29 and above it throws
     * UnsupportedClassVersionError instead of returning a flag, so callers get no chance to fall
     * back.
     */
    public static void requireBelowApi29() {
        if (Build.VERSION.SDK_INT >= 29) {
            throw new UnsupportedClassVersionError("This function can only be used for API Level < " + Build.VERSION_CODES.Q + '.');
        }
    }

    /**
     * General constructor where the caller picks both the tag and the slot contents. It must pass
     * the types that later methods cast to, for example a ByteBuffer, a parser list and a
     * BufferPool for image decoding.
     */
    public DataHolder(Object obj, Object obj2, Object obj3, int i) {
        this.type = i;
        this.database = obj;
        this.helper = obj2;
        this.source = obj3;
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
        // Rewinds first so a buffer left mid-way by an earlier parse or decode is read again from
        // its start.
        ByteBuffer c = ByteBufferHelper.rewind((ByteBuffer) this.database);
        return BitmapFactory.decodeStream(new ByteBufferInputStream(c), null, options);
    }

    /**
     * Does nothing, so the buffer and parser list stay usable for further calls on the same
     * instance.
     */
    @Override
    public void release() {
    }

    /**
     * Asks each parser in list order about the same buffer and returns the first answer other than
     * -1. It returns -1 when every parser says -1, when the list is empty, or when the rewound
     * buffer is null.
     */
    @Override
    public int getOrientation() throws IOException {
        ByteBuffer c = ByteBufferHelper.rewind((ByteBuffer) this.database);
        // The pool is passed unchanged to every parser, so all parsers share it within one call.
        BufferPool pool = (BufferPool) this.source;
        if (c != null) {
            ArrayList list = (ArrayList) this.helper;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                int orientation;
                try {
                    orientation = ((ImageHeaderParser) list.get(i)).getOrientation(c, pool);
                } finally {
                    // Rewind so the next parser reads from the start
                    ((Buffer) c).position(0);
                }
                // For example, if the first parser returns -1 and the second returns 6, the result
                // is 6 and later parsers are never asked.
                if (orientation != -1) {
                    return orientation;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * The rewound buffer is passed with the parser list. Without the rewind, a buffer already read
     * by getOrientation or decodeBitmap would start at its old position.
     */
    @Override
    public com.bumptech.glide.load.ImageHeaderParser.ImageType getImageType() throws IOException {
        ByteBuffer buffer = ByteBufferHelper.rewind((ByteBuffer) this.database);
        return com.bumptech.glide.d_2.j((ArrayList) this.helper, buffer);
    }

    /**
     * Tags set by the typed constructors are 0 for the SymeNix database, 1 for WorkDatabase, 2 for
     * views and 6 for location. The general constructor can set any value, and only tag 3 changes
     * toString.
     */
    public final int type;
    public Object database;
    public Object helper;
    public Object source;

    /**
     * Builds the SystemIdInfo accessors over one WorkDatabase: helper performs inserts and source
     * is the shared delete statement. As a result, findSystemIdInfo, insertSystemIdInfo and
     * deleteSystemIdInfo all act on the same database object.
     */
    public DataHolder(WorkDatabase_Impl workDatabase_Impl) {
        super();
        this.type = 1;
        this.database = workDatabase_Impl;
        this.helper = new DataFetcher(workDatabase_Impl, 17);
        this.source = new CleanupQuery(workDatabase_Impl, 11);
    }

    /**
     * Unregisters the entry first and checks refCount only afterwards, so the count seen is the
     * one after removal.
     */
    @Override
    public void finishWork() {
        ((FrameRegistry) this.database).unregister((FrameEntry) this.helper);
        // Only when no references remain is the registry listener cleared and the callback
        // notified with null. While other references exist, the callback is not called.
        if (((FrameEntry) this.helper).refCount == 0) {
            // A null callback skips both steps, so the registry keeps its listener.
            FailureCallback failureCallback = (FailureCallback) this.source;
            if (failureCallback != null) {
                ((FrameRegistry) this.database).setListener(null);
                failureCallback.onFailure2(null);
            }
        }
    }

    /**
     * Returns the first row whose work_spec_id equals the argument, or null when there is none. A
     * null argument binds SQL NULL, which never satisfies =, so null input always yields null.
     */
    public SystemIdEntry findSystemIdInfo(String str) {
        SystemIdEntry info;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `SystemIdInfo`.`work_spec_id` AS `work_spec_id`, `SystemIdInfo`.`system_id` AS `system_id` FROM SystemIdInfo WHERE work_spec_id=?", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        RoomDatabase db = (WorkDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        // Both the cursor and the pooled query are released in finally, even when a column lookup
        // throws.
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // Fails with IllegalArgumentException if the result has no such column, instead of
            // reading index -1.
            int workSpecIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "work_spec_id");
            int systemIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "system_id");
            // Only the first row is read; any further matches are ignored.
            if (cursor.moveToFirst()) {
                String string = cursor.getString(workSpecIdIndex);
                int systemId = cursor.getInt(systemIdIndex);
                info = new SystemIdEntry(string, systemId);
            } else {
                info = null;
            }
            return info;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Inserts through the helper inside a transaction. If insert throws, setTransactionSuccessful
     * is skipped and endTransaction rolls the insert back.
     */
    public void insertSystemIdInfo(SystemIdEntry info) {
        RoomDatabase db = (WorkDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            ((DataFetcher) this.helper).insert(info);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Binds the id, or NULL, to the shared delete statement's only parameter and runs it in a
     * transaction. The statement is returned to its owner in finally so the next caller can
     * acquire it again.
     */
    public void deleteSystemIdInfo(String str) {
        RoomDatabase db = (WorkDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        SharedSQLiteStatement sharedSQLiteStatement = (CleanupQuery) this.source;
        SupportSQLiteStatement statement = sharedSQLiteStatement.acquire();
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            sharedSQLiteStatement.release(statement);
        }
    }

    @Override
    public String toString() {
        // Tag 3 expects three strings and prints them as database@helper#source, so "a", "b", "c"
        // gives a@b#c. Every other tag falls back to Object.toString.
        switch (this.type) {
            case 3:
                return ((String) this.database) + '@' + ((String) this.helper) + '#' + ((String) this.source);
            default:
                return super.toString();
        }
    }

    /**
     * Type 0 sets up the same helper/source pattern as the WorkDatabase constructor, over the
     * SymeNix database.
     */
    public DataHolder(SymeNixDataBase_Impl symeNixDataBase_Impl) {
        super();
        this.type = 0;
        this.database = symeNixDataBase_Impl;
        this.helper = new DataFetcher(symeNixDataBase_Impl, 5);
        this.source = new DeleteUsageStatement(symeNixDataBase_Impl, 12);
    }

    /**
     * Tag 2 keeps the button, link and text view; the LinearLayout argument is not stored.
     */
    public DataHolder(LinearLayout linearLayout, Button button, SupportDetailLink supportDetailLink, TextView textView) {
        super();
        this.type = 2;
        this.database = button;
        this.helper = supportDetailLink;
        this.source = textView;
    }

    /**
     * Tag 6 stores the context and the LocationManager, plus a new LocationState in source.
     */
    public DataHolder(Context context, LocationManager locationManager) {
        super();
        this.type = 6;
        this.source = new LocationState();
        this.database = context;
        this.helper = locationManager;
    }
}
