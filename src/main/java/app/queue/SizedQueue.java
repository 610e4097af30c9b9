package app.queue;

import io.reactivex.disposables.Disposable;

/**
 * Queue2 plus Disposable, with size as the element count.
 */
public interface SizedQueue extends Disposable, Queue2 {
   int size();
}
