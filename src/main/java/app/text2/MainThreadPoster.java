/*
 * Runs a task at the next display frame on the calling Looper thread.
 */
package app.text2;

import android.view.Choreographer;

public abstract class MainThreadPoster {

    public static void postOnNextFrame(Runnable task) {
        Choreographer.getInstance().postFrameCallback(frameTimeNanos -> task.run());
    }

}
