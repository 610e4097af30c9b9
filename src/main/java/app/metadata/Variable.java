/*
 * A callable that also reports whether it is const or lateinit.
 */
package app.metadata;

public interface Variable extends Callable2 {
   boolean isConst();

   boolean isLateinit();
}
