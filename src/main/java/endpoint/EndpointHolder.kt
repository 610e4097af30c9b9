package endpoint

import app.endpoint.ServerUrlProvider

/** The shared Retrofit client of the TMPN server, built on first use. */
object EndpointHolder {
    @JvmField
    val retrofitTmpnLazy: Lazy<Any?> = lazy(ServerUrlProvider.tmpnUrl)
}
