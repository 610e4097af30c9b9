package animation;

import android.view.animation.Interpolator;

/**
 * An interpolator which uses a lookup table to map a linear input progress
 * to an eased output progress. The table contains evenly-spaced samples,
 * and interpolation is performed between them.
 */
public abstract class LutInterpolator implements Interpolator {
  public final float[] values;
  public final float stepSize;

  public LutInterpolator(float[] values) {
    this.values = values;
    stepSize = 1f / (values.length - 1);
  }

  @Override public final float getInterpolation(float input) {
    if (input >= 1.0f) {
      return 1.0f;
    }

    if (input <= 0f) {
      return 0f;
    }

    int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
    float quantized = position * stepSize;
    float diff = input - quantized;
    float weight = diff / stepSize;

    return values[position] + weight * (values[position + 1] - values[position]);
  }
}
