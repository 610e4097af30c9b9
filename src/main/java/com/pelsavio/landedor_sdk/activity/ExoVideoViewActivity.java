/*
 * Plays the video named by the "videourl" extra with ExoPlayer and, for http(s) sources, lets the
 * user save it through a WorkManager DownloadWorker job. The player is built in initializePlayer
 * and torn down in releasePlayer, at lifecycle points that depend on the API level; stopPosition
 * carries the position across each rebuild. The player's settings button becomes a download button
 * whose clicks arrive through DispatchingClickListener kind 2. A click either starts the download
 * or launches a permission request, and the result of that request comes back through
 * ExoResultListener. The same listener type also observes the job's WorkInfo, and the downloading
 * flag allows only one job at a time.
 */
package com.pelsavio.landedor_sdk.activity;

import androidx.core.content.ContextCompat;



import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.pelsavio.landedor_sdk.R;
import com.pelsavio.vpn.utils.PermissionUtils;
import com.pelsavio.landedor_sdk.util.ToastUtil;
import com.pelsavio.landedor_sdk.worker.DownloadWorker;

import java.util.HashMap;
import java.util.Map;

public class ExoVideoViewActivity extends AppCompatActivity {
    private static final String TAG = "ExoVideoViewActivity";

    /**
     * Computed once when the class loads and shared by the permission check and the permission
     * request.
     */
    private static final String[] PERMISSION_SHOWALBUMWITHPHOTO = PermissionUtils.getAlbumPermissions();

    /**
     * Content position in milliseconds. releasePlayer saves it and initializePlayer seeks to it,
     * so a rebuilt player resumes where the old one stopped; it starts at 0.
     */
    private long stopPosition = 0;
    private Uri uri;
    /**
     * Stays true from enqueue until the job reports SUCCEEDED or FAILED, so repeated clicks in the
     * meantime enqueue nothing.
     */
    private boolean downloading;
    /**
     * Set in onCreate, because the Activity Result API needs registration before the activity
     * reaches STARTED.
     */
    private ActivityResultLauncher<String[]> albumPermissionLauncher;

    StyledPlayerView videoView;

    ImageButton mBtnDownload;

    /**
     * Enqueues a one-shot DownloadWorker job for the current uri, tagged with the URI's last path
     * segment, unless a job from this screen is still running.
     */
    private void downloadImage() {
        if (downloading) {
            return;
        }
        // The job needs a network connection; its input is the URL and "type" 1.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        Data inputData = new Data.Builder()
                .putString("url", uri.toString())
                .putInt("type", 1)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadWorker.class)
                .addTag(uri.getLastPathSegment())
                .setConstraints(constraints)
                .setInputData(inputData)
                .build();
        // The observer is bound to this activity's lifecycle, so status updates stop when it is
        // destroyed, while the enqueued work itself stays with WorkManager.
        WorkManager.getInstance(this).enqueue(request);

