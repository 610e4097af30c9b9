package com.pelsavio.tmmssuite.consumer.main.ui;

import android.widget.ImageView;
import android.widget.TextView;

// Cached view references to avoid repeated tree lookups
public final class AccountViewHolder {
    /**
     * Filled once per inflated row and reused through the view's tag.
     */
    public ImageView iconView;
    public TextView emailView;
    public TextView nameView;
}
