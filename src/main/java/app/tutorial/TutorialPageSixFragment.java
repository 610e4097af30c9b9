/*
 * Builds a tutorial page on the untitled layout, where tapping the blinking pointer advances the
 * tutorial through the hosting activity.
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

public class TutorialPageSixFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_tutorial_page_no_title, container, false);
        BlinkingPointView pointImage = rootView.findViewById(R.id.point_image);
        pointImage.setOnClickListener(new DebouncedClickListener(new ActivityNextClickListener5(this)));
        // No drawable is set here, so the display image shows whatever the no-title layout gives
        // it.
        ImageView displayImage = rootView.findViewById(R.id.display_image);
        // Pages two, three, six and seven pass 1, 2, 3 and 4 to PreDrawLayoutListener, and this
        // page passes 3.
        displayImage.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this, displayImage, pointImage, 3));
        return rootView;
    }
}
