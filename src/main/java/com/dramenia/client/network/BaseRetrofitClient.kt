/*
 * Builds Retrofit service proxies for several backend hosts. Each getter pairs a shared OkHttp
 * client and a Gson converter with a fixed base URL passed through parseUrl. Subclasses pass an
 * interface class and get back Retrofit's generated implementation. Every getter except
 * getServiceVIP2 uses the form-encoded client from the companion object.
 */
package com.dramenia.client.network

import com.dramenia.client.model.http.parseUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseRetrofitClient {

    /**
     * Builds a new Retrofit instance on every call, so callers wanting one proxy should keep the
     * result. Requests still share one OkHttpClient and its connections.
     */
    fun <S> getService(serviceClass: Class<S>): S {
        return Retrofit.Builder().client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create()).baseUrl(parseUrl("https://erp4.api.release.service.example/"))
            .build()
            .create(serviceClass)
    }

    fun <S> getService2(serviceClass: Class<S>): S {
        return Retrofit.Builder().client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create()).baseUrl(parseUrl("https://erp.service.example/"))
            .build().create(serviceClass)
    }

    fun <S> getService3(serviceClass: Class<S>): S {
        return Retrofit.Builder().client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(parseUrl("http://router.api.release.learning.example/"))
            .build().create(serviceClass)
    }

    fun <S> getService4(serviceClass: Class<S>): S {
        return Retrofit.Builder().client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(parseUrl("https://pt.service.example"))
            .build().create(serviceClass)
    }

    fun <S> getService5(serviceClass: Class<S>): S {
        return Retrofit.Builder().client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(parseUrl("https://trm.api.release.service.example"))
            .build().create(serviceClass)
    }

    fun <S> getService6(serviceClass: Class<S>): S {
        return Retrofit.Builder().client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(parseUrl("http://203.0.113.10:8889"))
            .build().create(serviceClass)
    }

    fun <S> getService7(serviceClass: Class<S>): S {
        return Retrofit.Builder().client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(parseUrl("https://rtsserver.service.example/"))
            .build().create(serviceClass)
    }

    /**
     * Uses the same base URL and client as getService7, so the two return equivalent services.
     */
    fun <S> getServiceVIP(serviceClass: Class<S>): S {
        return Retrofit.Builder().client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create()).baseUrl(parseUrl("https://rtsserver.service.example/"))
            .build()
            .create(serviceClass)
    }

    /**
     * Differs from getServiceVIP only in its client, whose interceptor sets Content-Type to
     * application/json instead of form-encoded.
     */
    fun <S> getServiceVIP2(serviceClass: Class<S>): S {
        return Retrofit.Builder().client(okHttpClient2)
            .addConverterFactory(GsonConverterFactory.create()).baseUrl(parseUrl("https://rtsserver.service.example/"))
            .build()
            .create(serviceClass)
    }


    /**
     * Both clients are fetched once, when the companion is first initialized, and are then reused
     * by every getter in every subclass. They come from the OkHttpUtil singleton, so they are the
     * very objects it caches.
     */
    companion object {
        private val okHttpClient = OkHttpUtil.mInstance.getHttpClient()
        private val okHttpClient2 = OkHttpUtil.mInstance.getHttpClient2()
    }
}
