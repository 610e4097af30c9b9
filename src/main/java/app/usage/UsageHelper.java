package app.usage;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import pools.ObjectPool;
import pools.Pool;

import app.shortcut.input.ContentInfoSource;

import zipcentral.CentralDirectory;
import zipmodel.CentralFileHeader;
import zipmodel.EndOfCentralDirRecord;
import zipmodel.ExtraField;
import zipmodel.Zip64EndLocator;
import zipmodel.Zip64EndRecord;
import zipmodel.ZipArchiveModel;

import android.content.ClipDescription;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import analytics.EventLogger;
import analytics.EventReceiver;
import app.media.FileConstants;
import app.media.StringChecks;
import app.text2.EnumMappers;
import app.tutorial.step.ScanUsageRepository;
import app.usage.db.DataFetcher;
import app.zip.CountingRandomOutputStream;
import app.zip.PositionTracking;
import app.zip.SplitArchiveStream;
import factorypool.ObjectFactory;
import factorypool.PoolItem;
import factorypool.PoolResetter;
import logging.CrashLogger;
import response.HttpResponse;
import debug.DebugLog;
import strings.StringUtils2;

import com.pelsavio.tmmssuite.consumer.util.usagedata.UsageDataBase_Impl;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import net.lingala.zip4j.exception.ZipException;

/**
 * Shared implementation whose three fields hold different state depending on the role in use:
 * object pool, content info, HTTP GET request, zip header writer, usage DAO or analytics event logger.
 */
public final class UsageHelper implements Pool, ContentInfoSource, EventReceiver, EventLogger {
    public Object factory;
    public Object state;
    public Object buffers;

    public UsageHelper(int mode) {
        switch (mode) {
            case 5:
                this.buffers = this.factory = Collections.EMPTY_LIST;
                return;
            default:
                this.factory = new ScanUsageRepository();
                this.buffers = new byte[8];
                this.state = new byte[4];
                return;
        }
    }

    /**
     * Builds the zip64 end record from the model. The version fields come from the first central
     * header and keep their defaults when there are no headers.
     */
    public static Zip64EndRecord buildEndRecord(ZipArchiveModel zipModel, int sizeOfCentralDir, long offsetCentralDir) throws ZipException {
        Zip64EndRecord h_2Var = new Zip64EndRecord();
        h_2Var.signature = 10;
        // 44 is the byte count after the size field: two 2-byte versions, two 4-byte disk numbers
        // and four 8-byte values, 2+2+4+4+32.
        h_2Var.recordSize = 44L;
        CentralDirectory headers = zipModel.centralDirectory;
        if (headers != null && headers.fileHeaders != null && ((ArrayList) headers.fileHeaders).size() > 0) {
            CentralFileHeader e_2Var = (CentralFileHeader) ((ArrayList) zipModel.centralDirectory.fileHeaders).get(0);
            h_2Var.versionMadeBy = e_2Var.versionMadeBy;
            h_2Var.versionNeededToExtract = e_2Var.versionNeededToExtract;
        }
        EndOfCentralDirRecord endInfo = zipModel.endRecord;
        h_2Var.diskNumber = endInfo.diskNumber;
        h_2Var.centralDirStartDisk = endInfo.centralDirStartDisk;
        long totEntries = ((ArrayList) zipModel.centralDirectory.fileHeaders).size();
        long entriesOnThisDisk = totEntries;
        // For split archives only headers that start on the end record's disk count toward this
        // disk; otherwise every header counts.
        if (zipModel.splitArchive) {
            ArrayList fileList = (ArrayList) zipModel.centralDirectory.fileHeaders;
            entriesOnThisDisk = countEntriesOnDisk(zipModel.endRecord.diskNumber, fileList);
        }
        h_2Var.entriesOnThisDisk = entriesOnThisDisk;
        h_2Var.totalEntries = totEntries;
        h_2Var.centralDirSize = sizeOfCentralDir;
        h_2Var.centralDirOffset = offsetCentralDir;
        return h_2Var;
    }

