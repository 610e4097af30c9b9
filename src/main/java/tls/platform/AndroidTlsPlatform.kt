package tls.platform

import android.net.http.X509TrustManagerExtensions
import android.os.Build
import android.security.NetworkSecurityPolicy
import app.net2.LibraryAdapter
import com.pelsavio.mpa.MpaUtil
import tls.extension.Api29TlsExtension
import tls.extension.ConscryptExtension
import tls.extension.DeferredTlsExtension
import tls.extension.Jdk9TlsExtension
import tls.extension.ProviderTlsExtension
import tls.extension.TlsExtension
import tls.extension.TrustManagerExtensionsAdapter
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class AndroidTlsPlatform : TlsPlatform() {

    /** Android version ≥ 10 */
    companion object {
        val supportsApi29 = LibraryAdapter.isDalvik() && Build.VERSION.SDK_INT >= 29
    }

    /**
     * Order matters because every lookup uses find, which returns the first match. The API 29
     * extension therefore wins over the provider-based ones. Unsupported extensions are dropped
     * once, at construction.
     */
    val extensions: ArrayList<TlsExtension> =
        listOfNotNull<TlsExtension>(
            if (LibraryAdapter.isDalvik() && Build.VERSION.SDK_INT >= 29) Api29TlsExtension() else null,
            ProviderTlsExtension(ConscryptExtension.provider),
            ProviderTlsExtension(Jdk9TlsExtension.instance),
            ProviderTlsExtension(DeferredTlsExtension.instance),
        ).filterTo(ArrayList()) { it.isSupported() }

    override fun createTrustRootIndex(trustManager: X509TrustManager): MpaUtil {
        // X509TrustManagerExtensions throws IllegalArgumentException for trust managers it cannot
        // wrap. The null then falls through to the superclass index.
        val delegate: X509TrustManagerExtensions? =
            try {
                X509TrustManagerExtensions(trustManager)
            } catch (iae: IllegalArgumentException) {
                null
            }
        val adapter: TrustManagerExtensionsAdapter? =
            if (delegate != null) TrustManagerExtensionsAdapter(trustManager, delegate)
            else null

        return adapter ?: super.createTrustRootIndex(trustManager)
    }

    /**
     * Attempt to find a [TlsExtension] that is applicable for the given [socket] and
     * configure it. If no extension is found, this method returns without changing anything.
     */
    override fun configureTlsProtocols(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<@JvmSuppressWildcards Protocol>,
    ) {
        // Only the first applicable extension configures the socket, even if later ones would also
        // apply.
        val extension: TlsExtension? = extensions.find { it.isApplicable(socket) }
        extension ?: return

        extension.configure(socket, hostname, protocols)
    }

    /**
     * Attempt to find a [TlsExtension] that is applicable for the given [socket] and
     * retrieve the selected protocol through it. If no extension is found, this method
     * returns null.
     */
    override fun getSelectedProtocol(socket: SSLSocket): String? {
        val extension: TlsExtension? = extensions.find { it.isApplicable(socket) }

        return extension?.getSelectedProtocol(socket)
    }

    /** Returns true if Cleartext Traffic to [hostname] is allowed by the current application. */
    override fun isCleartextPermitted(hostname: String): Boolean {
        val security = NetworkSecurityPolicy.getInstance()
        return security.isCleartextTrafficPermitted(hostname)
    }

    override fun getTrustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? {
        // Matches on the factory, not on a socket. Returns null when no extension recognises this
        // factory.
        val extension: TlsExtension? = extensions.find { it.matchesFactory(sslSocketFactory) }

        return extension?.buildTrustManager(sslSocketFactory)
    }
}
