/*
 * A multi-role helper whose three Object fields change meaning with the constructor or setters
 * used. They can hold byte scratch arrays for little-endian reads and writes, an Activity with its
 * loading and mask views, or a Properties copy for settings. They can also hold a Room database,
 * insert adapter and delete statement for scan_usage queries, while onResult reads them as a
 * buffer pool, a read queue and an SSL connection. Most instance methods cast the fields to the
 * types they expect, so each may only be called on an instance set up for that role.
 */
package app.tutorial.step;

import com.pelsavio.tmmspersonal.R;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import app.power.ScheduleTime;

import com.pelsavio.tmmssuite.consumer.util.usagedata.UsageDataBase_Impl;

import cleanup.ScanUsageCleaner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Properties;

import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

import app.net.frame.AccountClickListener;
import app.net.frame.SslConnection;
import app.net.frame.SslEngineInput;
import app.callback2.FailureCallback;
import app.callback2.ResultCallback;
import app.media.ByteUtils;
import app.preinstall.AnimationEndListener;
import app.util3.WebSecurityUtils;
import buffers.SslBufferHolder;

import net.lingala.zip4j.exception.ZipException;

public final class ScanUsageRepository implements ResultCallback {
    /**
     * Holds the 2-byte array, the Activity, a Properties copy, the Room database, the SSL buffer
     * holder or a key set, depending on setup.
     */
    public Object owner;
    /**
     * Holds the 4-byte array, the loading image view, the insert adapter, the SSL read queue or
     * the cleaner, depending on setup.
     */
    public Object scratchBuffer;
    /**
     * Holds the 8-byte array, the mask view, the delete statement or the SSL connection, depending
     * on setup.
     */
    public Object secondBuffer;

    /**
     * Sizes the scratch arrays for the helpers below: 2 bytes for shorts, 4 for ints and 8 for
     * longs.
     */
    public ScanUsageRepository() {
        owner = new byte[2];
        scratchBuffer = new byte[4];
        secondBuffer = new byte[8];
    }

    public ScanUsageRepository(Activity activity) {
        owner = activity;
        // Both views must exist in the activity's layout, because startLoadingAnimation casts them
        // to View.
        scratchBuffer = activity.findViewById(R.id.loadingImg);
        secondBuffer = activity.findViewById(R.id.fullmaskView);
    }

    /**
     * Shares the other instance's second and third fields but copies its Properties into a new
     * object, so setBooleanProperty on the copy leaves the source unchanged; putAll copies only
     * directly stored entries, not a defaults list.
     */
    public ScanUsageRepository(ScanUsageRepository other) {
        this.scratchBuffer = other.scratchBuffer;
        Properties copy = new Properties();
        this.owner = copy;
        copy.putAll((Properties) other.owner);
        this.secondBuffer = other.secondBuffer;
    }

    /**
     * Leaves all three fields null until the setters fill in the database, insert adapter and
     * delete statement.
     */
    public ScanUsageRepository(int ignored) {
    }

    // The DAO's database, insert adapter and delete statement, under the names the Room database sets.
    public Object getDatabase() { return owner; }
    public void setDatabase(Object database) { owner = database; }
    public Object getInsertAdapter() { return scratchBuffer; }
    public void setInsertAdapter(Object adapter) { scratchBuffer = adapter; }
    public Object getDeleteStatement() { return secondBuffer; }
    public void setDeleteStatement(Object statement) { secondBuffer = statement; }

    /**
     * Throws ZipException when ByteUtils.read reports any count other than length, e.g. a stream
     * that ends after 3 of 4 header bytes.
     */
    public static void readFully(InputStream input, byte[] buffer, int length) throws IOException {
        int read = ByteUtils.read(input, buffer, 0, length);
        if (read != length) {
            throw new ZipException("Could not fill buffer");
        }
    }

    /**
     * Assembles four bytes from offset, lowest first; masking with 0xFF stops a negative byte
     * sign-extending, so bytes 78 56 34 12 (hex) give 0x12345678 and a byte 0xFF contributes 255,
     * not -1.
     */
    public static int readIntLE(int offset, byte[] data) {
        int b0 = data[offset] & 0xFF;
        int b1 = (data[offset + 1] & 0xFF) << 8;
        int b2 = (data[offset + 2] & 0xFF) << 16;
        int b3 = (data[offset + 3] & 0xFF) << 24;
        return b3 | b2 | b1 | b0;
    }

