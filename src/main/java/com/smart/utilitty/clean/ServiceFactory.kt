package com.smart.utilitty.clean

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Executor

/**
 * One shared HTTP client and Gson instance back every service created here.
 */
object ServiceFactory {
    private val loggingInterceptor = LoggingInterceptor()
    private val client: HttpClient
    private val gson: Gson

    init {
        val builder = HttpClient.Builder()
        builder.interceptors.add(loggingInterceptor)
        client = HttpClient(builder)

        val gsonBuilder = GsonBuilder()
        gson = gsonBuilder.create()
        // With Level NONE the interceptor stays in the chain but logs nothing.
        loggingInterceptor.level = LoggingInterceptor.Level.NONE
    }

    fun <T> create2(serviceClass: Class<T>, url: String): T {
        val builder = RestClient.Builder()
        Objects.requireNonNull(url, "baseUrl == null")
        val baseUrl = WebUrl.parse(url)
        Objects.requireNonNull(baseUrl, "baseUrl == null")
        val pathSegments = baseUrl.pathSegments
        if ("" != pathSegments[pathSegments.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
        }
        builder.baseUrl = baseUrl
        Objects.requireNonNull(gson, "gson == null")
        builder.converterFactories.add(GsonBodyConverterFactory(gson))

        Objects.requireNonNull(client, "client == null")
        Objects.requireNonNull(client, "factory == null")
        builder.callFactory = client
        if (builder.baseUrl == null) {
            throw IllegalStateException("Base URL required.")
        }

        val callFactory = builder.callFactory ?: HttpClient()
        val callbackExecutor: Executor = builder.callbackExecutor ?: builder.platform.defaultCallbackExecutor()
        val callAdapterFactories = ArrayList(builder.callAdapterFactories)
        val platform: Platform = builder.platform
        val executorAdapterFactory = ExecutorCallAdapterFactory(callbackExecutor)

        // Factories from the builder come before the built-in ones. The executor adapter is always
        // added last.
        callAdapterFactories.addAll(
            if (platform.hasJava8Types) listOf(FutureCallAdapterFactory.INSTANCE, executorAdapterFactory)
            else listOf(executorAdapterFactory)
        )

        // Capacity is the builder's converters, plus the standard one, plus the Optional one when
        // the platform has Java 8 types.
        val converterFactories = ArrayList<BodyConverter.Factory>(
            builder.converterFactories.size + 1 + if (builder.platform.hasJava8Types) 1 else 0
        )

        // The standard converter goes before the Gson one added above, and the Optional converter
        // goes last.
        converterFactories.add(StandardConverterFactory())
        converterFactories.addAll(builder.converterFactories)
        converterFactories.addAll(
            if (builder.platform.hasJava8Types) listOf(OptionalBodyConverterFactory.INSTANCE) else emptyList()
        )

        val restClient = RestClient(
            callFactory,
            builder.baseUrl,
            Collections.unmodifiableList(converterFactories),
            Collections.unmodifiableList(callAdapterFactories),
            callbackExecutor,
            builder.validateEagerly
        )

        restClient.validateServiceInterface(serviceClass)

        // The cast holds because the proxy implements only serviceClass. Every call on it goes
        // through ServiceInvocationHandler.
        return Proxy.newProxyInstance(
            serviceClass.classLoader,
            arrayOf(serviceClass),
            ServiceInvocationHandler(restClient, serviceClass)
        ) as T
    }
}
