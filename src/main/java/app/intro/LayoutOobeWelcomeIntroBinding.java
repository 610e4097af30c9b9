package app.intro;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

/** The views of the welcome introduction (layout layout_oobe_welcome_intro), set once it is inflated. */
public final class LayoutOobeWelcomeIntroBinding {
    public Button getStarted;
    public View contentBg;
    public RecyclerView details;
}
