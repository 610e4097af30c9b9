/*
 * Binds activity_video_view, whose root is a RelativeLayout, to its loading progress bar and to a
 * video view whose class is nested in VideoViewActivity. bind checks the two children in that
 * order and throws NullPointerException naming the first one missing. inflate builds the layout,
 * adds it to a parent if asked, and passes it to bind.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pelsavio.landedor_sdk.AppResources;
import com.pelsavio.landedor_sdk.activity.VideoViewActivity;

public final class ActivityVideoViewBinding implements ViewBinding {
    @NonNull
    public final ProgressBar videoLoadingHint;
    /**
     * The layout must declare this id with the nested TrendVideoView class, or the cast in bind
     * throws ClassCastException.
     */
    @NonNull
    public final VideoViewActivity.TrendVideoView videoView;
    @NonNull
    private final RelativeLayout rootView;

    private ActivityVideoViewBinding(@NonNull RelativeLayout rootView,
                                     @NonNull ProgressBar videoLoadingHint,
                                     @NonNull VideoViewActivity.TrendVideoView videoView) {
        this.rootView = rootView;
        this.videoLoadingHint = videoLoadingHint;
        this.videoView = videoView;
    }

    @NonNull
    public static ActivityVideoViewBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The progress bar is looked up first, so when both views are absent the message names
            // video_loading_hint.
            id = AppResources.id.video_loading_hint;
            ProgressBar videoLoadingHint = (ProgressBar) ViewFinder.findChildViewById(id, rootView);
            if (videoLoadingHint == null) {
                break missingId;
            }

            id = AppResources.id.videoView;
            VideoViewActivity.TrendVideoView videoView =
                    (VideoViewActivity.TrendVideoView) ViewFinder.findChildViewById(id, rootView);
            if (videoView == null) {
                break missingId;
            }

            return new ActivityVideoViewBinding((RelativeLayout) rootView, videoLoadingHint,
                    videoView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityVideoViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVideoViewBinding inflate(@NonNull LayoutInflater inflater,
                                                   ViewGroup parent, boolean attachToParent) {
        // Created without attaching so parent layout params apply; attachToParent true with a null
        // parent throws NullPointerException at addView.
        View view = inflater.inflate(AppResources.layout.activity_video_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
