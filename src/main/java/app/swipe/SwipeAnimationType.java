/*
 * Names the two animation styles a swipe item can use: appear and slide.
 */
package app.swipe;

public enum SwipeAnimationType {
    APPEAR,
    SLIDE;
}
