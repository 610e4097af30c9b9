/*
 * Holds the features guide views as plain public fields with no constructor logic, so every field
 * is null until the inflating code assigns it, and readers must run after that step.
 */
package viewbinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeaturesGuideIndicator;

/** The views of the features guide (layout features_guide_view), set once the layout is inflated. */
public final class FeaturesGuideViewBinding {
    public Space bottomSpace;
    public TextView linkText;
    public TextView actionButton;
    public ImageView closeButton;
    public FeaturesGuideIndicator indicator;
    public RelativeLayout loginLayout;
    public RecyclerView recyclerView;
    public TextView signInText;
    public LinearLayout footerLayout;
}
