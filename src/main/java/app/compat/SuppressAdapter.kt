package app.compat

import exception.support.SuppressHelper

/**
 * Adapter para Throwable.addSuppressed: usa a API nativa a partir da API 19
 * e delega à superclasse quando o SDK for anterior a 19.
 */
open class SuppressAdapter : SuppressHelper(0) {

    /**
     * A null SDK level, as off Android or when the read fails, takes the native path. Only a
     * positive level below 19 falls back to the superclass.
     */
    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        val sdk = SdkVersion.sdkInt
        if (sdk != null && sdk < 19) {
            super.addSuppressed(cause, exception)
            return
        }
        // API level >= 19: usar a API nativa via JVM
        cause.addSuppressed(exception)
    }

    object SdkVersion {
        // Leitura de Build.VERSION.SDK_INT via reflexão; null se indisponível ou não positivo
        @JvmField
        val sdkInt: Int? = try {
            val clazz = Class.forName("android.os.Build\$VERSION")
            val field = clazz.getField("SDK_INT")
            (field.get(null) as? Int)?.takeIf { it > 0 }
        } catch (e: Throwable) {
            null
        }
    }
}
