/*
 * Keeps references to views of an action bar layout that the caller has already found, each in a
 * final field set once by the constructor; it does no lookups of its own.
 */
package app.manager.holder;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ActionBarHolder {

    public final Button firstButton;

    public final Button secondButton;

    public final Button thirdButton;

    public final Button fourthButton;

    public final LinearLayout toolbar;

    public final RelativeLayout container;

    public final FrameLayout frameOne;

    public final FrameLayout frameTwo;

    public final FrameLayout frameThree;

    public final FrameLayout frameFour;

    public final LinearLayout footer;

    public final TextView titleText;

    public final TextView subtitleText;

    /**
     * rootView is accepted but not stored, so the holder gives no access to the root. The other
     * parameters go to the fields of matching name, with title and subtitle going to titleText and
     * subtitleText.
     */
    public ActionBarHolder(
        RelativeLayout rootView,
        Button firstButton,
        Button secondButton,
        Button thirdButton,
        Button fourthButton,
        LinearLayout toolbar,
        RelativeLayout container,
        FrameLayout frameOne,
        FrameLayout frameTwo,
        FrameLayout frameThree,
        FrameLayout frameFour,
        LinearLayout footer,
        TextView title,
        TextView subtitle
    ) {
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.toolbar = toolbar;
        this.container = container;
        this.frameOne = frameOne;
        this.frameTwo = frameTwo;
        this.frameThree = frameThree;
        this.frameFour = frameFour;
        this.footer = footer;
        this.titleText = title;
        this.subtitleText = subtitle;
    }
}
