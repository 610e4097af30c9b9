package app.command

import com.pelsavio.tmmssuite.service2.TmpnInjector
import com.pelsavio.tmmssuite.service2.api.TmpnApi
import com.pelsavio.tmmssuite.service2.repository.TmpnServerRepository
import endpoint.EndpointHolder
import retrofit2.Retrofit

/**
 * Type 0 builds the API from the shared Retrofit client. Any other type builds a repository over
 * the API from TmpnInjector.
 */
class TmpnProvider private constructor(private val type: Int) : () -> Any? {
    companion object {
        @JvmField
        val TMPN_API = TmpnProvider(0)
        @JvmField
        val TMPN_REPOSITORY = TmpnProvider(1)
    }

    override fun invoke(): Any? {
        return when (type) {
            // Reading the lazy value creates the client on first use. The cast fails if the value
            // is not a Retrofit.
            0 -> (EndpointHolder.retrofitTmpnLazy.value as Retrofit).create(TmpnApi::class.java) as TmpnApi
            else -> TmpnServerRepository(TmpnInjector.api)
        }
    }
}