    /**
     * Counts the headers whose start disk equals currentDiskNumber. An empty list gives 0 and a
     * null list throws.
     */
    public static long countEntriesOnDisk(int currentDiskNumber, ArrayList fileHeaders) throws ZipException {
        if (fileHeaders == null) {
            throw new ZipException("file headers are null, cannot calculate number of entries on this disk");
        }
        int noOfEntries = 0;
        Iterator it = fileHeaders.iterator();
        while (it.hasNext()) {
            CentralFileHeader fileHeader = (CentralFileHeader) it.next();
            if (fileHeader.diskNumberStart == currentDiskNumber) {
                noOfEntries++;
            }
        }
        return noOfEntries;
    }

    /**
     * params must hold at least one entry, because it.next() throws NoSuchElementException on an
     * empty map. Keys are appended as given, values are form-encoded as UTF-8, and a null value
     * leaves just "key=". HashMap iteration order decides the parameter order.
     */
    public static String buildUrlWithQuery(String url, HashMap<String, String> params) throws UnsupportedEncodingException {
        String encodedValue;
        StringBuilder query = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        Map.Entry<String, String> param = it.next();
        query.append(param.getKey() + "=");
        query.append(param.getValue() != null ? URLEncoder.encode(param.getValue(), "UTF-8") : "");
        while (it.hasNext()) {
            Map.Entry<String, String> param2 = it.next();
            query.append("&" + param2.getKey() + "=");
            query.append(param2.getValue() != null ? URLEncoder.encode(param2.getValue(), "UTF-8") : "");
        }
        String str = query.toString();
        if (str.isEmpty()) {
            encodedValue = url;
        } else if (url.contains("?")) {
            encodedValue = EnumMappers.concat2(url, !url.endsWith("&") ? "&".concat(str) : str);
        } else {
            encodedValue = EnumMappers.concat3(url, "?", str);
        }
        return encodedValue;
    }

    /**
     * Records where the central directory starts and on which split it starts. A stream that does
     * not track its position leaves the offset unchanged and uses split 0.
     */
    public static void applySplitInfo(ZipArchiveModel zipModel, OutputStream outputStream) throws IOException {
        int splitNumber = 0;
        if (outputStream instanceof PositionTracking) {
            PositionTracking p_2Var = (PositionTracking) outputStream;
            zipModel.endRecord.centralDirOffset = p_2Var.getPosition();
            splitNumber = p_2Var.getAvailable();
        }
        if (zipModel.zip64Format) {
            if (zipModel.zip64EndRecord == null) {
                zipModel.zip64EndRecord = new Zip64EndRecord();
            }
            if (zipModel.zip64Locator == null) {
                zipModel.zip64Locator = new Zip64EndLocator();
            }
            zipModel.zip64EndRecord.centralDirOffset = zipModel.endRecord.centralDirOffset;
            zipModel.zip64Locator.zip64RecordDisk = splitNumber;
            // Splits are numbered from 0, so split 2 means 3 disks in total.
            zipModel.zip64Locator.totalDisks = splitNumber + 1;
        }
        zipModel.endRecord.diskNumber = splitNumber;
        zipModel.endRecord.centralDirStartDisk = splitNumber;
    }

