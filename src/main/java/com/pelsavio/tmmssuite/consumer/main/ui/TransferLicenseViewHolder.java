/*
 * Holds the title and icon views for one device row in a license-transfer list and makes the whole
 * row clickable. Clicks go through a debounced ClickAction that gets this holder and 0. deviceInfo
 * is left for the binding code to set.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.guide.listener.DebouncedClickListener;

import com.pelsavio.tmmssuite.service.TransferableDeviceInfo;

public final class TransferLicenseViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final ImageView iconView;

    public final TransferLicense license;

    public TransferableDeviceInfo deviceInfo;

    /**
     * The constant 0 can be returned by an adapter's getItemViewType to pick this holder.
     */
    public static final int viewType = 0;

    public TransferLicenseViewHolder(final TransferLicense license, View view) {
        super(view);
        this.license = license;
        titleView = view.findViewById(R.id.title);
        iconView = view.findViewById(R.id.icon);

        // The click listener is set once, in the constructor, on the root view. A rebound holder
        // therefore keeps the same listener, and the listener reads the holder's current fields.
        view.setOnClickListener(
                new DebouncedClickListener(
                        new ClickAction(this,0))
        );
    }
}
