/*
 * Builds the second tutorial page with the watch screenshot, where tapping the blinking pointer
 * calls the activity's next step.
 */
package app.tutorial;

import app.debug.PreDrawLayoutListener;
import app.guide.listener.DebouncedClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.BlinkingPointView;

public class TutorialPageTwoFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_tutorial_page, container, false);
        BlinkingPointView pointImage = rootView.findViewById(R.id.point_image);
        // ActivityNextClickListener casts the host to PermissionTutorialActivity, so this page
        // works only inside it.
        pointImage.setOnClickListener(new DebouncedClickListener(new ActivityNextClickListener(this)));
        ImageView displayImage = rootView.findViewById(R.id.display_image);
        displayImage.setImageResource(R.drawable.grant_watchiphone);
        // It is registered on the screenshot's tree observer with the argument 1, so the listener
        // runs after layout and before the first draw.
        displayImage.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this, displayImage, pointImage, 1));
        return rootView;
    }
}
