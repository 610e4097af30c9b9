package com.pelsavio.landedor_sdk.activity;

import A1.a_2;

import D0.m_2;

import L0.h_2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.b_2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.work.A_2;
import androidx.work.B_2;
import androidx.work.C_2;
import androidx.work.d_2;
import androidx.work.s_2;

import com.pelsavio.landedor_sdk.R;
import com.pelsavio.landedor_sdk.databinding.ActivityImageViewerBinding;
import com.pelsavio.vpn.utils.PermissionUtils;
import com.pelsavio.landedor_sdk.util.ToastUtil;
import com.pelsavio.landedor_sdk.worker.DownloadWorker;

import java.util.HashMap;
import java.util.Map;

import s1.l_2;

/**
 * Full-screen Glide image viewer for the "uri" extra. Remote images, whose scheme starts with
 * "http", can be saved through DownloadWorker with "type" 0.
 */
public class ImageViewerActivity extends AppCompatActivity {
    private static final String TAG = "ImageViewerActivity";

    private static final String[] PERMISSION_SHOWALBUMWITHPHOTO = PermissionUtils.getAlbumPermissions();

    private Uri uri;
    private ActivityImageViewerBinding binding;
    private boolean downloading;
    private b_2 albumPermissionLauncher;

    /**
     * The url must carry a scheme, because onCreate reads uri.getScheme() without a null check.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("uri", url);
        context.startActivity(intent);
    }

    /**
     * Same queueing as the video screen except "type" 0. Ignored while an earlier job is still
     * pending.
     */
    private void downloadImage() {
        if (downloading) {
            return;
        }
        androidx.work.f inputData = new androidx.work.f();
        d_2 constraints = new d_2(0);
        constraints.a = 1;
        constraints.f_2 = -1L;
        constraints.g = -1L;
        constraints.h = new androidx.work.f();
        constraints.b = false;
        constraints.c = false;
        constraints.a = 2;
        constraints.d = false;
        constraints.e = false;
        if (Build.VERSION.SDK_INT >= 24) {
            constraints.h = inputData;
            constraints.f_2 = -1L;
            constraints.g = -1L;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("url", uri.toString());
        data.put("type", 0);

        androidx.work.j_2 inputData1 = new androidx.work.j_2(data);
        androidx.work.j_2.b(inputData1);
        B_2 builder = new s_2(DownloadWorker.class).c(uri.getLastPathSegment());
        ((h_2) builder.b).j = constraints;
        ((h_2) builder.b).e = inputData1;
        C_2 request = builder.d();
        m_2.w(this).e(request);

        m_2.w(this)
                .x(request.a)
                .e(this, new ImageResultListener(this));
        downloading = true;
    }

    /**
     * States 3 and 4 end a download and clear downloading. Any other state is only logged.
     */
    private void onDownloadStatusChanged(A_2 status) {
        Log.d(TAG, "downloadImage: " + status);

        int state = status.b;
        if (state == 3) {
            ToastUtil.showTmmsStyleToast(this,
                    R.drawable.ic_save_success, getString(R.string.save_to_album),
                    Toast.LENGTH_LONG
            );
            downloading = false;
        } else if (state == 4) {
            onAlbumDenied();
            downloading = false;
        }
    }

    /**
     * The download starts only if every requested album permission was granted.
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
     * Downloads directly when the permissions are held, otherwise requests them first.
     */
    private void onDownloadClicked(@SuppressWarnings("unused") View v) {
        String[] permission = PERMISSION_SHOWALBUMWITHPHOTO;
        if (PermissionUtils.hasSelfPermissions(this, permission)) {
            downloadImage();
        } else {
            albumPermissionLauncher.a(permission);
        }
    }

    public static void handleDownloadStatus(ImageViewerActivity activity, A_2 status) {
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

        // Registered in onCreate because registration must happen before the activity is started.
        albumPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ImageResultListener(this));
        binding = ActivityImageViewerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Glide gets the raw string param, while download and scheme checks use the parsed uri.
        String param = getIntent().getStringExtra("uri");
        uri = Uri.parse(param);
        Log.d(TAG, "onCreate: " + param);

        com.bumptech.glide.m_2 requestManager = com.bumptech.glide.b_2.a(this).e.c(this);
        Context context = requestManager.b;
        com.bumptech.glide.b_2 glide = requestManager.a;
        a_2 requestOptions = new com.bumptech.glide.k_2(glide, requestManager, Drawable.class, context)
                .C(param)
                .d(l1.k_2.b);

        ((com.bumptech.glide.k_2) requestOptions.k(l_2.b, new s1.s_2(), true)).A(binding.fullSizePicView);

        binding.fullSizePicView.setOnClickListener(new ImageClickListener(this, 0));

        // Only "http"/"https" schemes show the download button; file and content URIs hide it.
        boolean locallFile = !uri.getScheme().startsWith("http");
        if (locallFile) {
            /*Hide download button*/
            binding.btnDownload.setVisibility(View.GONE);
        } else {
            binding.btnDownload.setVisibility(View.VISIBLE);
        }
        // Set in both branches; a GONE button receives no clicks.
        binding.btnDownload.setOnClickListener(new ImageClickListener(this, 1));
    }
}
