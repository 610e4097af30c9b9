/*
 * Reacts to a tap on page four's blinking pointer. It swaps in the closing hint image, makes it
 * visible and schedules a follow-up task two seconds later.
 */
package app.tutorial;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.dispatch.TaskRunner;

import com.pelsavio.tmmspersonal.R;

public final class HintRevealClickListener implements View.OnClickListener {
    public final TutorialPageFourFragment fragment;
    public final ImageView hintImage;
    public final RelativeLayout hintLayout;

    public HintRevealClickListener(TutorialPageFourFragment fragment, ImageView hintImage, RelativeLayout hintLayout) {
        this.fragment = fragment;
        this.hintImage = hintImage;
        this.hintLayout = hintLayout;
    }

    @Override
    public void onClick(View v) {
        Drawable drawable = this.fragment.getResources().getDrawable(R.drawable.tutorial_hint_end);
        this.hintImage.setImageDrawable(drawable);
        this.hintImage.setVisibility(View.VISIBLE);
        // The task is posted on the tapped view, so it runs on the main thread. It receives this
        // listener, whose public fields hold the hint image and layout, and the argument 26.
        v.postDelayed(new TaskRunner(this, 26), 2000);
    }
}
