package curve

import androidx.constraintlayout.core.motion.utils.LinearCurveFit
import common.CommonUtils

/**
 * The default style of CommonUtils.createInterpolator: straight segments between the points
 * (times[i], values[i]). buffer holds one slot per value of a point.
 */
class CubicSpline : CommonUtils() {
    var buffer: DoubleArray = DoubleArray(0)
    var times: DoubleArray = DoubleArray(0)
    var values: Array<DoubleArray> = emptyArray()

    private val fit by lazy { LinearCurveFit(times, values) }

    override fun getPosition(t: Double): Double = fit.getPos(t, 0)

    override fun getPosition(t: Double, values: FloatArray) = fit.getPos(t, values)

    override fun getPosition(values: DoubleArray, t: Double) = fit.getPos(t, values)

    override fun getSlope(values: DoubleArray, t: Double) = fit.getSlope(t, values)
}
