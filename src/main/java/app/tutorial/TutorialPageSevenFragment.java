/*
 * Builds a tutorial page where tapping the blinking pointer advances the tutorial. It shows the
 * recent-apps hint over the overlay screenshot and hands the pointer to PreDrawLayoutListener with
 * the argument 4.
 */
package app.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.debug.PreDrawLayoutListener;
import app.guide.listener.DebouncedClickListener;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.BlinkingPointView;

public class TutorialPageSevenFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_tutorial_page, container, false);
        BlinkingPointView pointImage = (BlinkingPointView) rootView.findViewById(R.id.point_image);
        // The pointer, not an action button, moves to the next step, and the fragment must be
        // hosted by PermissionTutorialActivity.
        pointImage.setOnClickListener(new DebouncedClickListener(new ActivityNextClickListener6(this)));

        ImageView hintImage = (ImageView) rootView.findViewById(R.id.hint_image);
        hintImage.setImageDrawable(getResources().getDrawable(R.drawable.pointer_tutorial_hint_android_recent));
        // 0 is View.VISIBLE, so the hint shows from the start.
        hintImage.setVisibility(0);

        ImageView displayImage = (ImageView) rootView.findViewById(R.id.display_image);
        displayImage.setImageDrawable(getResources().getDrawable(R.drawable.grant_overlay));
        displayImage.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this, displayImage, pointImage, 4));
        return rootView;
    }
}
