/*
 * Holds one shared OkHttpClient and two Retrofit instances built on it, one per server URL prefix
 * from LandeDorManager, and hands out service proxies from each. The client logs full request and
 * response bodies, and its network interceptor adds the device headers. Everything is set up
 * during the companion's static initialisation in declaration order, so the client exists before
 * either Retrofit instance is built. A separate client with an explicitly configured TLS socket
 * factory is built on each read of a private property.
 */
package com.pelsavio.landedor_sdk.service

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import com.google.gson.Gson
import com.pelsavio.landedor_sdk.intercepter.InsertHttpHeaderInterceptor
import com.pelsavio.landedor_sdk.manager.LandeDorManager

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.security.KeyStore
import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

open class ServiceGenerator {
    companion object {
        @JvmField
        var sHttpClient: OkHttpClient
        /**
         * BODY level logs the headers and the full body of every request and response.
         */
        private val interceptor = HttpLoggingInterceptor().let { l -> l.setLevel(HttpLoggingInterceptor.Level.BODY);l}

        init {
            sHttpClient = OkHttpClient.Builder().let {
                builder ->
                builder.addInterceptor(interceptor)
                // As a network interceptor it runs after the logging interceptor, on each request
                // actually sent, including redirects and retries, so the logged request does not
                // show the two headers it adds.
                builder.addNetworkInterceptor(InsertHttpHeaderInterceptor())
                builder.build()
            }
        }

        private var retrofit_as = Retrofit.Builder().let {
            builder ->
            builder.baseUrl(LandeDorManager.sAsServerUrlPrefix)
            builder.addConverterFactory(GsonConverterFactory.create(Gson()))
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            builder.client(sHttpClient)
            builder.build()
        }

        private var retrofit_maintain = Retrofit.Builder().let {
            builder ->
            builder.baseUrl(LandeDorManager.sMaintainServerUrlPrefix)
            builder.addConverterFactory(GsonConverterFactory.create(Gson()))
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            builder.client(sHttpClient)
            builder.build()
        }

        @JvmStatic
        fun <S> createService_AS(serviceClass: Class<S>?): S {
            // Returns a new proxy on each call; bodies are parsed with Gson, and methods may
            // return RxJava 2 types through the call adapter.
            return retrofit_as.create(serviceClass)
        }

        @JvmStatic
        fun <S> createService_Maintain(serviceClass: Class<S>?): S {
            return retrofit_maintain.create(serviceClass)
        }

        // Builds a client whose TLS trust comes from the platform's default trust store
        private val unsafeOkHttpClient: OkHttpClient
            get() = try {
                // Initialising with a null key store makes the factory use the system's default
                // trust anchors, and the getter runs all of this again on every read.
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(null as KeyStore?)
                // first throws when no X509 trust manager is present, and the catch below wraps
                // that in a RuntimeException.
                val trustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager

                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                val sslSocketFactory = sslContext.socketFactory
                val builder = OkHttpClient.Builder()
                // The socket factory and its trust manager are passed together, so OkHttp uses the
                // same trust manager when checking certificate chains.
                builder.sslSocketFactory(sslSocketFactory, trustManager)
                builder.build()
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
    }
}
