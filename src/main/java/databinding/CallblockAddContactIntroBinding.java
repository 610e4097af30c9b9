/*
 * Keeps the intro screen's root, its three buttons, icon, description and title as final fields
 * set once by the constructor. The buttons are AppCompatTextViews rather than Button widgets.
 */
package databinding;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/** The views of the call-block "add contact" intro that CallblockAddContactIntroActivity changes. */
public final class CallblockAddContactIntroBinding {
    public final RelativeLayout root;
    public final AppCompatTextView nextButton;
    public final AppCompatTextView skipButton;
    public final AppCompatTextView laterButton;
    public final ImageView iconImage;
    public final TextView descriptionText;
    public final TextView titleText;

    /**
     * Arguments follow the field order. The three button views share one type, so passing them in
     * the wrong order would still compile.
     */
    public CallblockAddContactIntroBinding(RelativeLayout root, AppCompatTextView nextButton,
            AppCompatTextView skipButton, AppCompatTextView laterButton, ImageView iconImage,
            TextView descriptionText, TextView titleText) {
        this.root = root;
        this.nextButton = nextButton;
        this.skipButton = skipButton;
        this.laterButton = laterButton;
        this.iconImage = iconImage;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }
}