    /**
     * The two-byte form: offset holds the low byte, and the result is 0 to 65535, never negative.
     */
    public static int readShortLE(int offset, byte[] data) {
        int b0 = data[offset] & 0xFF;
        int b1 = (data[offset + 1] & 0xFF) << 8;
        return b1 | b0;
    }

    /**
     * Stores value into the first four bytes of dest, lowest byte first, the reverse of readIntLE;
     * dest needs at least 4 bytes.
     */
    public static void writeIntLE(int value, byte[] dest) {
        dest[3] = (byte) (value >>> 24);
        dest[2] = (byte) (value >>> 16);
        dest[1] = (byte) (value >>> 8);
        dest[0] = (byte) (value & 0xFF);
    }

    /**
     * An eight-byte little-endian store: 0x0102030405060708 becomes 08 07 06 05 04 03 02 01 in
     * dest[0] to dest[7]; the unsigned shifts keep each byte exact for negative values.
     */
    public static void writeLongLE(byte[] dest, long value) {
        dest[7] = (byte) ((int) (value >>> 56));
        dest[6] = (byte) ((int) (value >>> 48));
        dest[5] = (byte) ((int) (value >>> 40));
        dest[4] = (byte) ((int) (value >>> 32));
        dest[3] = (byte) ((int) (value >>> 24));
        dest[2] = (byte) ((int) (value >>> 16));
        dest[1] = (byte) ((int) (value >>> 8));
        dest[0] = (byte) ((int) (value & 0xFF));
    }

    /**
     * Expects owner to hold a LinkedHashSet and scratchBuffer a ScanUsageCleaner. It asks the
     * cleaner to schedule with zero delay only when the set has entries, holding this instance's
     * lock across the check and the call.
     */
    public synchronized void flush() {
        LinkedHashSet keys = (LinkedHashSet) owner;
        if (!keys.isEmpty()) {
            ((ScanUsageCleaner) scratchBuffer).schedule(0L);
        }
    }

    /**
     * Reads the begin schedule from the Properties in owner; with no Properties or no stored
     * value, result gets h(22, 0).
     */
    public ScheduleTime getAutoActivateSchedule() {
        Properties props = (Properties) owner;
        String schedule = null;
        if (props != null) {
            schedule = props.getProperty("ITEM_BEGIN_VALUE_AUTOACTIVATE_SCHEDULE");
        }
        ScheduleTime result = new ScheduleTime(1);
        if (schedule == null) {
            result.h(22, 0);
        } else {
            // Only text before "#time#" sets b, e.g. "7#time#" sets 7. A missing marker or one at
            // position 0 leaves result as ScheduleTime(1) built it, and non-numeric text makes
            // Integer.valueOf throw NumberFormatException.
            int pos = schedule.indexOf("#time#");
            if (pos > 0) {
                String timePart = schedule.substring(0, pos);
                result.b = Integer.valueOf(timePart);
            }
        }
        return result;
    }

    /**
     * Mirrors the begin schedule for the end key, with h(8, 30) as the default.
     */
    public ScheduleTime getAutoDeactivateSchedule() {
        Properties props = (Properties) owner;
        String schedule = null;
        if (props != null) {
            schedule = props.getProperty("ITEM_END_VALUE_AUTOACTIVATE_SCHEDULE");
        }
        ScheduleTime result = new ScheduleTime(1);
        if (schedule == null) {
            result.h(8, 30);
        } else {
            int pos = schedule.indexOf("#time#");
            if (pos > 0) {
                String timePart = schedule.substring(0, pos);
                result.b = Integer.valueOf(timePart);
            }
        }
        return result;
    }

    /**
     * Both this flag and the WiFi flag below default to true when no Properties or no value is
     * present.
     */
    public boolean shouldStopApp() {
        return getBooleanProperty("ITEM_STOP_APP", true);
    }

    public boolean shouldTurnOffWifi() {
        return getBooleanProperty("ITEM_TURN_OFF_WIFI", true);
    }

