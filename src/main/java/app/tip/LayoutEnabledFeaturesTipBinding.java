/*
 * Holds the six views of the enabled-features tip as public final fields, already looked up by the
 * caller. The constructor only stores them, so a caller reads each view straight off the binding.
 */
package app.tip;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.MaxHeightScrollView;
import com.pelsavio.tmmssuite.consumer.parentalControls.BackgroundTransparencyView;

/** The views of the enabled-features tip (layout layout_enabled_features_tip). */
public final class LayoutEnabledFeaturesTipBinding {
    public final RelativeLayout root;
    public final BackgroundTransparencyView customView;
    public final Button okButton;
    public final LinearLayout tipPanel;
    public final LinearLayout featuresContainer;
    public final MaxHeightScrollView scrollViewContainer;

    /**
     * Takes the views in field order and checks none for null, so each field holds exactly what
     * was passed, null included.
     */
    public LayoutEnabledFeaturesTipBinding(RelativeLayout root, BackgroundTransparencyView customView, Button okButton,
            LinearLayout tipPanel, LinearLayout featuresContainer, MaxHeightScrollView scrollViewContainer) {
        this.root = root;
        this.customView = customView;
        this.okButton = okButton;
        this.tipPanel = tipPanel;
        this.featuresContainer = featuresContainer;
        this.scrollViewContainer = scrollViewContainer;
    }
}
