package app.task3;

/**
 * Work that a draw listener posts to the main looper's Handler once a view is first drawn.
 */
public interface HandlerTask extends Runnable {
}
