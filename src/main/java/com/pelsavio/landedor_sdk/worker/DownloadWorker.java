/*
 * Downloads one media file named by the worker's "url" input and saves it under a "LandeDor"
 * folder in the shared DCIM or Movies directory, chosen by the integer "type" input. doWork
 * fetches the file synchronously with the shared OkHttp client from ServiceGenerator and copies
 * the body in 4 KB chunks. It picks the destination by API level: a MediaStore insert from Android
 * Q on, a plain file before it. The MediaFileInfo implementations supply the directory and content
 * URI for each type. An IOException yields a failure result, and a completed copy reports success.
 */
package com.pelsavio.landedor_sdk.worker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelsavio.landedor_sdk.service.ServiceGenerator;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadWorker extends Worker {
    private static final String TAG = "DownloadWorker";
    /**
     * Subfolder appended to the public media directory on every API level, giving for example
     * DCIM/LandeDor or Movies/LandeDor.
     */
    private static String AS_FOLDER_NAME = "LandeDor";

    /**
     * Maps a media type to its public directory and MediaStore collection; TYPE_IMG and TYPE_VIDEO
     * are the values the "type" input is compared with.
     */
    public interface MediaFileInfo {
        public static final int TYPE_IMG = 0;
        public static final int TYPE_VIDEO = 1;
        public String getDirectoryType();
        public Uri getMediaURI();
    }

    /**
     * Images go to DCIM and the external Images collection; the private constructor keeps creation
     * inside DownloadWorker.
     */
    public static class ImageFile implements MediaFileInfo {
        private ImageFile(){};

        @Override
        public String getDirectoryType() {
            return Environment.DIRECTORY_DCIM;
        }
        @Override
        public Uri getMediaURI() {
            return android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
    }

    /**
     * Videos go to Movies and the external Video collection.
     */
    public static class VideoFile implements MediaFileInfo {
        private VideoFile(){};

        @Override
        public String getDirectoryType() {
            return Environment.DIRECTORY_MOVIES;
        }
        @Override
        public Uri getMediaURI() {
            return android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
    }

    public DownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Any type other than TYPE_IMG falls back to video, so type 1 and an unknown value such as 5
     * both give a VideoFile.
     */
    private MediaFileInfo getMediaInfo(int type){
        MediaFileInfo mediaFileInfo;
        if(type == MediaFileInfo.TYPE_IMG){
            mediaFileInfo = new ImageFile();
        }else{
            mediaFileInfo = new VideoFile();
        }
        return mediaFileInfo;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Values are read from the raw map and type-checked, so a missing or non-String url
        // becomes null and a missing or non-Integer type becomes 0, meaning image.
        Object url1 = getInputData().getKeyValueMap().get("url");
        String url = (url1 instanceof String) ? (String) url1 : null;

        Object type1 = getInputData().getKeyValueMap().get("type");
        int type = (type1 instanceof Integer) ? (Integer) type1 : 0;

        // The last path segment becomes the file name, so a URL ending in /a/clip.mp4 gives
        // "clip.mp4". index holds the position of its last dot, and prefix is the extension "mp4",
        // used to look up the MIME type.
        String fileName = Uri.parse(url).getLastPathSegment();
        int index = fileName.lastIndexOf(".");
        String prefix = MimeTypeMap.getFileExtensionFromUrl(url);

        Request request = new Request.Builder()
                .url(url)
                .build();

        MediaFileInfo mediaFileInfo = getMediaInfo(type);
        String filePath = null;
        try {
            // execute() blocks until the response arrives, which fits because doWork runs off the
            // main thread; a non-success status or missing body aborts with IllegalStateException.
            Response response = ServiceGenerator.sHttpClient.newCall(request).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IllegalStateException("Response doesn't contain a file");
            }

            InputStream inputStream = body.source().inputStream();

            OutputStream outputStream;
            // From Q onward the file is written through MediaStore. The display name drops the
            // extension ("clip.mp4" becomes "clip"), and RELATIVE_PATH is set to, for example,
            // "DCIM/LandeDor".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getApplicationContext().getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName.substring(0, index));
                values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(prefix));
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, mediaFileInfo.getDirectoryType() + File.separator +  AS_FOLDER_NAME);
                // insert returns the URI of a new entry in the chosen collection, and the returned
                // stream writes the downloaded bytes into that entry.
                outputStream = resolver.openOutputStream(resolver.insert(mediaFileInfo.getMediaURI(), values));
            }else {
                // Before Q the file keeps its full name, such as clip.mp4, inside the public
                // directory plus LandeDor, and the folder is created first if it is absent.
                String filePathParent = Environment.getExternalStoragePublicDirectory(mediaFileInfo.getDirectoryType()).toString() + File.separator + AS_FOLDER_NAME;
                filePath = filePathParent;
                File parent = new File(filePathParent);
                if (!parent.exists()) {
                    parent.mkdir();
                }
                File file = new File(filePathParent, fileName);
                outputStream = new FileOutputStream(file);

            }

            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream; each chunk writes only the bytes actually read,
            // which may be fewer than 4096.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            // Flushing and closing happen after the copy, and any exception here is swallowed, so
            // the result stays success once the bytes are written.
            try {
                outputStream.flush();
                outputStream.close();
                response.close();
            } catch (Exception e) {
            }

            // Before Android Q the file is written directly, so the media scanner has to be told about it
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
                // filePath is assigned only on the pre-Q branch, so the scan runs only for files
                // written directly to storage.
                if(!TextUtils.isEmpty(filePath))
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath}, null, null);
            }
        } catch (IOException e) {
            Log.d(TAG, "work failed due to " + e.getMessage(), e);
            return Result.failure();
        }

        return Result.success();
    }
}
