/*
 * Builds the permission step of a tutorial from the activation layout, using the permission
 * artwork. A debounced tap on the blinking point asks the host PermissionTutorialActivity for its
 * next step. A PreDrawLayoutListener that receives this fragment, the image and the point is
 * registered on the image's view tree.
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

public class PermissionTutorialFragment extends Fragment {

   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager attaches the returned view itself.
      View rootView = inflater.inflate(R.layout.fragment_tutorial_activation, container, false);
      BlinkingPointView pointView = (BlinkingPointView)rootView.findViewById(R.id.point_view);
      pointView.setOnClickListener(new DebouncedClickListener(new PermissionFragmentClickListener(this)));
      ImageView imageView = (ImageView)rootView.findViewById(R.id.tutorial_activation_image);
      imageView.setImageResource(R.drawable.home_image_permission);
      imageView.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this, imageView, pointView, 5));
      return rootView;
   }
}
