/*
 * Builds the tutorial page that explains the screen overlay permission. It fills the shared page
 * layout's title and two hints, hides the blinking pointer, and shows the recent-apps hint over
 * the overlay screenshot. The hint area is sized once the screenshot has been measured, and
 * tapping the action button advances the tutorial through the hosting activity.
 */
package app.tutorial;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dispatch.TaskRunner;
import app.guide.listener.DebouncedClickListener;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.BlinkingPointView;

public class TutorialPageFiveFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_tutorial_page, container, false);
        RelativeLayout relativeLayout = rootView.findViewById(R.id.hint_layout);
        Button actionButton = rootView.findViewById(R.id.action);
        TextView toTry = rootView.findViewById(R.id.title);
        TextView deny = rootView.findViewById(R.id.hint1);
        TextView toTryHint = rootView.findViewById(R.id.hint2);
        toTry.setText(getString(R.string.permission_tutorial_title, getString(R.string.screen_overlay)));
        deny.setText(getString(R.string.permission_tutorial_hint_1, getString(R.string.unable_to_function)));
        // Html.fromHtml renders markup in the formatted hint instead of showing the tags as text.
        toTryHint.setText(Html.fromHtml(getString(R.string.permission_tutorial_hint_2, getString(R.string.grant))));
        actionButton.setClickable(true);
        // On this page the action button does the advancing, since the pointer is hidden below and
        // gets no listener.
        actionButton.setOnClickListener(new DebouncedClickListener(new ActivityNextClickListener4(this)));
        // After 2000 ms, a TaskRunner built with the hint layout and the argument 27 runs on the
        // main thread.
        rootView.postDelayed(new TaskRunner(relativeLayout, 27), 2000);
        ((BlinkingPointView) rootView.findViewById(R.id.point_image)).setVisibility(4);
        ImageView hintImage = rootView.findViewById(R.id.hint_image);
        hintImage.setImageDrawable(getResources().getDrawable(R.drawable.pointer_tutorial_hint_android_recent));
        // 0 is View.VISIBLE, so the recent-apps hint shows from the start.
        hintImage.setVisibility(0);
        ImageView displayImage = rootView.findViewById(R.id.display_image);
        displayImage.setImageDrawable(getResources().getDrawable(R.drawable.grant_overlay));
        // Resizes the hint layout against the display image once, just before that image is first
        // drawn.
        displayImage.getViewTreeObserver().addOnPreDrawListener(new LayoutResizePreDrawListener(displayImage, relativeLayout));
        return rootView;
    }
}