    /**
     * Returns scan_usage rows whose Type is not PREINSTALLSCAN and whose ScanTime runs from start
     * to end, both ends included as SQL BETWEEN does. Rows with a null Type are also left out,
     * because a comparison with NULL is never true.
     */
    public ArrayList queryScanUsageExcludingPreinstall(long start, long end) {
        // The second argument is the number of bind parameters; the bind indexes below start at 1.
        RoomSQLiteQuery stmt = RoomSQLiteQuery.acquire("SELECT * from scan_usage where Type != ? and (ScanTime between ? and ?)", 3);
        stmt.bindString(1, "PREINSTALLSCAN");
        stmt.bindLong(2, start);
        stmt.bindLong(3, end);

        RoomDatabase db = (UsageDataBase_Impl) owner;
        // Room's guard against running this blocking query from within a suspending transaction.
        db.assertNotSuspendingTransaction();
        // No result sorting and no cancellation signal.
        Cursor cursor = DBUtil.query(db, stmt, false, null);
        try {
            // Indexes are resolved once before the loop; a missing column throws rather than
            // reading the wrong field.
            int colId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int colScanCount = CursorUtil.getColumnIndexOrThrow(cursor, "ScanCount");
            int colConcerns = CursorUtil.getColumnIndexOrThrow(cursor, "Concerns");
            int colHighRisk = CursorUtil.getColumnIndexOrThrow(cursor, "HighRiskConcerns");
            int colFixed = CursorUtil.getColumnIndexOrThrow(cursor, "Fixed");
            int colTime = CursorUtil.getColumnIndexOrThrow(cursor, "ScanTime");
            int colType = CursorUtil.getColumnIndexOrThrow(cursor, "Type");

            // Presized to the row count, so no rows gives an empty list, not null.
            ArrayList result = new ArrayList(cursor.getCount());
            String id;
            ScanUsageRecord record;
            while (cursor.moveToNext()) {
                // _id and Type are read behind isNull checks, while the numeric columns are read
                // directly.
                if (cursor.isNull(colId)) {
                    id = null;
                } else {
                    id = cursor.getString(colId);
                }
                int scanCount = cursor.getInt(colScanCount);
                int concerns = cursor.getInt(colConcerns);
                int highRisk = cursor.getInt(colHighRisk);
                int fixed = cursor.getInt(colFixed);
                long scanTime = cursor.getLong(colTime);
                String type;
                if (cursor.isNull(colType)) {
                    type = null;
                } else {
                    type = cursor.getString(colType);
                }
                record = new ScanUsageRecord(scanCount, concerns, highRisk, fixed, scanTime, id, type);
                result.add(record);
            }
            return result;
        } finally {
            // Runs on success and on any exception: the cursor closes and the query goes back to
            // Room's shared pool, so stmt must not be used afterwards.
            cursor.close();
            stmt.release();
        }
    }

