package sss

import app.sss.FeatureFlags

/**
 * The SSS switches the main screen reads: whether the license is an SSS one and its channel type
 * (for example "JP-SSSP"), both kept by [FeatureFlags], and whether the SSS tip still has to be
 * inflated (once per process).
 */
object SssConfig {

    @JvmField
    var needInflateTip = true

    @JvmStatic
    fun isSssEnabled(): Boolean = FeatureFlags.isSssEnabled()

    @JvmStatic
    fun getSssType(): String = FeatureFlags.getChannelSku()
}
