/*
 * Keeps screen-capture state in one process-wide instance: the projection the user granted, a
 * reusable virtual display feeding an ImageReader, and a capture that waits for the permit.
 * Callers set a context and host activity, request the permit, pass the activity result to
 * onAcquirePermitResult, then call doCapture; closeVirtualDisplay and closeDownMediaProjection
 * release the display and the projection separately.
 */
package com.pelsavio.landedor_sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pelsavio.landedor_sdk.activity.ChatMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Screen capture for remote assistance. The chat screen asks the user for the MediaProjection
 * permit; once it is granted, doCapture mirrors the screen into an ImageReader and writes one
 * frame as a PNG. A capture asked for before the permit is granted is kept as pending (its seq
 * and result url) and the permit is requested from the host activity.
 */
public final class ScreenShotUtil {
    private static final String TAG = "ScreenShotUtil";
    private static final ScreenShotUtil INSTANCE = new ScreenShotUtil();

    /**
     * Application context, preferred over the host activity wherever a context is needed.
     */
    private Context mContext;
    private Activity mHostActivity;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private ImageReader mImageReader;
    /**
     * Changed only through its setter and cleared by closeDownMediaProjection.
     */
    private boolean mIsPermissionApply;
    private boolean mIsCaptureJobPending;
    /**
     * Seq and url of the capture that waited for the permit; kept until a later pending capture
     * replaces them.
     */
    private String mPendSeq;
    private String mPendResultUrl;

    private ScreenShotUtil() {
    }

    public static ScreenShotUtil getInstance() {
        return INSTANCE;
    }

    public void SetEnvironment(Context context) {
        // Storing the application context keeps the singleton from holding an activity.
        mContext = context.getApplicationContext();
    }

    public void setHostActivity(Activity activity) {
        mHostActivity = activity;
    }

    public void acquireCapturePermit(Activity activity) {
        MediaProjectionManager manager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The grant comes back to the activity's onActivityResult with REQUEST_MEDIA_PROJECTION,
        // the code onAcquirePermitResult checks.
        activity.startActivityForResult(manager.createScreenCaptureIntent(),
                ChatMainActivity.REQUEST_MEDIA_PROJECTION);
    }

    public void onAcquirePermitResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and a refused permit leave any earlier projection as it was.
        if (requestCode != ChatMainActivity.REQUEST_MEDIA_PROJECTION || resultCode != Activity.RESULT_OK) {
            return;
        }
        Context context = mContext != null ? mContext : mHostActivity;
        if (context == null) {
            return;
        }
        MediaProjectionManager manager =
                (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Only stores the projection; the pending capture is not run here, and its seq and url
        // stay readable through the getters.
        mMediaProjection = manager.getMediaProjection(resultCode, data);
    }

    public boolean getIsPermissionApply() {
        return mIsPermissionApply;
    }

    public void setIsPermissionApply(boolean isPermissionApply) {
        mIsPermissionApply = isPermissionApply;
    }

    public boolean getIsCaptureJobPending() {
        return mIsCaptureJobPending;
    }

    public String getPendSeq() {
        return mPendSeq;
    }

    public String getPendResultUrl() {
        return mPendResultUrl;
    }

    /**
     * Returns the path of the captured PNG, or null. Without a projection the capture becomes
     * pending and the permit is requested from the host activity, if there is one.
     */
    public String doCapture(String seq, String resultUrl) {
        if (mMediaProjection == null) {
            // A call without seq or with an empty url does not overwrite an earlier pending
            // request.
            if (seq != null && resultUrl != null && !resultUrl.isEmpty()) {
                mPendSeq = seq;
                mPendResultUrl = resultUrl;
            }
            // Without a host activity no permit can be asked for, so nothing is marked pending.
            mIsCaptureJobPending = mHostActivity != null;
            if (mHostActivity != null) {
                acquireCapturePermit(mHostActivity);
            }
            return null;
        }
        mIsCaptureJobPending = false;
        Context context = mContext != null ? mContext : mHostActivity;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The reader and display are built on the first capture after a projection exists and
        // reused until closeVirtualDisplay; the reader holds at most two frames.
        if (mVirtualDisplay == null) {
            mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-capture", width, height,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mImageReader.getSurface(), null, null);
        }
        Image image = null;
        // Up to 10 tries 100 ms apart, about one second at most, while the mirror delivers its
        // first frame.
        for (int i = 0; i < 10 && image == null; i++) {
            image = mImageReader.acquireLatestImage();
            if (image == null) {
                SystemClock.sleep(100);
            }
        }
        if (image == null) {
            Log.d(TAG, "no frame captured");
            return null;
        }
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        // Rows may be wider than the screen: with width 1080, pixel stride 4 and row stride 4352,
        // rowPadding is 32 bytes, so the bitmap is 1088 pixels wide and matches the buffer layout.
        int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
        Bitmap padded = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height,
                Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        // Closing returns the frame to the reader so later acquires have a free buffer.
        image.close();
        // Crops the padding columns off again, leaving width by height.
        Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
        // Names each capture by the current millisecond, in the app's private files directory.
        File file = new File(context.getFilesDir(), "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.d(TAG, "saving the capture failed", e);
            return null;
        }
        return file.getAbsolutePath();
    }

    public void closeVirtualDisplay() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    /**
     * Leaves the virtual display and reader to closeVirtualDisplay.
     */
    public void closeDownMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        mIsPermissionApply = false;
    }
}
