/*
 * Holds the view references of two screens. The first constructor fills the seven final fields and
 * leaves the View fields null. The second fills root and the six View fields and sets the other
 * final fields to null, so callers must read only the fields their constructor set.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of the Pay Guard demo screen that it changes after the layout is inflated. The
 * notification center binds its own screen through this class too, with the second constructor.
 */
public final class PayGuardDemoBinding {
    public final RelativeLayout root;
    public final Button btnActivate;
    public final Button btnFreetrial;
    public final LinearLayout llOption1;
    public final RelativeLayout llOption2;
    public final LinearLayout llOption3;
    public final TextView tvTitle;
    /**
     * These are not final, so after the first constructor they stay null unless a caller assigns
     * them.
     */
    public View cancelButton;
    public View fraudTabs;
    public View fraudViewPager;
    public View mainLayout;
    public View rightDeleteText;
    public View subTitle;

    public PayGuardDemoBinding(RelativeLayout root, Button btnActivate, Button btnFreetrial, LinearLayout llOption1,
            RelativeLayout llOption2, LinearLayout llOption3, TextView tvTitle) {
        this.root = root;
        this.btnActivate = btnActivate;
        this.btnFreetrial = btnFreetrial;
        this.llOption1 = llOption1;
        this.llOption2 = llOption2;
        this.llOption3 = llOption3;
        this.tvTitle = tvTitle;
    }

    /**
     * mainLayout and rightDeleteText arrive typed as RelativeLayout and TextView but are stored as
     * plain View, so readers must cast them back.
     */
    public PayGuardDemoBinding(RelativeLayout root, View cancelButton, View fraudTabs, View fraudViewPager,
            RelativeLayout mainLayout, TextView rightDeleteText, View subTitle) {
        this.root = root;
        // Final fields must be assigned in every constructor, so the ones this screen lacks are
        // set to null explicitly.
        this.btnActivate = null;
        this.btnFreetrial = null;
        this.llOption1 = null;
        this.llOption2 = null;
        this.llOption3 = null;
        this.tvTitle = null;
        this.cancelButton = cancelButton;
        this.fraudTabs = fraudTabs;
        this.fraudViewPager = fraudViewPager;
        this.mainLayout = mainLayout;
        this.rightDeleteText = rightDeleteText;
        this.subTitle = subTitle;
    }
}
