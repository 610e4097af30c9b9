package databinding;

import android.view.View;

import androidx.core.widget.NestedScrollView;

/** The views of the Wi-Fi status fragment that it keeps after the layout is inflated. */
public final class WifiStatusBinding {
    public NestedScrollView root;
    public StatusHeaderBinding header;
    public View trustLayout;
    public View actionLayout;
    public View optionText;
    public View footerText;
}
