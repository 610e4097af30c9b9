/*
 * Builds the first tutorial page, about usage access. It loads the watch-access screenshot and its
 * hint, fills the title and two hint lines, and wires the action button to
 * PermissionButtonClickListener and the blinking pointer to BlinkingTutorialClickListener. A
 * pre-draw listener on the screenshot receives the pointer, the hint layout and the argument 0.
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

import app.guide.listener.DebouncedClickListener;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.BlinkingPointView;

public class TutorialPageOneFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_tutorial_page, container, false);
        BlinkingPointView pointImage = rootView.findViewById(R.id.point_image);
        ImageView hintImage = rootView.findViewById(R.id.hint_image);
        ImageView displayImage = rootView.findViewById(R.id.display_image);
        // Images are set from resource ids here, while pages three, four, five and seven first
        // load them as Drawables.
        displayImage.setImageResource(R.drawable.grant_watch_access);
        hintImage.setImageResource(R.drawable.grant_watch_access_hint);
        RelativeLayout relativeLayout = rootView.findViewById(R.id.hint_layout);
        Button button = (Button) rootView.findViewById(R.id.action);
        TextView titleTv = rootView.findViewById(R.id.title);
        TextView hint1 = rootView.findViewById(R.id.hint1);
        TextView hint2 = rootView.findViewById(R.id.hint2);
        titleTv.setText(getString(R.string.permission_tutorial_title, getString(R.string.usage_access)));
        hint1.setText(getString(R.string.permission_tutorial_hint_1, getString(R.string.awareness)));
        // Html.fromHtml renders markup in the formatted hint text instead of showing the tags.
        hint2.setText(Html.fromHtml(getString(R.string.permission_tutorial_hint_2, getString(R.string.grant))));
        button.setClickable(true);
        // Here the button goes to PermissionButtonClickListener, not to one of the ActivityNext
        // listeners that the other pages use.
        button.setOnClickListener(new DebouncedClickListener(new PermissionButtonClickListener(this)));
        pointImage.setOnClickListener(new DebouncedClickListener(new BlinkingTutorialClickListener(pointImage, hintImage, relativeLayout)));
        displayImage.getViewTreeObserver().addOnPreDrawListener(new TutorialPreDrawListener(this, displayImage, pointImage, relativeLayout, 0));
        return rootView;
    }
}
