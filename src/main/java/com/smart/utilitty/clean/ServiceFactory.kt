/*
 * Builds Retrofit services for any base URL. All services share one OkHttpClient, one Gson
 * instance and a logging interceptor.
 */
package com.smart.utilitty.clean

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceFactory {
    private val loggingInterceptor = HttpLoggingInterceptor()
    private val client: OkHttpClient
    private val gson: Gson

    init {
        client = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()

        val gsonBuilder = GsonBuilder()
        gson = gsonBuilder.create()
        // The interceptor is set to log nothing; since the client holds this same instance, a
        // change to this level here affects every service.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * The base URL must end in /, or Retrofit throws IllegalArgumentException.
     */
    fun <T> createService(serviceClass: Class<T>, url: String): T {
        // Each call builds a new Retrofit, so callers that create services often may want to keep
        // the result.
        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
            .create(serviceClass)
    }
}