    /**
     * Builds the central headers, the optional zip64 record and locator, and the end record in
     * memory first. The whole block then goes to writeZipBytes, which can move to a new split
     * before anything reaches the stream.
     */
    public void finalizeZip(ZipArchiveModel zipModel, OutputStream outputStream) throws IOException {
        ScanUsageRepository raw = (ScanUsageRepository) this.factory;
        if (zipModel == null || outputStream == null) {
            throw new ZipException("input parameters is null, cannot finalize zip file");
        }
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            applySplitInfo(zipModel, outputStream);
            // -1 in the zip64 record means no offset was set there, so the plain end record's
            // offset is used instead.
            long offsetCentralDir = (zipModel.zip64Format && zipModel.zip64EndRecord != null && zipModel.zip64EndRecord.centralDirOffset != -1) ? zipModel.zip64EndRecord.centralDirOffset : zipModel.endRecord.centralDirOffset;
            // This must run before the zip64 test below, because a header that overflows 32 bits
            // sets zip64Format.
            writeLocalHeaders(zipModel, byteArrayOutputStream, raw);
            int sizeOfCentralDir = byteArrayOutputStream.size();
            // Zip64 records are also needed when the offset reaches 0xFFFFFFFF or the entry count
            // reaches 65535, the largest values the plain end record can hold.
            if (zipModel.zip64Format || offsetCentralDir >= 4294967295L || ((ArrayList) zipModel.centralDirectory.fileHeaders).size() >= 65535) {
                if (zipModel.zip64EndRecord == null) {
                    zipModel.zip64EndRecord = new Zip64EndRecord();
                }
                if (zipModel.zip64Locator == null) {
                    zipModel.zip64Locator = new Zip64EndLocator();
                }
                // The zip64 record directly follows the central directory. For example, offset
                // 1000 plus 200 header bytes puts it at 1200.
                zipModel.zip64Locator.zip64RecordOffset = sizeOfCentralDir + offsetCentralDir;
                // Only a split stream with a set split length, or a sized counting stream,
                // supplies a split number. Any other stream counts as a single disk.
                if (!(outputStream instanceof SplitArchiveStream) ? !(!(outputStream instanceof CountingRandomOutputStream) || !((CountingRandomOutputStream) outputStream).isSized()) : ((SplitArchiveStream) outputStream).splitLength != -1) {
                    int splitNumber = outputStream instanceof SplitArchiveStream ? ((SplitArchiveStream) outputStream).currentSplit : ((CountingRandomOutputStream) outputStream).getAvailable();
                    zipModel.zip64Locator.zip64RecordDisk = splitNumber;
                    zipModel.zip64Locator.totalDisks = splitNumber + 1;
                } else {
                    zipModel.zip64Locator.zip64RecordDisk = 0;
                    zipModel.zip64Locator.totalDisks = 1;
                }
                zipModel.zip64EndRecord = buildEndRecord(zipModel, sizeOfCentralDir, offsetCentralDir);
                writeZip64EndRecord(zipModel.zip64EndRecord, byteArrayOutputStream, raw);
                Zip64EndLocator zip64Locator = zipModel.zip64Locator;
                // The locator holds the signature, the disk of the zip64 record, its offset and
                // the total disk count: 4+4+8+4 = 20 bytes.
                raw.writeIntTo(byteArrayOutputStream, (int) 117853008L);
                raw.writeIntTo(byteArrayOutputStream, zip64Locator.zip64RecordDisk);
                raw.writeLongTo(byteArrayOutputStream, zip64Locator.zip64RecordOffset);
                raw.writeIntTo(byteArrayOutputStream, zip64Locator.totalDisks);
            }
            writeEndOfCentralDir(zipModel, sizeOfCentralDir, offsetCentralDir, byteArrayOutputStream, raw);
            writeZipBytes(zipModel, outputStream, byteArrayOutputStream.toByteArray());
        }
    }

    /**
     * Entry counts above 65535 and an offset above 0xFFFFFFFF are clamped to those maxima. The
     * full values are in the zip64 record written before this one.
     */
    public static void writeEndOfCentralDir(ZipArchiveModel zipModel, int sizeOfCentralDir, long offsetCentralDir, ByteArrayOutputStream outputStream, ScanUsageRepository raw) throws IOException {
        byte[] shortByteZipFileComment;
        byte[] buff = new byte[8];
        raw.writeIntTo(outputStream, (int) 101010256L);
        raw.writeShortTo(zipModel.endRecord.diskNumber, outputStream);
        raw.writeShortTo(zipModel.endRecord.centralDirStartDisk, outputStream);
        long numEntries = ((ArrayList) zipModel.centralDirectory.fileHeaders).size();
        long numEntriesOnThisDisk = numEntries;
        if (zipModel.splitArchive) {
            ArrayList fileHeaders = (ArrayList) zipModel.centralDirectory.fileHeaders;
            numEntriesOnThisDisk = countEntriesOnDisk(zipModel.endRecord.diskNumber, fileHeaders);
        }
        if (numEntriesOnThisDisk > 65535) {
            numEntriesOnThisDisk = 65535;
        }
        raw.writeShortTo((int) numEntriesOnThisDisk, outputStream);
        if (numEntries > 65535) {
            numEntries = 65535;
        }
        raw.writeShortTo((int) numEntries, outputStream);
        raw.writeIntTo(outputStream, sizeOfCentralDir);
        if (offsetCentralDir > 4294967295L) {
            ScanUsageRepository.putLong(buff, 4294967295L);
            // Only four of the eight bytes that putLong fills are written, matching the 4-byte
            // field.
            outputStream.write(buff, 0, 4);
        } else {
            ScanUsageRepository.putLong(buff, offsetCentralDir);
            outputStream.write(buff, 0, 4);
        }
        String comment = zipModel.endRecord.comment;
        if (StringChecks.hasText(comment)) {
            byte[] commentBytes = comment.getBytes(FileConstants.charset);
            shortByteZipFileComment = commentBytes;
        } else {
            shortByteZipFileComment = new byte[0];
        }
        // The length is the comment's byte count in FileConstants.charset, not its character
        // count. A comment without text writes length 0.
        raw.writeShortTo(shortByteZipFileComment.length, outputStream);
        outputStream.write(shortByteZipFileComment);
    }

    /**
     * The field order must agree with recordSize: the fields after the size field total 44 bytes.
     */
    public static void writeZip64EndRecord(Zip64EndRecord zip64EndRecord, ByteArrayOutputStream outputStream, ScanUsageRepository raw) throws IOException {
        raw.writeIntTo(outputStream, (int) DebugLog.signatureOf(zip64EndRecord.signature));
        raw.writeLongTo(outputStream, zip64EndRecord.recordSize);
        raw.writeShortTo(zip64EndRecord.versionMadeBy, outputStream);
        raw.writeShortTo(zip64EndRecord.versionNeededToExtract, outputStream);
        raw.writeIntTo(outputStream, zip64EndRecord.diskNumber);
        raw.writeIntTo(outputStream, zip64EndRecord.centralDirStartDisk);
        raw.writeLongTo(outputStream, zip64EndRecord.entriesOnThisDisk);
        raw.writeLongTo(outputStream, zip64EndRecord.totalEntries);
        raw.writeLongTo(outputStream, zip64EndRecord.centralDirSize);
        raw.writeLongTo(outputStream, zip64EndRecord.centralDirOffset);
    }

    /**
     * Marks the item recycled, resets it, then returns it to the pool. The result is whatever the
     * pool's own release returns.
     */
    @Override
    public boolean release(Object instance) {
        if (instance instanceof PoolItem) {
            ((PoolItem) instance).getStateVerifier().recycled = true;
        }
        ((PoolResetter) this.buffers).reset(instance);
        return ((ObjectPool) this.state).release(instance);
    }

    /**
     * When the pool is empty the factory makes a new item, so this returns null only if the
     * factory's create does.
     */
    @Override
    public Object acquire() {
        Object acquired = ((ObjectPool) this.state).acquire();
        if (acquired == null) {
            acquired = ((ObjectFactory) this.factory).create();
            // Level 2 is Log.VERBOSE, so this is only logged when verbose logging is enabled for
            // the tag.
            if (Log.isLoggable("FactoryPools", 2)) {
                Log.v("FactoryPools", "Created new " + acquired.getClass());
            }
        }
        // The flag is cleared on every handout, whether the item came from the pool or was just
        // created.
        if (acquired instanceof PoolItem) {
            ((PoolItem) acquired).getStateVerifier().recycled = false;
        }
        return acquired;
    }

    @Override
    public Object getInputContentInfo() {
        return null;
    }

    @Override
    public Uri getContentUri() {
        return (Uri) this.factory;
    }

    @Override
    public void requestPermission() {}

    @Override
    public Uri getLinkUri() {
        return (Uri) this.state;
    }

    @Override
    public ClipDescription getDescription() {
        return (ClipDescription) this.buffers;
    }

    /**
     * Here factory holds the base URL, buffers the query parameters and state the request headers.
     * Both timeouts are 10 seconds.
     */
    public HttpResponse fetchUrl() throws IOException {
        HttpsURLConnection urlConnection = null;
        InputStream responseStream = null;
        String response = null;
        int responseCode;
        try {
            String url = buildUrlWithQuery((String) this.factory, (HashMap) this.buffers);
            String str = "GET Request URL: " + url;
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", str, null);
            }
            urlConnection = (HttpsURLConnection) new URL(url).openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");
            for (Map.Entry<String, String> headerEntry : ((HashMap<String, String>) this.state).entrySet()) {
                urlConnection.addRequestProperty(headerEntry.getKey(), headerEntry.getValue());
            }
            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();
            // HttpURLConnection throws IOException here for error status codes, so such responses
            // surface as an exception rather than as a result carrying that code.
            responseStream = urlConnection.getInputStream();
            if (responseStream != null) {
                // The body is decoded as UTF-8 whatever charset the server declares, and is read
                // in 8192-char chunks.
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                char[] buffer = new char[8192];
                StringBuilder responseBuilder = new StringBuilder();
                while (true) {
                    int read = reader.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    responseBuilder.append(buffer, 0, read);
                }
                response = responseBuilder.toString();
            }
        } finally {
            if (responseStream != null) {
                responseStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        HttpResponse result = new HttpResponse();
        result.code = responseCode;
        result.body = response;
        return result;
    }

    /**
     * Both bounds are inclusive, as with SQL BETWEEN. Column indexes are looked up by name once,
     * before the row loop.
     */
    public ArrayList<UsageEntry> queryUsage(long start, long end) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * from wrs_usage where CheckTime between ? and ?", 2);
        statement.bindLong(1, start);
        statement.bindLong(2, end);
        RoomDatabase roomDb = (UsageDataBase_Impl) this.factory;
        roomDb.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDb, statement, false, null);
        try {
            int mUuid = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int mCheckCount = CursorUtil.getColumnIndexOrThrow(cursor, "CheckCount");
            int mBlockCount = CursorUtil.getColumnIndexOrThrow(cursor, "BlockCount");
            int mCheckTime = CursorUtil.getColumnIndexOrThrow(cursor, "CheckTime");
            int mPkgName = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
            // The cursor and statement are released on the normal path and also before any error
            // is rethrown.
            ArrayList<UsageEntry> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new UsageEntry(cursor.isNull(mUuid) ? null : cursor.getString(mUuid), cursor.getInt(mCheckCount), cursor.getInt(mBlockCount), cursor.getLong(mCheckTime), cursor.isNull(mPkgName) ? null : cursor.getString(mPkgName)));
            }
            cursor.close();
            statement.release();
            return result;
        } catch (Throwable th) {
            cursor.close();
            statement.release();
            throw th;
        }
    }

    /**
     * Adds or replaces a header sent by fetchUrl. A repeated key keeps only the last value.
     */
    public void putHeader(String key, String value) {
        ((HashMap) this.state).put(key, value);
    }

    /**
     * The insert commits only if it returns normally. An exception ends the transaction without
     * setTransactionSuccessful, so it rolls back.
     */
    public void insertUsage(UsageEntry info) {
        RoomDatabase roomDb = (UsageDataBase_Impl) this.factory;
        roomDb.assertNotSuspendingTransaction();
        roomDb.beginTransaction();
        try {
            ((DataFetcher) this.buffers).insert(info);
            roomDb.setTransactionSuccessful();
        } finally {
            roomDb.endTransaction();
        }
    }

    /**
     * Writes one central directory header per entry. A value at or above its 32-bit or 16-bit
     * limit makes the entry use 0xFFFFFFFF placeholders plus a zip64 extra field, and sets
     * zipModel.zip64Format.
     */
    public void writeLocalHeaders(ZipArchiveModel zipModel, ByteArrayOutputStream outputStream, ScanUsageRepository raw) throws ZipException {
        byte[] buff;
        if (zipModel.centralDirectory != null && zipModel.centralDirectory.fileHeaders != null && ((ArrayList) zipModel.centralDirectory.fileHeaders).size() > 0) {
            Iterator it = ((ArrayList) zipModel.centralDirectory.fileHeaders).iterator();
            while (it.hasNext()) {
                CentralFileHeader zipFileHeader = (CentralFileHeader) it.next();
                byte[] byteShortBuff = (byte[]) this.state;
                byte[] byteIntBuff = (byte[]) this.buffers;
                if (zipFileHeader == null) {
                    throw new ZipException("input parameters is null, cannot write local file header");
                }
                try {
                    byte[] shortByteCompressionMethod = {0, 0};
                    boolean forceZip64Data = false;
                    // Any one of these four values is enough to force zip64 data for the entry.
                    if (zipFileHeader.compressedSize >= 4294967295L || zipFileHeader.uncompressedSize >= 4294967295L || zipFileHeader.localHeaderOffset >= 4294967295L || zipFileHeader.diskNumberStart >= 65535) {
                        forceZip64Data = true;
                    }
                    raw.writeIntTo(outputStream, (int) DebugLog.signatureOf(zipFileHeader.signature));
                    raw.writeShortTo(zipFileHeader.versionMadeBy, outputStream);
                    raw.writeShortTo(zipFileHeader.versionNeededToExtract, outputStream);
                    outputStream.write(zipFileHeader.generalPurposeFlag);
                    raw.writeShortTo(StringUtils2.compressionMethodCode(zipFileHeader.compressionMethod), outputStream);
                    ScanUsageRepository.putLong(byteIntBuff, zipFileHeader.lastModifiedTime);
                    outputStream.write(byteIntBuff, 0, 4);
                    ScanUsageRepository.putLong(byteIntBuff, zipFileHeader.crc);
                    outputStream.write(byteIntBuff, 0, 4);
                    if (forceZip64Data) {
                        ScanUsageRepository.putLong(byteIntBuff, 4294967295L);
                        outputStream.write(byteIntBuff, 0, 4);
                        // The same placeholder is written twice, once for the compressed size and
                        // once for the uncompressed size.
                        outputStream.write(byteIntBuff, 0, 4);
                        zipModel.zip64Format = true;
                    } else {
                        ScanUsageRepository.putLong(byteIntBuff, zipFileHeader.compressedSize);
                        outputStream.write(byteIntBuff, 0, 4);
                        ScanUsageRepository.putLong(byteIntBuff, zipFileHeader.uncompressedSize);
                        outputStream.write(byteIntBuff, 0, 4);
                    }
                    byte[] fileNameBytes = new byte[0];
                    if (StringChecks.hasText(zipFileHeader.fileName)) {
                        fileNameBytes = zipFileHeader.fileName.getBytes(FileConstants.charset);
                    }
                    raw.writeShortTo(fileNameBytes.length, outputStream);
                    // The offset is staged here and written later, after the external attributes.
                    byte[] buff2 = new byte[4];
                    if (forceZip64Data) {
                        ScanUsageRepository.putLong(byteIntBuff, 4294967295L);
                        System.arraycopy(byteIntBuff, 0, buff2, 0, 4);
                        buff = buff2;
                    } else {
                        ScanUsageRepository.putLong(byteIntBuff, zipFileHeader.localHeaderOffset);
                        System.arraycopy(byteIntBuff, 0, buff2, 0, 4);
                        buff = buff2;
                    }
                    int dataSize = 0;
                    if (forceZip64Data) {
                        // 32 is a 2-byte id, a 2-byte size and 28 data bytes (three 8-byte values
                        // and one 4-byte disk number), matching the block written below.
                        dataSize = 0 + 32;
                    }
                    if (zipFileHeader.aesExtraField != null) {
                        // This must equal the byte count of the AES block written below.
                        dataSize += 11;
                    }
                    if (zipFileHeader.extraFields != null) {
                        for (ExtraField extraDataRecord : (List<ExtraField>) zipFileHeader.extraFields) {
                            // IDs 1 and 39169 are skipped here and in writeExtraFields because
                            // those blocks are written from the entry's own fields. Every other
                            // record adds its data size plus 4 header bytes.
                            if (extraDataRecord.headerId != 39169 && extraDataRecord.headerId != 1) {
                                dataSize += extraDataRecord.dataSize + 4;
                            }
                        }
                    }
                    // The counted total must match the bytes written after the name, or readers
                    // will misparse the next header.
                    raw.writeShortTo(dataSize, outputStream);
                    String dummy = zipFileHeader.fileComment;
                    byte[] comment = new byte[0];
                    if (StringChecks.hasText(dummy)) {
                        comment = dummy.getBytes(FileConstants.charset);
                    }
                    raw.writeShortTo(comment.length, outputStream);
                    if (forceZip64Data) {
                        ScanUsageRepository.putShort(65535, byteShortBuff);
                        outputStream.write(byteShortBuff, 0, 2);
                    } else {
                        raw.writeShortTo(zipFileHeader.diskNumberStart, outputStream);
                    }
                    // Two zero bytes always fill this slot, whatever the entry.
                    outputStream.write(shortByteCompressionMethod);
                    outputStream.write(zipFileHeader.externalAttributes);
                    outputStream.write(buff);
                    if (fileNameBytes.length > 0) {
                        outputStream.write(fileNameBytes);
                    }
                    if (forceZip64Data) {
                        zipModel.zip64Format = true;
                        raw.writeShortTo(1, outputStream);
                        raw.writeShortTo(28, outputStream);
                        raw.writeLongTo(outputStream, zipFileHeader.uncompressedSize);
                        raw.writeLongTo(outputStream, zipFileHeader.compressedSize);
                        raw.writeLongTo(outputStream, zipFileHeader.localHeaderOffset);
                        raw.writeIntTo(outputStream, zipFileHeader.diskNumberStart);
                    }
                    if (zipFileHeader.aesExtraField != null) {
                        raw.writeShortTo((int) DebugLog.signatureOf(zipFileHeader.aesExtraField.signature), outputStream);
                        raw.writeShortTo(zipFileHeader.aesExtraField.dataSize, outputStream);
                        raw.writeShortTo(StringUtils2.aesVersionCode(zipFileHeader.aesExtraField.aesVersion), outputStream);
                        outputStream.write(zipFileHeader.aesExtraField.vendorId.getBytes());
                        outputStream.write(new byte[]{(byte) StringUtils2.keyStrengthCode(zipFileHeader.aesExtraField.keyStrength)});
                        raw.writeShortTo(StringUtils2.compressionMethodCode(zipFileHeader.aesExtraField.compressionMethod), outputStream);
                    }
                    writeExtraFields(zipFileHeader, outputStream);
                    if (comment.length > 0) {
                        outputStream.write(comment);
                    }
                } catch (Exception e) {
                    // A failure in any entry ends the whole write, wrapped as a ZipException.
                    throw new ZipException(e);
                }
            }
        }
    }

    @Override
    public void onEvent(String name, Bundle args) {
        CountDownLatch iacLatch = (CountDownLatch) this.state;
        if (iacLatch != null && "_ae".equals(name)) {
            iacLatch.countDown();
        }
    }

    /**
     * Writes the id, size and data of each extra record except IDs 1 and 39169. The data is
     * skipped when the size is 0 or the data is null, so dataSize must equal the data length for
     * the counted total to hold.
     */
    public void writeExtraFields(CentralFileHeader localFileHeader, ByteArrayOutputStream outputStream) throws IOException {
        if (localFileHeader.extraFields == null || localFileHeader.extraFields.size() == 0) {
            return;
        }
        Iterator it = localFileHeader.extraFields.iterator();
        while (it.hasNext()) {
            ExtraField extraDataRecord = (ExtraField) it.next();
            if (extraDataRecord.headerId != 39169 && extraDataRecord.headerId != 1) {
                ((ScanUsageRepository) this.factory).writeShortTo((int) extraDataRecord.headerId, outputStream);
                ((ScanUsageRepository) this.factory).writeShortTo(extraDataRecord.dataSize, outputStream);
                if (extraDataRecord.dataSize > 0 && extraDataRecord.data != null) {
                    outputStream.write(extraDataRecord.data);
                }
            }
        }
    }

    @Override
    public void awaitAnalyticsEvent(Bundle eventParams) {
        synchronized (this.buffers) {
            CrashLogger logger = CrashLogger.instance;
            logger.debug("Logging event _ae to Firebase Analytics with params " + eventParams);
            // The latch is created before the event is sent, so a callback that arrives during the
            // send is not missed.
            this.state = new CountDownLatch(1);
            ((com.bumptech.glide.g_2) this.factory).s(eventParams);
            logger.debug("Awaiting app exception callback from Analytics...");
            try {
                // Waits at most 500 ms. A timeout is logged and the method returns anyway.
                if (((CountDownLatch) this.state).await(500, TimeUnit.MILLISECONDS)) {
                    logger.debug("App exception callback received from Analytics listener.");
                } else {
                    logger.warn("Timeout exceeded while awaiting app exception callback from Analytics listener.", null);
                }
            } catch (InterruptedException e_2) {
                Log.e("FirebaseCrashlytics", "Interrupted while awaiting app exception callback from Analytics listener.", null);
            }
            // Cleared so that a callback arriving after the wait finds no latch and is ignored.
            this.state = null;
        }
    }

    /**
     * When the header bytes would overflow the current split, a new split is opened and
     * finalizeZip rebuilds the whole tail, so the disk numbers in it name the new split.
     */
    public void writeZipBytes(ZipArchiveModel zipModel, OutputStream outputStream, byte[] buff) throws IOException {
        if (buff == null) {
            throw new ZipException("invalid buff to write as zip headers");
        }
        if (outputStream instanceof CountingRandomOutputStream) {
            CountingRandomOutputStream countingRandomOutputStream = (CountingRandomOutputStream) outputStream;
            int length = buff.length;
            if (countingRandomOutputStream.isSized()) {
                SplitArchiveStream splitOutStream = countingRandomOutputStream.delegate;
                if (length < 0) {
                    throw new ZipException("negative buffersize for checkBufferSizeAndStartNextSplitFile");
                }
                long splitLength = splitOutStream.splitLength;
                // Example: a split length of 65536 with 65000 bytes used and 1000 header bytes
                // gives 66000 > 65536, so the next split opens. Splits shorter than 65536 never
                // trigger this.
                if (splitLength >= 65536L && splitOutStream.currentSplitBytes + length > splitLength) {
                    try {
                        splitOutStream.openNextSplit();
                        splitOutStream.currentSplitBytes = 0L;
                    } catch (IOException e_2) {
                        throw new ZipException(e_2);
                    }
                    finalizeZip(zipModel, outputStream);
                    // The recursive finalizeZip has already written the rebuilt block; falling
                    // through would also write the old one.
                    return;
                }
            }
        }
        outputStream.write(buff);
    }

    /**
     * Pool mode: state is the pool, factory creates new items and buffers resets released ones.
     */
    public UsageHelper(ObjectPool pool, ObjectFactory objectFactory, PoolResetter resetter) {
        this.state = pool;
        this.factory = objectFactory;
        this.buffers = resetter;
    }

    public UsageHelper() {}

    // The DAO's database, insert adapter and delete statement, under the names the Room database sets.
    public Object getDatabase() { return factory; }
    public void setDatabase(Object database) { factory = database; }
    public Object getInsertAdapter() { return buffers; }
    public void setInsertAdapter(Object adapter) { buffers = adapter; }
    public Object getDeleteStatement() { return state; }
    public void setDeleteStatement(Object statement) { state = statement; }
}
