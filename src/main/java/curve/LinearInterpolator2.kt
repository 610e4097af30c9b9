package curve

import common.CommonUtils

/** Style 2 of CommonUtils.createInterpolator (and any single point): the same values at every t. */
class LinearInterpolator2 : CommonUtils() {
    var values: DoubleArray = DoubleArray(0)

    override fun getPosition(t: Double): Double = values[0]

    override fun getPosition(t: Double, values: FloatArray) {
        for (i in this.values.indices) values[i] = this.values[i].toFloat()
    }

    override fun getPosition(values: DoubleArray, t: Double) {
        System.arraycopy(this.values, 0, values, 0, this.values.size)
    }

    override fun getSlope(values: DoubleArray, t: Double) {
        for (i in this.values.indices) values[i] = 0.0
    }
}
