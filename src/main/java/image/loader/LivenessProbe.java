/*
 * Single-method interface whose isAlive returns a String, not a boolean.
 */
package image.loader;

public interface LivenessProbe {
    String isAlive();
}
