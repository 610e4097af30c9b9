/*
 * Empty marker interface; FeaturesGuideClickListener casts the callback it receives to
 * CheckerAdapter before using it.
 */
package app.guide;

public interface FeaturesGuideCallback {
}
