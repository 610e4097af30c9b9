/*
 * Runnable that, when run, takes the owner's target as a PipeStreamSource and passes it, with its
 * listener cast to AccountClickListener, to WebSecurityUtils.processData.
 */
package app.dispatch5;

import app.background2.BackgroundTask;
import app.net.frame.AccountClickListener;
import app.util3.WebSecurityUtils;

import com.pelsavio.mpa.feedback.PipeStreamSource;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final BackgroundTask owner;
    public DispatchTask(BackgroundTask owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    @Override
    public final void run() {
        // Both branches run the same steps, so every kind value leads to the same call; a target
        // of another type fails the cast with ClassCastException.
        switch (kind) {
            case 0:

                PipeStreamSource source = (PipeStreamSource) owner.target;

                WebSecurityUtils.processData(source, (AccountClickListener) source.listener);
                return;

            default:

                PipeStreamSource source1 = (PipeStreamSource) owner.target;

                WebSecurityUtils.processData(source1, (AccountClickListener) source1.listener);
                return;
        }
    }
}