    /**
     * Decrypts queued SSL input. It moves new bytes from preLoginThread into the read queue,
     * merges them, then unwraps in a loop into buffers from the pool. Each non-empty output is
     * added to the connection's pending data, which is then handed to
     * WebSecurityUtils.processData. If the connection has ended and nothing is left pending, the
     * end callback runs; an SSLException goes to conn.reportException instead of the caller.
     */
    @Override
    public void onResult(SslEngineInput engineInput, AccountClickListener preLoginThread) {
        SslBufferHolder bufferHolder = (SslBufferHolder) owner;
        AccountClickListener readBuffer = (AccountClickListener) scratchBuffer;
        SslConnection conn = (SslConnection) secondBuffer;
        AccountClickListener readData = conn.pendingData;

        // Reentry guard: a call made while this connection is already unwrapping returns at once,
        // and the finally block clears the flag on every exit from the try, including exceptions.
        if (conn.unwrapping) {
            return;
        }

        try {
            conn.unwrapping = true;

            // Read all data from preLoginThread into readBuffer
            preLoginThread.transferTo(readBuffer);
            // Merges all queued chunks into one buffer, so input split across arrivals reaches
            // unwrap contiguously.
            if (readBuffer.hasRemaining()) {
                ByteBuffer chunk;
                if (readBuffer.remainingCount == 0) {
                    chunk = AccountClickListener.EMPTY;
                } else {
                    readBuffer.coalesce(readBuffer.remainingCount);
                    chunk = readBuffer.removeFirst();
                }
                readBuffer.add(chunk);
            }

            ByteBuffer remaining = AccountClickListener.EMPTY;
            while (true) {
                // Moves to the next queued buffer only once the current one is drained.
                if (remaining.remaining() == 0 && readBuffer.buffers.size() > 0) {
                    remaining = readBuffer.removeFirst();
                }

                // Records input left and output collected before the call, to be compared after it
                // to detect a pass with no progress.
                int beginRead = remaining.remaining();
                int beginAppend = readData.remainingCount;
                ByteBuffer decrypted = bufferHolder.allocate();
                SSLEngineResult result = conn.engine.unwrap(remaining, decrypted);
                ((Buffer) decrypted).flip();
                if (decrypted.hasRemaining()) {
                    readData.add(decrypted);
                } else {
                    AccountClickListener.recycle(decrypted);
                }
                // Sets the next allocation hint to twice what this pass produced, e.g. 1000
                // decrypted bytes sets 2000.
                bufferHolder.currentAlloc = (int) (readData.remainingCount - beginAppend) * 2;

                // The output buffer was too small, so minAlloc doubles and beginRead becomes -1,
                // which no remaining count can equal, forcing another pass.
                if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                    bufferHolder.minAlloc = Math.max(0, bufferHolder.minAlloc * 2);
                    beginRead = -1;
                } else if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    // Wait until more input (re-queue the partial buffer)
                    readBuffer.addFirst(remaining);
                    // With a single queued buffer there is nothing more to merge, so the loop
                    // stops to wait for input. Otherwise all queued data is merged into one buffer
                    // at the front, remaining is reset so the next pass takes it, and -1 forces
                    // that pass.
                    if (readBuffer.buffers.size() <= 1) {
                        break;
                    }
                    ByteBuffer chunk;
                    if (readBuffer.remainingCount == 0) {
                        chunk = AccountClickListener.EMPTY;
                    } else {
                        readBuffer.coalesce(readBuffer.remainingCount);
                        chunk = readBuffer.removeFirst();
                    }
                    readBuffer.addFirst(chunk);
                    remaining = AccountClickListener.EMPTY;
                    beginRead = -1;
                }

                // Passes each unwrap's handshake status to the connection; an underflow that
                // breaks out above skips this.
                conn.handleHandshakeStatus(result.getHandshakeStatus());
                // When no input was consumed and no output added, the buffer goes back to the
                // front of the queue with its unread bytes for the next call, and the loop ends.
                if (remaining.remaining() == beginRead && beginAppend == readData.remainingCount) {
                    readBuffer.addFirst(remaining);
                    break;
                }
            }

            // Runs once per call, after the loop, with everything decrypted so far.
            WebSecurityUtils.processData(conn, readData);

