/*
 * Builds the third tutorial page. It shows the grant-permission screenshot, and tapping the
 * blinking pointer advances the tutorial through the hosting activity.
 */
package app.tutorial;

import app.debug.PreDrawLayoutListener;
import app.guide.listener.DebouncedClickListener;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.BlinkingPointView;

public class TutorialPageThreeFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_tutorial_page, container, false);

        BlinkingPointView pointImage = rootView.findViewById(R.id.point_image);
        // This page wires no action button listener, so the pointer tap is what advances it.
        pointImage.setOnClickListener(new DebouncedClickListener(new ActivityNextClickListener2(this)));

        ImageView displayImage = (ImageView) rootView.findViewById(R.id.display_image);
        Drawable drawable = getResources().getDrawable(R.drawable.grant_permission);
        displayImage.setImageDrawable(drawable);
        // The pre-draw listener gets the fragment, screenshot and pointer with the argument 2.
        // Because it is registered before the first draw, it runs after layout has measured the
        // views.
        displayImage.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this, displayImage, pointImage, 2));
        return rootView;
    }
}
