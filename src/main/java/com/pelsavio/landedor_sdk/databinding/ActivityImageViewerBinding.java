/*
 * Binds activity_image_viewer, whose root is a FrameLayout, to typed fields for its download
 * button and full-size image view. bind looks up both by id, download button first, and throws
 * NullPointerException with the resource name of the first one absent. inflate creates the layout,
 * adds it to a parent if asked, then calls bind.
 */
package com.pelsavio.landedor_sdk.databinding;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pelsavio.landedor_sdk.AppResources;

public final class ActivityImageViewerBinding implements ViewBinding {
    @NonNull
    public final ImageButton btnDownload;
    @NonNull
    public final ImageView fullSizePicView;
    @NonNull
    private final FrameLayout rootView;

    /**
     * Private: instances exist only after both lookups in bind have found their views.
     */
    private ActivityImageViewerBinding(@NonNull FrameLayout rootView,
                                       @NonNull ImageButton btnDownload, @NonNull ImageView fullSizePicView) {
        this.rootView = rootView;
        this.btnDownload = btnDownload;
        this.fullSizePicView = fullSizePicView;
    }

    @NonNull
    public static ActivityImageViewerBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = AppResources.id.btn_download;
            ImageButton btnDownload = (ImageButton) ViewFinder.findChildViewById(id, rootView);
            if (btnDownload == null) {
                break missingId;
            }

            id = AppResources.id.full_size_pic_view;
            ImageView fullSizePicView = (ImageView) ViewFinder.findChildViewById(id, rootView);
            if (fullSizePicView == null) {
                break missingId;
            }

            // Casting the root to FrameLayout throws ClassCastException if bind is given a view of
            // another type.
            return new ActivityImageViewerBinding((FrameLayout) rootView, btnDownload,
                    fullSizePicView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityImageViewerBinding inflate(@NonNull LayoutInflater inflater,
                                                     ViewGroup parent, boolean attachToParent) {
        // Inflated against the parent without attaching, so its layout params apply, then added by
        // hand only when attachToParent is true, which needs a non-null parent.
        View view = inflater.inflate(AppResources.layout.activity_image_viewer, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
