/*
 * Advances the permission tutorial from page six when its blinking pointer is tapped, through
 * showNextStep.
 */
package app.tutorial;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;

public final class ActivityNextClickListener5 implements View.OnClickListener {
    public final TutorialPageSixFragment fragment;

    public ActivityNextClickListener5(TutorialPageSixFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The host must be a PermissionTutorialActivity, and a detached fragment gives null, so the
     * call throws.
     */
    @Override
    public void onClick(View v) {
        ((PermissionTutorialActivity)fragment.getActivity()).showNextStep();
    }
}
