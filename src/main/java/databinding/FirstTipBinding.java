package databinding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeaturesGuideView;

/** The views of the first-tip guide (layout first_tip), set once it is inflated. */
public final class FirstTipBinding {
    public Button button;
    public FeaturesGuideView guideView;
    public FrameLayout frameLayout;
    public TextView stepNumber;
    public TextView tipText;
}
