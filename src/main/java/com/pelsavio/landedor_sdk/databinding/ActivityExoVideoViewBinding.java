/*
 * Binds the activity_exo_video_view layout, whose root must be a RelativeLayout, to a binding that
 * holds its player view and loading progress bar. inflate creates the views and hands them to
 * bind. bind checks both children in order and throws NullPointerException naming the first one
 * missing.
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

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.pelsavio.landedor_sdk.AppResources;

public final class ActivityExoVideoViewBinding implements ViewBinding {
    @NonNull
    public final StyledPlayerView playerView;
    @NonNull
    public final ProgressBar videoLoadingHint;
    @NonNull
    private final RelativeLayout rootView;

    private ActivityExoVideoViewBinding(@NonNull RelativeLayout rootView,
                                        @NonNull StyledPlayerView playerView, @NonNull ProgressBar videoLoadingHint) {
        this.rootView = rootView;
        this.playerView = playerView;
        this.videoLoadingHint = videoLoadingHint;
    }

    @NonNull
    public static ActivityExoVideoViewBinding bind(@NonNull View rootView) {
        int id;
        // Each break jumps to the throw while id still holds the failed lookup; if player_view is
        // absent, video_loading_hint is never looked up.
        missingId:
        {
            id = AppResources.id.player_view;
            // StyledPlayerView is ExoPlayer's UI view; if the layout uses another class for this
            // id, the cast throws ClassCastException.
            StyledPlayerView playerView = (StyledPlayerView) ViewFinder.findChildViewById(id, rootView);
            if (playerView == null) {
                break missingId;
            }

            id = AppResources.id.video_loading_hint;
            ProgressBar videoLoadingHint = (ProgressBar) ViewFinder.findChildViewById(id, rootView);
            if (videoLoadingHint == null) {
                break missingId;
            }

            return new ActivityExoVideoViewBinding((RelativeLayout) rootView, playerView,
                    videoLoadingHint);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityExoVideoViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityExoVideoViewBinding inflate(@NonNull LayoutInflater inflater,
                                                      ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the parent's layout params apply; attachToParent true with
        // a null parent throws NullPointerException at addView.
        View view = inflater.inflate(AppResources.layout.activity_exo_video_view, parent, false);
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
