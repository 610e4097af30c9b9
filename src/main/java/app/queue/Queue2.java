/*
 * Minimal untyped queue contract: offer, poll, emptiness check, clear.
 */
package app.queue;

public interface Queue2 {

   boolean offer(Object obj);

   Object poll();

   boolean isEmpty();

   void clear();
}
