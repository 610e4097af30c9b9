/*
 * Builds the activation step of a tutorial: it inflates the activation layout, fills three text
 * lines with app names taken from resources, and wires two debounced taps. The complete button
 * hands off through ActivityNextClickListener7. A tap on the blinking point hides the point and
 * shows the dot hint. A mode-2 TutorialPreDrawListener then places the point and sizes the
 * scroll-view container once the image has been laid out.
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

public class TutorialFragment extends Fragment {
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      View rootView = inflater.inflate(R.layout.fragment_tutorial_activation, container, false);
      BlinkingPointView pointView = (BlinkingPointView)rootView.findViewById(R.id.point_view);
      ImageView hintView = (ImageView)rootView.findViewById(R.id.tutorial_activation_activate_image);
      ImageView imageView = (ImageView)rootView.findViewById(R.id.tutorial_activation_image);
      imageView.setImageResource(R.drawable.tutorial_point);
      hintView.setImageResource(R.drawable.view_dot);
      RelativeLayout container2 = (RelativeLayout)rootView.findViewById(R.id.act_tutorial_scrollview_container);
      Button button = (Button)rootView.findViewById(R.id.btn_tutorial_activation_complete);
      TextView textView1 = (TextView)rootView.findViewById(R.id.act_tutroial_activation_text1);
      TextView textView2 = (TextView)rootView.findViewById(R.id.act_tutroial_activation_text2);
      TextView textView3 = (TextView)rootView.findViewById(R.id.act_tutroial_activation_text3);
      textView1.setText(this.getString(R.string.tutroial_activation_line1, getString(R.string.app_label)));
      textView2.setText(this.getString(R.string.tutroial_activation_line2, getString(R.string.hp_sims_app_name)));
      // Html.fromHtml lets the third line's resource text carry markup; the other two lines are
      // set as plain text.
      textView3.setText(Html.fromHtml(this.getString(R.string.tutroial_activation_line3, getString( R.string.hp_pwm_app_name))));
      button.setClickable(true);
      button.setOnClickListener(new DebouncedClickListener(new ActivityNextClickListener7(this)));
      pointView.setOnClickListener(new DebouncedClickListener(new TutorialClickListener(pointView, hintView, container2)));
      // The listener removes itself on its first pre-draw, so this placement runs once for each
      // created view.
      imageView.getViewTreeObserver().addOnPreDrawListener(new TutorialPreDrawListener(this, imageView, pointView, container2, 2));
      return rootView;
   }
}
