/*
 * Holds the views of the contact-support screen under a root LinearLayout. Each view is a non-null
 * final field set once by the constructor, and getRoot returns the root for the Activity to
 * display. The rows are LinearLayouts, and the links and descriptions are TextViews.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for activity_contact_support: the LandeDor, chat, help, LINE and Messenger rows of
 * the contact-support screen. ContactSupportActivity looks the views up and hands them in.
 */
public final class ActivityContactSupportBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView landeDorLink;
    @NonNull
    public final TextView landeDorDesc;
    @NonNull
    public final LinearLayout landeDorLayout;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView chatLink;
    @NonNull
    public final LinearLayout chatLayout;
    @NonNull
    public final TextView helpLink;
    @NonNull
    public final TextView lineDesc;
    @NonNull
    public final LinearLayout messengerLayout;
    @NonNull
    public final TextView lineLink;
    @NonNull
    public final TextView messengerDesc;
    @NonNull
    public final LinearLayout lineLayout;

    /**
     * Arguments are taken by position, and their order does not group by channel: lineDesc comes
     * before messengerLayout, then lineLink, messengerDesc and lineLayout. A swapped pair of views
     * of the same type would still compile and bind the wrong row.
     */
    public ActivityContactSupportBinding(@NonNull LinearLayout rootView, @NonNull TextView landeDorLink,
            @NonNull TextView landeDorDesc, @NonNull LinearLayout landeDorLayout, @NonNull TextView titleView,
            @NonNull TextView chatLink, @NonNull LinearLayout chatLayout, @NonNull TextView helpLink,
            @NonNull TextView lineDesc, @NonNull LinearLayout messengerLayout, @NonNull TextView lineLink,
            @NonNull TextView messengerDesc, @NonNull LinearLayout lineLayout) {
        this.rootView = rootView;
        this.landeDorLink = landeDorLink;
        this.landeDorDesc = landeDorDesc;
        this.landeDorLayout = landeDorLayout;
        this.titleView = titleView;
        this.chatLink = chatLink;
        this.chatLayout = chatLayout;
        this.helpLink = helpLink;
        this.lineDesc = lineDesc;
        this.messengerLayout = messengerLayout;
        this.lineLink = lineLink;
        this.messengerDesc = messengerDesc;
        this.lineLayout = lineLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // The root passed in first, returned as the ViewBinding root.
        return rootView;
    }
}
