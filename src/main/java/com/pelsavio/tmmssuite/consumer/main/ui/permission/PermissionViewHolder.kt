/*
 * Keeps a row's icon, title and summary views so they are looked up once; each stays null until it
 * is set.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.permission

import android.widget.ImageView
import android.widget.TextView

/** The views of one permission row. */
class PermissionViewHolder {
    @JvmField var imageView: ImageView? = null
    @JvmField var titleView: TextView? = null
    @JvmField var summaryView: TextView? = null
}
