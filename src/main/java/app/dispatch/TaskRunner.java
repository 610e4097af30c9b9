package app.dispatch;

import android.view.View;

import app.tutorial.BlinkingTutorialClickListener;
import app.tutorial.HintRevealClickListener;
import app.tutorial.TutorialClickListener;

/**
 * A posted task: kind picks what is done with target when it runs. The tutorial kinds (25 to 28)
 * reveal the page's hint layout once the delay after a tap has passed.
 */
public final class TaskRunner implements Runnable {
    public final Object target;
    public final int kind;

    public TaskRunner(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 25:
                ((BlinkingTutorialClickListener) this.target).container.setVisibility(View.VISIBLE);
                return;
            case 26:
                ((HintRevealClickListener) this.target).hintLayout.setVisibility(View.VISIBLE);
                return;
            case 27:
                ((View) this.target).setVisibility(View.VISIBLE);
                return;
            case 28:
                ((TutorialClickListener) this.target).container.setVisibility(View.VISIBLE);
                return;
            default:
                throw new IllegalStateException("No task of kind " + this.kind);
        }
    }
}
