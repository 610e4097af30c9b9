/*
 * Shows the full-size image named by the "uri" extra with Glide and, for http(s) images, offers a
 * download button that saves the image through a DownloadWorker job with type 0. The image view
 * and the download button get ImageClickListener instances of kinds 0 and 1. handleCloseClick and
 * handleDownloadClick are static entry points into the private close and download handlers. The
 * download flow matches the video viewer's: permission check or request, result through
 * ImageResultListener, then a WorkInfo observed until it succeeds or fails, with downloading
 * blocking duplicate jobs.
 */
package com.pelsavio.landedor_sdk.activity;




import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;

import com.pelsavio.landedor_sdk.R;
import com.pelsavio.landedor_sdk.databinding.ActivityImageViewerBinding;
import com.pelsavio.vpn.utils.PermissionUtils;
import com.pelsavio.landedor_sdk.util.ToastUtil;
import com.pelsavio.landedor_sdk.worker.DownloadWorker;

import java.util.HashMap;
import java.util.Map;


public class ImageViewerActivity extends AppCompatActivity {
    private static final String TAG = "ImageViewerActivity";

    private static final String[] PERMISSION_SHOWALBUMWITHPHOTO = PermissionUtils.getAlbumPermissions();

    private Uri uri;
    private ActivityImageViewerBinding binding;
    private boolean downloading;
    private ActivityResultLauncher<String[]> albumPermissionLauncher;

    /**
     * Passes the url in the "uri" extra read by onCreate. No FLAG_ACTIVITY_NEW_TASK is added, so
     * the context passed in is expected to be an Activity.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("uri", url);
        context.startActivity(intent);
    }

    /**
     * Starts at most one download at a time; the job is tagged with the URI's last path segment.
     */
    private void downloadImage() {
        if (downloading) {
            return;
        }
        // The job needs a network connection; its input is the URL and "type" 0.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        Data inputData = new Data.Builder()
                .putString("url", uri.toString())
                .putInt("type", 0)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadWorker.class)
                .addTag(uri.getLastPathSegment())
                .setConstraints(constraints)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(this).enqueue(request);

        // The observer is tied to this activity's lifecycle, so updates stop once it is destroyed.
        WorkManager.getInstance(this)
                .getWorkInfoByIdLiveData(request.getId())
                .observe(this, new ImageResultListener(this));
        downloading = true;
    }

    /**
     * Only the terminal states clear downloading; other states are only logged.
     */
    private void onDownloadStatusChanged(WorkInfo status) {
        Log.d(TAG, "downloadImage: " + status);

        WorkInfo.State state = status.getState();
        if (state == WorkInfo.State.SUCCEEDED) {
            ToastUtil.showTmmsStyleToast(this,
                    R.drawable.ic_save_success, getString(R.string.save_to_album),
                    Toast.LENGTH_LONG
            );
            downloading = false;
        } else if (state == WorkInfo.State.FAILED) {
            onAlbumDenied();
            downloading = false;
        }
    }

    /**
     * A denial shows the same save-error toast as a failed download.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        if (PermissionUtils.verifyPermissions(result)) {
            downloadImage();
        } else {
            onAlbumDenied();
        }
    }

    private void onAlbumDenied() {
        ToastUtil.showTmmsStyleToast(this,
                R.drawable.ic_save_failed, getString(R.string.save_error),
                Toast.LENGTH_LONG
        );
    }

    private void onCloseClicked(@SuppressWarnings("unused") View v) {
        finish();
    }

    /**
     * Downloads at once when the album permissions are held; otherwise the launcher's answer comes
     * back through ImageResultListener to onPermissionResult.
     */
    private void onDownloadClicked(@SuppressWarnings("unused") View v) {
        String[] permission = PERMISSION_SHOWALBUMWITHPHOTO;
        if (PermissionUtils.hasSelfPermissions(this, permission)) {
            downloadImage();
        } else {
            albumPermissionLauncher.launch(permission);
        }
    }

    /**
     * These static bridges give the listener classes in this package access to the private
     * handlers.
     */
    public static void handleDownloadStatus(ImageViewerActivity activity, WorkInfo status) {
        activity.onDownloadStatusChanged(status);
    }

    public static void handlePermissionResult(ImageViewerActivity activity, Map<String, Boolean> result) {
        activity.onPermissionResult(result);
    }

    public static void handleDownloadClick(ImageViewerActivity activity, View view) {
        activity.onDownloadClicked(view);
    }

    public static void handleCloseClick(ImageViewerActivity activity, View view) {
        activity.onCloseClicked(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } catch (Throwable ignored) {

            }
        }

        // Registered during onCreate, before the activity is started, as the Activity Result API
        // requires.
        albumPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ImageResultListener(this));
        binding = ActivityImageViewerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The extra is required: a null param makes Uri.parse throw.
        String param = getIntent().getStringExtra("uri");
        uri = Uri.parse(param);
        Log.d(TAG, "onCreate: " + param);

        // Glide gets the original string rather than the parsed Uri; fitCenter scales the image to
        // fit while keeping its aspect ratio.
        Glide.with(this).load(param).fitCenter().into(binding.fullSizePicView);

        binding.fullSizePicView.setOnClickListener(new ImageClickListener(this, 0));

        // A URI without a scheme makes getScheme return null and this line throw; "https" also
        // passes the "http" prefix test.
        boolean locallFile = !uri.getScheme().startsWith("http");
        if (locallFile) {
            /*Hide download button*/
            binding.btnDownload.setVisibility(View.GONE);
        } else {
            binding.btnDownload.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the button is GONE, and a GONE view receives no
        // clicks.
        binding.btnDownload.setOnClickListener(new ImageClickListener(this, 1));
    }
}
