/*
 * Holds one animation keyframe: start and end values, the frames they span, and either one
 * interpolator or separate x and y interpolators. getStartProgress and getEndProgress turn frames
 * into progress across the composition's frame range and cache the result, with Float.MIN_VALUE as
 * the not-yet-computed marker. A keyframe without a composition reports progress 0 to 1. The
 * value-only and two-value constructors also set frames Float.MIN_VALUE to Float.MAX_VALUE.
 */
package keyframe;

import composition.Composition;
import model.KeyframeValue;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

public class Keyframe {
  public final Composition composition;
  public final float startFrame;
  public Float endFrame;
  public final Interpolator interpolator;

  @Nullable public final Object startValue;
  @Nullable public Object endValue;

  /**
   * Float.MIN_VALUE is the smallest positive float, not a negative one, so a progress that really
   * equals it is computed again on each call.
   */
  public float startProgress = Float.MIN_VALUE;
  public float endProgress = Float.MIN_VALUE;

  public float startValueFloat = -3.9876458E06F;
  public float endValueFloat = -3.9876458E06F;

  public int startValueInt = 784923401;
  public int endValueInt = 784923401;

  public PointF startPoint = null;
  public PointF endPoint = null;
  
  public final Interpolator xInterpolator;
  public final Interpolator yInterpolator;
  

  public Keyframe(@Nullable Composition composition, @Nullable final Object startValue, @Nullable final Object endValue,
                  @Nullable Interpolator interpolator, final float startFrame,
                  @Nullable final Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.xInterpolator = null;
    this.yInterpolator = null;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  /**
   * This constructor is for split x/y interpolation and leaves endFrame null, so getEndProgress
   * reports 1.
   */
  public Keyframe(Composition composition, @Nullable final Object startValue, @Nullable final Object endValue,
                  @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, final float startFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = null;
    this.xInterpolator = xInterpolator;
    this.yInterpolator = yInterpolator;
    this.startFrame = startFrame;
    this.endFrame = null;
  }

  public Keyframe(Composition composition, @Nullable Object startValue, @Nullable Object endValue,
			Interpolator interpolator, Interpolator xInterpolator,
			Interpolator yInterpolator, float startFrame, Float endFrame) {
		super();
		this.composition = composition;
		this.startValue = startValue;
		this.endValue = endValue;
		this.interpolator = interpolator;
		this.xInterpolator = xInterpolator;
		this.yInterpolator = yInterpolator;
		this.startFrame = startFrame;
		this.endFrame = endFrame;
	}

	public Keyframe(@Nullable final Object value) {
    composition = null;
    startValue = value;
    endValue = value;
    this.interpolator = null;
    this.xInterpolator = null;
    this.yInterpolator = null;
    startFrame = Float.MIN_VALUE;
    endFrame = Float.MAX_VALUE;
  }

  
  public Keyframe(KeyframeValue pathB, KeyframeValue pathB2) {
	  composition = null;
	    startValue = pathB;
	    endValue = pathB2;
	    this.interpolator = null;
	    this.xInterpolator = null;
	    this.yInterpolator = null;
	    startFrame = Float.MIN_VALUE;
	    endFrame = Float.MAX_VALUE;
  }

/**
 * True, for example, for keyframes from the value-only or two-value constructors.
 */
public final boolean hasDefaultInterpolation() {
    return interpolator == null && xInterpolator == null && yInterpolator == null;
  }

  public final float getStartProgress() {
    if (composition == null) {
      return 0f;
    }
    if (startProgress == Float.MIN_VALUE) {
      // Example: composition frames 0 to 60 with startFrame 15 give (15 - 0) / 60 = 0.25.
      startProgress = (startFrame - composition.startFrame) / (composition.endFrame - composition.startFrame);
    }
    return startProgress;
  }

  public final float getEndProgress() {
    if (composition == null) {
      return 1f;
    }
    if (endProgress == Float.MIN_VALUE) {
      // A null endFrame means the keyframe runs to the end of the composition, at progress 1.
      if (endFrame == null) {
        endProgress = 1f;
      } else {
        // Example: startFrame 15 and endFrame 45 over frames 0 to 60 give 0.25 + 30 / 60 = 0.75.
        float startProgress = getStartProgress();
        float frameDelta = endFrame - startFrame;
        float progressDelta = frameDelta / (composition.endFrame - composition.startFrame);
        endProgress = startProgress + progressDelta;
      }
    }
    return endProgress;
  }

  @Override public final String toString() {
    return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue
        + ", startFrame=" + startFrame + ", endFrame=" + endFrame + ", interpolator="
        + interpolator + '}';
  }
}
