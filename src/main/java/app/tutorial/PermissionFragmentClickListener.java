/*
 * Tells the host PermissionTutorialActivity to show its next step on each click. The activity is
 * fetched at click time, so the fragment must be attached to that activity type when the click
 * happens.
 */
package app.tutorial;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;

/**
 * 클릭 시 PermissionTutorialActivity의 showNextStep()을 호출합니다.
 */
public final class PermissionFragmentClickListener implements View.OnClickListener {
    public final PermissionTutorialFragment fragment;

    public PermissionFragmentClickListener(PermissionTutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ((PermissionTutorialActivity) fragment.getActivity()).showNextStep();
    }
}