        // Status updates reach ExoResultListener.onChanged, which forwards them to
        // onDownloadStatusChanged.
        WorkManager.getInstance(this)
                .getWorkInfoByIdLiveData(request.getId())
                .observe(this, new ExoResultListener(this));
        downloading = true;
    }

    private boolean isPrivateFile(Uri uri) {
        return uri.toString().startsWith("file://" + getExternalFilesDir(null));
    }

    /**
     * Acts only on the terminal states SUCCEEDED and FAILED; ENQUEUED, RUNNING and other states
     * are only logged and leave downloading set. A failure reuses the same save-error toast shown
     * for denied permissions.
     */
    private void onDownloadStatusChanged(WorkInfo status) {
        Log.d(TAG, "downloadVideo: " + status);

        WorkInfo.State state = status.getState();
        if (state == WorkInfo.State.SUCCEEDED) {
            ToastUtil.showTmmsStyleToast(this, R.drawable.ic_save_success,
                    getString(R.string.save_to_album),
                    Toast.LENGTH_LONG);
            downloading = false;
        } else if (state == WorkInfo.State.FAILED) {
            onAlbumDenied();
            downloading = false;
        }

    }

    /**
     * Called with the map from the multiple-permission request, so a denial and a failed download
     * end with the same error toast.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        if (PermissionUtils.verifyPermissions(result)) {
            downloadImage();
        } else {
            onAlbumDenied();
        }
    }

    /**
     * Skips the prompt when the permissions are already held. Otherwise the answer arrives later
     * through ExoResultListener.onActivityResult and handlePermissionResult.
     */
    private void onAlbumButtonClicked(@SuppressWarnings("unused") View v) {
        String[] permission = PERMISSION_SHOWALBUMWITHPHOTO;
        if (PermissionUtils.hasSelfPermissions(this, permission)) {
            downloadImage();
        } else {
            albumPermissionLauncher.launch(permission);
        }
    }

    /**
     * These static bridges let the listener classes in this package reach the private instance
     * handlers.
     */
    public static void handleAlbumButtonClick(ExoVideoViewActivity activity, View view) {
        activity.onAlbumButtonClicked(view);
    }

    public static void handleDownloadStatus(ExoVideoViewActivity activity, WorkInfo status) {
        activity.onDownloadStatusChanged(status);
    }

    public static void handlePermissionResult(ExoVideoViewActivity activity, Map<String, Boolean> result) {
        activity.onPermissionResult(result);
    }

    private void onAlbumDenied() {
        ToastUtil.showTmmsStyleToast(this, R.drawable.ic_save_failed,
                getString(R.string.save_error),
                Toast.LENGTH_LONG);
    }

    /**
     * Null before the first initialization and after every releasePlayer; initializePlayer builds
     * it lazily.
     */
    protected ExoPlayer player;

    /**
     * Returns false, leaving player null, when ExoPlayer's Util has just asked for read-storage
     * permission; onRequestPermissionsResult calls it again on grant. When a player already
     * exists, it only seeks and prepares again.
     */
    public boolean initializePlayer() {
        if (player == null) {
            getIntent();

            // This setting only affects live streams: it caps at 2% the speed-up ExoPlayer may use
            // to stay near the live edge.
            MediaItem.LiveConfiguration liveConfiguration = new MediaItem.LiveConfiguration.Builder().setMaxPlaybackSpeed(1.02f)
                    .build();

            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(uri)
                    .setLiveConfiguration(liveConfiguration)
                    .build();

            // Request read storage permission for files outside the app's own storage
            if (!isPrivateFile(uri) && Util.maybeRequestReadExternalStoragePermission(this, mediaItem)) {
                // Player stays null here, so the null check in onResume and the grant path in
                // onRequestPermissionsResult can both retry.
                return false;
            }

            player = new ExoPlayer.Builder(this)
                    .build();
            // With handleAudioFocus set, ExoPlayer requests and manages audio focus itself.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);

            player.setPlayWhenReady(true);
            videoView.setPlayer(player);
            player.setMediaItem(mediaItem);
        }
        // Runs for new and reused players alike, so the saved stopPosition is restored each time
        // the player is built.
        player.seekTo(stopPosition);
        player.prepare();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike in ImageViewerActivity, registration here comes before setContentView; both are
        // still inside onCreate, as the API requires.
        albumPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ExoResultListener(this));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                // Any failure to request the light status bar is swallowed and only changes the
                // look.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } catch (Throwable ignored) {

            }
        }
        setContentView(R.layout.activity_exo_video_view);
        videoView = (StyledPlayerView) findViewById(R.id.player_view);
        // The player's settings button is reused as the download button
        mBtnDownload = (ImageButton) videoView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_settings);

        mBtnDownload.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_download));
        mBtnDownload.setScaleType(ImageView.ScaleType.CENTER);
        // The intent must carry "videourl": Uri.parse(null) throws NullPointerException.
        uri = Uri.parse(getIntent().getStringExtra("videourl"));
        Log.d(TAG, "onCreate: " + uri);

        videoView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        videoView.requestFocus();
        videoView.setBackgroundColor(Color.parseColor("#414141"));

        videoView.setUseArtwork(true);
        videoView.setShowRewindButton(false);/*Disable FF/RW button*/
        videoView.setShowFastForwardButton(false);
        videoView.setShowPreviousButton(false);
        videoView.setShowNextButton(false);

        // The URI must have a scheme, or getScheme returns null and this line throws. The "http"
        // prefix also covers "https"; "file" and "content" URIs hide the button.
        boolean locallFile = !uri.getScheme().startsWith("http");
        if (locallFile) {
            /*Hide download button*/
            mBtnDownload.setVisibility(View.GONE);
        } else {
            // Kind 2 routes the click to handleAlbumButtonClick, and from there to
            // onAlbumButtonClicked.
            mBtnDownload.setOnClickListener(new DispatchingClickListener(this, 2));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 the activity can be visible while paused (multi-window), so there the player
        // lives from onStart to onStop; on API 23 and below it lives from onResume to onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer();
            if (videoView != null) {
                videoView.onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player == null check also catches API 24+ cases where onStart's initializePlayer
        // returned false.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
            if (videoView != null) {
                videoView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            if (videoView != null) {
                videoView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (videoView != null) {
                videoView.onPause();
            }
            releasePlayer();
        }
    }

    public void releasePlayer() {
        if (player != null) {
            // The position must be read before release. Clamping to 0 keeps seekTo from getting a
            // negative value.
            stopPosition = player.getContentPosition();
            stopPosition = Math.max(0, stopPosition);
            player.release();
            player = null;
            // Detaches the view so it no longer refers to the released player.
            videoView.setPlayer(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is retried or
        // reported. Only the first grant is checked, which matches the single permission requested
        // through Util.
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            ToastUtil.showToast(this, getString(R.string.permission_storage_denied), ToastUtil.ContentType.ERROR);
        }
    }

    /**
     * Every playback error is shown as "Play failed" with code 0; the exception itself goes only
     * to the log. The private constructor still allows creation from the enclosing activity.
     */
    public static class PlayerErrorMessageProvider implements ErrorMessageProvider<PlaybackException> {
        private PlayerErrorMessageProvider() {}

        @Override
        public Pair<Integer, String> getErrorMessage(PlaybackException e) {
            String errorString = "Play failed";
            Log.i(TAG, "getErrorMessage: " + e);
            return Pair.create(0, errorString);
        }
    }

}
