/*
 * Carries the dialer views as final fields filled by one constructor call, so each field points at
 * the same view for the binding's whole life. The five key rows, the call button with its icons,
 * and the result area with the number and status texts can be changed without looking them up
 * again.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The views of the call-check dialer that CallDialerActivity changes after inflating it. */
public final class CallDialerBinding {
    public final RelativeLayout root;
    public final RelativeLayout callButton;
    public final ImageView callIcon;
    public final ImageView searchIcon;
    public final ImageView statusIcon;
    public final LinearLayout keyRow1;
    public final LinearLayout keyRow2;
    public final LinearLayout keyRow3;
    public final LinearLayout keyRow4;
    public final LinearLayout keyRow5;
    public final RelativeLayout resultLayout;
    public final TextView numberText;
    public final TextView statusText;

    /**
     * Parameters follow the field order. Many share a type, so the compiler cannot catch two views
     * passed in each other's place.
     */
    public CallDialerBinding(RelativeLayout root, RelativeLayout callButton, ImageView callIcon,
            ImageView searchIcon, ImageView statusIcon, LinearLayout keyRow1, LinearLayout keyRow2,
            LinearLayout keyRow3, LinearLayout keyRow4, LinearLayout keyRow5,
            RelativeLayout resultLayout, TextView numberText, TextView statusText) {
        this.root = root;
        this.callButton = callButton;
        this.callIcon = callIcon;
        this.searchIcon = searchIcon;
        this.statusIcon = statusIcon;
        this.keyRow1 = keyRow1;
        this.keyRow2 = keyRow2;
        this.keyRow3 = keyRow3;
        this.keyRow4 = keyRow4;
        this.keyRow5 = keyRow5;
        this.resultLayout = resultLayout;
        this.numberText = numberText;
        this.statusText = statusText;
    }
}
