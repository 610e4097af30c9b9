/*
 * RecyclerView holder whose check box, icon, name and root fields start null. The constructor only
 * hands the view to the superclass, so whoever creates the holder must assign them.
 */
package app.evrivo.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ApprovedItemHolder extends RecyclerView.ViewHolder {
    public CheckBox checkBox;
    public ImageView icon;
    public TextView name;
    public RelativeLayout root;

    public ApprovedItemHolder(View view) {
        super(view);
    }
}
