/*
 * Plays the video named by the "videourl" extra with the platform VideoView and a MediaController.
 * A background thread grabs a preview frame and, on API 28 and up, the video's dimensions, which
 * feed TrendVideoView's aspect-ratio measuring. It then posts to the UI thread to show the frame
 * as a background and start playback. An info listener, added once the player is prepared, toggles
 * the spinner and the background at rendering start and during buffering. The position is saved in
 * onPause and restored in onResume.
 */
package com.pelsavio.landedor_sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.pelsavio.landedor_sdk.R;

import java.io.IOException;
import java.util.HashMap;

public class VideoViewActivity extends Activity {
    private static final String TAG = "VideoViewActivity";
    private TrendVideoView videoView;
    private int stopPosition = 0;
    private ProgressBar progressBar;

    /**
     * Used for "file:" URLs. Returns null when the retriever throws IllegalArgumentException; the
     * finally block releases the retriever on every path.
     */
    private static Bitmap getVideoBitmap(TrendVideoView videoView, String videoSrc) throws IOException {
        MediaMetadataRetriever media = new MediaMetadataRetriever();

        Bitmap bitmap = null;
        try {
            media.setDataSource(videoSrc);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int videoHeight = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int videoWidth = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoView.setVideoSize(videoWidth, videoHeight);
                // Takes the sync frame nearest to time 0 as the preview.
                bitmap = media.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } else {
                bitmap = media.getFrameAtTime();
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getVideoBitmap get exception: " + e.toString());
            e.printStackTrace();
            return bitmap;
        } finally {
            media.release();
        }

        return bitmap;
    }

    /**
     * Used for non-"file:" URLs, opened with an empty header map. On API 28+ it asks for a
     * scaled-down frame at time -1, and a negative time lets the retriever return any frame it
     * considers representative.
     */
    public static Bitmap getNetVideoBitmap(TrendVideoView videoView, String videoSrc) throws IOException {
        MediaMetadataRetriever media = new MediaMetadataRetriever();

        Bitmap thumb = null;
        try {
            media.setDataSource(videoSrc, new HashMap());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int videoHeight = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int videoWidth = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoView.setVideoSize(videoWidth, videoHeight);
                thumb = media.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, videoHeight / 2, videoWidth / 2);
            } else {
                thumb = media.getFrameAtTime();
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getNetVideoBitmap get exception: " + e.toString());
            e.printStackTrace();
            // Returning from the catch still runs the finally block, so the retriever is released.
            return thumb;
        } finally {
            media.release();
        }
        return thumb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        // The extra is required: a null url makes the startsWith call in the worker thread throw.
        final String videourl = getIntent().getStringExtra("videourl");

        videoView = (TrendVideoView) findViewById(R.id.videoView);
        progressBar = (ProgressBar) findViewById(R.id.video_loading_hint);
        progressBar.setVisibility(View.VISIBLE);
        videoView.setBackgroundColor(Color.parseColor("#414141"));

        // Frame extraction runs off the main thread because opening a network source can block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets the posted runnable read a result that a captured local
                // could not be reassigned to hold.
                final Bitmap[] bitmap = new Bitmap[1];

                try {
                    if (videourl.startsWith("file:")) {
                        bitmap[0] = getVideoBitmap(videoView, videourl);
                    } else {
                        bitmap[0] = getNetVideoBitmap(videoView, videourl);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "get video bitmap exception: " + e.toString());
                    e.printStackTrace();
                }

                // All view and playback calls happen on the UI thread. Playback starts even when
                // no frame was found.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap[0] != null) {
                            videoView.setBackground(new BitmapDrawable(getResources(), bitmap[0]));
                        }

                        MediaController mediaController = new MediaController(VideoViewActivity.this);
                        videoView.setMediaController(mediaController);
                        Uri videoUri = Uri.parse(videourl);

                        videoView.setVideoURI(videoUri);
                        videoView.requestFocus();
                        videoView.start();
                    }
                });
            }
        }).start();


        // The runnable above is posted while the UI thread is still inside onCreate, so it runs
        // after this line and the listener is in place before setVideoURI.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Rendering start and buffering end hide the spinner and clear the
                        // placeholder. Buffering start shows the spinner over a translucent grey
                        // overlay.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                           progressBar.setVisibility(View.INVISIBLE);
                           videoView.setBackgroundColor(Color.TRANSPARENT);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            progressBar.setVisibility(View.VISIBLE);
                            videoView.setBackgroundColor(Color.parseColor("#E6616161"));
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            progressBar.setVisibility(View.INVISIBLE);
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // Returning true marks every info event as handled.
                        return true;
                    }
                });
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved in milliseconds so onResume can seek back to the same spot.
        stopPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings back the spinner and the placeholder; the rendering-start info event clears them
        // again.
        progressBar.setVisibility(View.VISIBLE);
        videoView.setBackgroundColor(Color.parseColor("#414141"));
        videoView.seekTo(stopPosition);
        videoView.start();
    }

    /**
     * A VideoView whose measured size keeps the aspect ratio of the dimensions given to
     * setVideoSize.
     */
    public static class TrendVideoView extends VideoView {
        private int mVideoWidth;
        private int mVideoHeight;

        public TrendVideoView(Context context) {
            super(context);
        }

        public TrendVideoView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TrendVideoView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Only stores the values and requests no layout, so they take effect at the next measure
         * pass.
         */
        public void setVideoSize(int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getDefaultSize returns the spec size under AT_MOST or EXACTLY, and the stored video
            // size under UNSPECIFIED.
            int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
            int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
            // A zero dimension, which is what remains when setVideoSize was never called (as on
            // the pre-API-28 path), keeps the default size.
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                // Shrinks whichever side is too large. Video 1920x1080 in 1080x1920: 1920*1920 >
                // 1080*1080, so height = 1080*1080/1920 = 607 (integer division).
                if (mVideoWidth * height > width * mVideoHeight) {
                    height = width * mVideoHeight / mVideoWidth;
                } else if (mVideoWidth * height < width * mVideoHeight) {
                    width = height * mVideoWidth / mVideoHeight;
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