            // The end callback fires only once processData has left no pending data, and it
            // receives the stored end exception.
            if (conn.ended && !readData.hasRemaining()) {
                FailureCallback cb = conn.endCallback;
                if (cb != null) {
                    cb.onFailure2(conn.endException);
                }
            }
        } catch (SSLException e) {
            conn.reportException(e);
        } finally {
            conn.unwrapping = false;
        }
    }

    /**
     * Works like queryScanUsageExcludingPreinstall but keeps every Type and excludes start itself:
     * a row at exactly start is skipped, while one at end is kept.
     */
    public ArrayList queryScanUsageInRange(long start, long end) {
        RoomSQLiteQuery stmt = RoomSQLiteQuery.acquire("SELECT * from scan_usage where ScanTime > ? and ScanTime <= ?", 2);
        stmt.bindLong(1, start);
        stmt.bindLong(2, end);

        RoomDatabase db = (UsageDataBase_Impl) owner;
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, stmt, false, null);
        try {
            int colId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int colScanCount = CursorUtil.getColumnIndexOrThrow(cursor, "ScanCount");
            int colConcerns = CursorUtil.getColumnIndexOrThrow(cursor, "Concerns");
            int colHighRisk = CursorUtil.getColumnIndexOrThrow(cursor, "HighRiskConcerns");
            int colFixed = CursorUtil.getColumnIndexOrThrow(cursor, "Fixed");
            int colTime = CursorUtil.getColumnIndexOrThrow(cursor, "ScanTime");
            int colType = CursorUtil.getColumnIndexOrThrow(cursor, "Type");

            ArrayList result = new ArrayList(cursor.getCount());
            String id;
            ScanUsageRecord record;
            while (cursor.moveToNext()) {
                if (cursor.isNull(colId)) {
                    id = null;
                } else {
                    id = cursor.getString(colId);
                }
                int scanCount = cursor.getInt(colScanCount);
                int concerns = cursor.getInt(colConcerns);
                int highRisk = cursor.getInt(colHighRisk);
                int fixed = cursor.getInt(colFixed);
                long scanTime = cursor.getLong(colTime);
                String type;
                if (cursor.isNull(colType)) {
                    type = null;
                } else {
                    type = cursor.getString(colType);
                }
                record = new ScanUsageRecord(scanCount, concerns, highRisk, fixed, scanTime, id, type);
                result.add(record);
            }
            return result;
        } finally {
            cursor.close();
            stmt.release();
        }
    }

    /**
     * Boolean.parseBoolean accepts "true" in any letter case and treats every other value as
     * false, e.g. "TRUE" gives true and "yes" gives false; only a missing Properties or key yields
     * defaultValue.
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        Properties props = (Properties) owner;
        String value = null;
        if (props != null) {
            value = props.getProperty(key);
        }
        if (value != null) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    /**
     * Uses the 4-byte scratch array, so it needs the no-argument constructor; it throws
     * ZipException if the stream ends early.
     */
    public int readHeaderInt(InputStream input) throws IOException {
        byte[] buffer = (byte[]) scratchBuffer;
        readFully(input, buffer, 4);
        return readIntLE(0, buffer);
    }

    /**
     * When fewer than 8 bytes follow offset, the 8-byte scratch array is zeroed first, so the
     * missing high bytes read as 0.
     */
    public long readLongLE(int offset, byte[] raw) {
        byte[] dest = (byte[]) secondBuffer;
        int remaining = raw.length - offset;
        if (remaining < 8) {
            Arrays.fill(dest, (byte) 0);
        }

        int length = raw.length >= 8 ? 8 : raw.length - offset;
        System.arraycopy(raw, offset, dest, 0, length);

        // The low four bytes are shifted as ints, so b3 can come out negative. For example, byte
        // 0x80 gives 0x80000000, which widens to 0xFFFFFFFF80000000; the mask clears that
        // sign-extended upper half.
        long b0 = dest[0] & 0xFF;
        long b1 = (dest[1] & 0xFF) << 8;
        long b2 = (dest[2] & 0xFF) << 16;
        long b3 = (dest[3] & 0xFF) << 24;
        b3 &= 0xFFFFFFFFL;

        // Each high byte is widened to long before shifting, because an int shift uses only the
        // low five bits of its count, so shifting by 32 would not move it.
        long b4 = (long) (dest[4] & 0xFF) << 32;
        long b5 = (long) (dest[5] & 0xFF) << 40;
        long b6 = (long) (dest[6] & 0xFF) << 48;
        long b7 = (long) (dest[7] & 0xFF) << 56;
        return b0 | b1 | b2 | b3 | b4 | b5 | b6 | b7;
    }

    /**
     * Stores "true" or "false"; with no Properties in owner the call does nothing.
     */
    public void setBooleanProperty(String key, boolean value) {
        String text = String.valueOf(value);
        Properties props = (Properties) owner;
        if (props == null) {
            return;
        }
        props.setProperty(key, text);
    }

    /**
     * Needs the Activity constructor. It makes the mask view visible (0 is View.VISIBLE), then
     * starts R.anim.waitrotate on the loading image, repeating 500 times, with an
     * AnimationEndListener bound to this instance.
     */
    public void startLoadingAnimation() {
        ((View) secondBuffer).setVisibility(0);
        Activity activity = (Activity) owner;
        Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.waitrotate);
        rotation.setRepeatCount(500);
        rotation.setAnimationListener(new AnimationEndListener(this, 0));
        ((View) scratchBuffer).startAnimation(rotation);
    }

    /**
     * Writes exactly four little-endian bytes through the 4-byte scratch array, which every call
     * reuses.
     */
    public void writeIntTo(OutputStream output, int value) throws IOException {
        byte[] buffer = (byte[]) scratchBuffer;
        writeIntLE(value, buffer);
        output.write(buffer);
    }

    /**
     * The eight-byte counterpart, using the 8-byte scratch array.
     */
    public void writeLongTo(OutputStream out, long value) throws IOException {
        byte[] buffer = (byte[]) secondBuffer;
        writeLongLE(buffer, value);
        out.write(buffer);
    }

    /**
     * Writes the low 16 bits of value as two bytes, low byte first, e.g. 0x1234 as 34 then 12;
     * higher bits are dropped.
     */
    public void writeShortTo(int value, ByteArrayOutputStream out) throws IOException {
        byte[] buffer = (byte[]) owner;
        buffer[0] = (byte) (value & 0xFF);
        buffer[1] = (byte) (value >>> 8);
        out.write(buffer);
    }
}
