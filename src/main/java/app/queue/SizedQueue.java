package app.queue;

import disposable.Collection2;

/**
 * Queue2 plus Collection2, with size as the element count.
 */
public interface SizedQueue extends Collection2, Queue2 {
   int size();
}
