package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The views of the Pay Guard demo screen that it changes after the layout is inflated. */
public final class PayGuardDemoBinding {
    public final RelativeLayout root;
    public final Button btnActivate;
    public final Button btnFreetrial;
    public final LinearLayout llOption1;
    public final RelativeLayout llOption2;
    public final LinearLayout llOption3;
    public final TextView tvTitle;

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
}
