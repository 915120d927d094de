/*
 * Holds one shared Retrofit client for ReceiptApi. The OkHttp client allows a TLS 1.2 spec first,
 * then cleartext, then the compatible TLS spec. setBaseUrl must run before the first read of
 * apiInterface, because that read builds the Retrofit instance once with whatever getBaseUrl
 * returns.
 */
package com.fenrivel.base.requests.api

import api.ReceiptApi
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.TlsVersion
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private var baseUrl: String = ""

    fun getBaseUrl(): String = baseUrl

    fun setBaseUrl(value: String) {
        baseUrl = value
    }

    /**
     * The spec keeps MODERN_TLS as its base but narrows it to TLS 1.2 only, with every enabled
     * cipher suite allowed.
     */
    private var tlsSpec: ConnectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
        .tlsVersions(TlsVersion.TLS_1_2)
        .allEnabledCipherSuites()
        .build()

    private val connectionSpecs: List<ConnectionSpec> =
        listOf(tlsSpec, ConnectionSpec.CLEARTEXT, ConnectionSpec.COMPATIBLE_TLS)

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectionSpecs(connectionSpecs)
        .addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original: Request = chain.request()
                // The request is rebuilt with its own method and body, so it goes on unchanged.
                val requestBuilder: Request.Builder = original.newBuilder().method(original.method, original.body)
                return chain.proceed(requestBuilder.build())
            }
        })
        .build()

    /**
     * Built on first access and then reused, so a later setBaseUrl call does not change this
     * instance.
     */
    val apiInterface: ReceiptApi by lazy {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
        retrofit.create(ReceiptApi::class.java)
    }
}
