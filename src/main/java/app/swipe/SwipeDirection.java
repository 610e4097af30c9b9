/*
 * Directions a swipe item allows; NONE keeps the touch listeners from tracking or flinging it.
 */
package app.swipe;

public enum SwipeDirection {
    LEFT,
    RIGHT,
    LEFT_AND_RIGHT,
    NONE;
}
