/*
 * Wraps a MonotonicCurveFit built once at construction, and every override delegates to it.
 * getPosition(t) returns only the first component of the fitted point.
 */
package curve

import androidx.constraintlayout.core.motion.utils.MonotonicCurveFit
import common.CommonUtils

/** Style 0 of CommonUtils.createInterpolator: a monotonic spline through the points (x, y[i]). */
class PolynomialInterpolator(x: DoubleArray, y: Array<DoubleArray>) : CommonUtils() {
    private val fit = MonotonicCurveFit(x, y)

    override fun getPosition(t: Double): Double = fit.getPos(t, 0)

    override fun getPosition(t: Double, values: FloatArray) = fit.getPos(t, values)

    override fun getPosition(values: DoubleArray, t: Double) = fit.getPos(t, values)

    override fun getSlope(values: DoubleArray, t: Double) = fit.getSlope(t, values)
}
