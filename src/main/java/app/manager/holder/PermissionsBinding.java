package app.manager.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of one of the permission screens, set once its layout is inflated: the fraud-buster
 * demo (buttons, icon, the three state layouts, title and message), the combined permissions
 * screen (action button, list, animation and the views around them) or the fraud-buster alert
 * (icon, list and texts). Each screen fills and reads only its own fields. processName is the
 * process a crash report belongs to.
 */
public final class PermissionsBinding {

    // fraud-buster demo
    public Button primaryButton;
    public Button secondaryButton;
    public View icon;
    public View firstLayout;
    public View secondLayout;
    public View thirdLayout;
    public TextView title;
    public TextView message;

    // combined permissions screen
    public Button actionButton;
    public View headerText;
    public View circlePermission;
    public RecyclerView recyclerView;
    public View container;
    public View animationView;
    public View animationText;
    public View backgroundView;

    // fraud-buster alert
    public ImageView imageView;
    public LinearLayout linearLayout;
    public RecyclerView messageList;
    public TextView tvMark;
    public TextView textView;
    public AppCompatTextView appCompatTextView;
    public TextView tvBlock;
    public AppCompatTextView tvDismiss;

    // crash report
    public Object processName;
}
