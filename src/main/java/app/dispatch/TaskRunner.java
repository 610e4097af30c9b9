package app.dispatch;

import android.os.Looper;
import android.view.View;

import app.debug.AppMemoryCleaner;
import app.messages.DispatchHandler;
import app.messages.ImageLoader;
import app.tutorial.BlinkingTutorialClickListener;
import app.tutorial.HintRevealClickListener;
import app.tutorial.TutorialClickListener;

import com.pelsavio.optimizer.widget.CircleProgressMemory;

/**
 * A posted task: kind picks what is done with target when it runs. Kind 3 runs ImageLoader's
 * dispatch looper, kind 21 the running-apps scan, kind 24 the memory gauge's animation; the
 * tutorial kinds (25 to 28) reveal the page's hint layout once the delay after a tap has passed.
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
            case 3: {
                // ImageLoader's dispatch thread: its looper runs the handler that hands queued loads
                // to the executor. Callers waiting on loadPermits go on once that handler exists.
                ImageLoader loader = (ImageLoader) this.target;
                Looper.prepare();
                loader.diskCache = new DispatchHandler(loader, 0);
                loader.loadPermits.release();
                Looper.loop();
                return;
            }
            case 21:
                // RunningAppsActivity's whole scan: messages 100, 200 per entry (with its icon, which
                // the list shows) and 300 go to the cleaner's handler.
                ((AppMemoryCleaner) this.target).listRunningApps(true);
                return;
            case 24: {
                // CircleProgressMemory.timer, started on its own thread: progress climbs one point
                // at a time up to max, each step drawn through the widget's handler (message 2100),
                // until it arrives or animating is cleared.
                CircleProgressMemory gauge = (CircleProgressMemory) this.target;
                while (gauge.animating && gauge.progress < gauge.max) {
                    gauge.progress = Math.min(gauge.progress + 1.0f, gauge.max);
                    if (gauge.updateHandler != null) {
                        gauge.updateHandler.sendEmptyMessage(2100);
                    }
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                gauge.animating = false;
                return;
            }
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
