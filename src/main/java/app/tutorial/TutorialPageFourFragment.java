/*
 * Builds the tutorial page whose title depends on the hosting activity's tutorial type. Type 4
 * explains the foreground service permission, and any other type explains the permission to open
 * over other apps. The action button advances the tutorial, while tapping the blinking pointer
 * reveals the closing hint through HintRevealClickListener. A pre-draw listener on the screenshot
 * gets the fragment, hint layout and pointer before the first draw.
 */
package app.tutorial;

import android.graphics.drawable.Drawable;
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
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;

public class TutorialPageFourFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_tutorial_page, container, false);
        RelativeLayout relativeLayout = rootView.findViewById(R.id.hint_layout);
        Button actionButton = (Button) rootView.findViewById(R.id.action);
        TextView alert = rootView.findViewById(R.id.title);
        TextView deny = rootView.findViewById(R.id.hint1);
        // The second hint is the same for both tutorial types, so it is set before the branch.
        String hint = getString(R.string.permission_tutorial_hint_2, getString(R.string.grant));
        TextView toTryHint = (TextView) rootView.findViewById(R.id.hint2);
        toTryHint.setText(Html.fromHtml(hint));

        // The cast needs a PermissionTutorialActivity host. For example, tutorialType 4 gives the
        // foreground service title with the unable-to-function hint, while 3 takes the else branch
        // with the installation-watch hint.
        if (((PermissionTutorialActivity) getActivity()).tutorialType == 4) {
            alert.setText(getString(R.string.permission_tutorial_title, getString(R.string.allow_foreground_service)));
            deny.setText(getString(R.string.permission_tutorial_hint_1, getString(R.string.unable_to_function)));
        } else {
            alert.setText(getString(R.string.permission_tutorial_title, getString(R.string.allow_open_other_app)));
            deny.setText(getString(R.string.permission_tutorial_hint_1, getString(R.string.watch_installtion)));
        }
        actionButton.setClickable(true);
        actionButton.setOnClickListener(new DebouncedClickListener(new ActivityNextClickListener3(this)));

        ImageView displayImage = (ImageView) rootView.findViewById(R.id.display_image);
        Drawable drawable = getResources().getDrawable(R.drawable.tutorial_geeky_puget_little);
        displayImage.setImageDrawable(drawable);

        ImageView hintImage = (ImageView) rootView.findViewById(R.id.hint_image);
        BlinkingPointView pointImage = (BlinkingPointView) rootView.findViewById(R.id.point_image);
        // The pointer tap gets the hint image and layout. HintRevealClickListener shows the image
        // and keeps both for its delayed task.
        pointImage.setOnClickListener(new DebouncedClickListener(new HintRevealClickListener(this, hintImage, relativeLayout)));

        displayImage.getViewTreeObserver().addOnPreDrawListener(new TutorialPreDrawListener(this, displayImage, relativeLayout, pointImage));
        return rootView;
    }
}
