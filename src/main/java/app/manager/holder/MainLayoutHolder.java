/*
 * Holds the views of a main screen layout in one of two forms, one constructor each. Fields use
 * common supertypes so the same slot can hold different widgets, and a reader must know which
 * constructor ran before casting a field. Both constructors set all 22 final fields.
 */
package app.manager.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public final class MainLayoutHolder {

    public final Button primaryButton;

    public final Button secondaryButton;

    /**
     * A ScrollView from the first constructor, a CheckBox from the second.
     */
    public final View listView;

    /**
     * An AppCompatTextView from the first constructor, a CheckBox from the second.
     */
    public final TextView titleText;

    public final TextView subtitleText;

    public final View iconOne;

    public final View iconTwo;

    public final View iconThree;

    /**
     * A RelativeLayout or a FrameLayout, depending on the constructor used.
     */
    public final ViewGroup contentContainer;

    /**
     * A TextView from the first constructor, a LinearLayout from the second; headerView follows
     * the same pattern.
     */
    public final View footerView;

    public final View headerView;

    public final RelativeLayout rowOne;

    public final RelativeLayout rowTwo;

    public final RelativeLayout rowThree;

    public final TextView label;

    /**
     * A TextView from the first constructor, a ProgressBar from the second.
     */
    public final View detailText;

    public final View divider;

    public final TextView valueOne;

    public final TextView valueTwo;

    public final TextView valueThree;

    public final TextView valueFour;

    public final TextView valueFive;

    /**
     * The scrollView parameter is stored as listView; every other parameter goes to the field of
     * the same name.
     */
    public MainLayoutHolder(
        ScrollView scrollView,
        Button primaryButton,
        AppCompatTextView titleText,
        AppCompatTextView subtitleText,
        Button secondaryButton,
        ImageView iconOne,
        ImageView iconTwo,
        ImageView iconThree,
        RelativeLayout rowOne,
        RelativeLayout rowTwo,
        RelativeLayout rowThree,
        RelativeLayout contentContainer,
        TextView label,
        TextView valueOne,
        TextView valueTwo,
        TextView valueThree,
        TextView valueFour,
        TextView valueFive,
        TextView footerView,
        TextView headerView,
        TextView detailText,
        TextView divider
    ) {
        this.listView = scrollView;
        this.primaryButton = primaryButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.secondaryButton = secondaryButton;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.contentContainer = contentContainer;
        this.label = label;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.valueFive = valueFive;
        this.footerView = footerView;
        this.headerView = headerView;
        this.detailText = detailText;
        this.divider = divider;
    }

    /**
     * rootView is not stored; the CheckBox parameters listView, titleText and subtitleText, the
     * FrameLayout icons and the ProgressBar detailText fill slots that the first constructor fills
     * with other widget types.
     */
    public MainLayoutHolder(
        RelativeLayout rootView,
        Button primaryButton,
        Button secondaryButton,
        CheckBox listView,
        CheckBox titleText,
        CheckBox subtitleText,
        FrameLayout iconOne,
        FrameLayout iconTwo,
        FrameLayout iconThree,
        FrameLayout contentContainer,
        LinearLayout footerView,
        LinearLayout headerView,
        RelativeLayout rowOne,
        RelativeLayout rowTwo,
        TextView label,
        ProgressBar detailText,
        RelativeLayout rowThree,
        View divider,
        TextView valueOne,
        TextView valueTwo,
        TextView valueThree,
        TextView valueFour,
        TextView valueFive
    ) {
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.listView = listView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.contentContainer = contentContainer;
        this.footerView = footerView;
        this.headerView = headerView;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.label = label;
        this.detailText = detailText;
        this.rowThree = rowThree;
        this.divider = divider;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.valueFive = valueFive;
    }
}
