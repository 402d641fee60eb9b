/*
 * Supplies the two OkHttpClient configurations used by the Retrofit clients, creating each on
 * first request and caching it in one lazily built instance. Both use 60-second timeouts and a
 * logging interceptor that forwards messages to httpLog. They differ only in the Content-Type
 * header that their last interceptor sets on each request.
 */
package com.dramenia.client.network

import com.parkingwang.okhttp3.LogInterceptor.LogInterceptor
import com.dramenia.client.util.httpLog
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.Interceptor
import java.util.concurrent.TimeUnit

class OkHttpUtil private constructor() {

    private var okHttpClient: OkHttpClient? = null
    private var okHttpClient2: OkHttpClient? = null
    private val okHttpLog:OkHttpLog by lazy { OkHttpLog() }//writes http log messages to the app log

    private val connectionTime:Long = 60
    private val writeTime:Long = 60
    private val readTime:Long = 60

    /**
     * Builds the client on the first call and returns the cached one afterwards. The non-null
     * assertion holds because the field is only ever assigned, never cleared.
     */
    fun getHttpClient():OkHttpClient{
        if(okHttpClient==null){
            // OkHttp runs interceptors in the order they are added, so the logger wraps the header
            // interceptor.
            okHttpClient = OkHttpClient.Builder()
                .connectTimeout(connectionTime, TimeUnit.SECONDS)
                .readTimeout(readTime, TimeUnit.SECONDS)
                .writeTimeout(writeTime, TimeUnit.SECONDS)
                .addInterceptor(LogInterceptor(okHttpLog))//log http messages
                .addInterceptor(HeadIntercept())//set header Content-Type: application/x-www-form-urlencoded
                .build()
        }
        return okHttpClient!!
    }

    fun getHttpClient2():OkHttpClient{
        if(okHttpClient2==null){
            okHttpClient2 = OkHttpClient.Builder()
                .connectTimeout(connectionTime, TimeUnit.SECONDS)
                .readTimeout(readTime, TimeUnit.SECONDS)
                .writeTimeout(writeTime, TimeUnit.SECONDS)
                .addInterceptor(LogInterceptor(okHttpLog))//log http messages
                .addInterceptor(HeadIntercept2())//set header Content-Type: application/json
                .build()
        }
        return okHttpClient2!!
    }

    companion object {
        /**
         * Synchronized lazy creation yields a single OkHttpUtil, so both cached clients are shared
         * process-wide.
         */
        val mInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OkHttpUtil()
        }
    }

    class OkHttpLog : LogInterceptor.Logger{
        override fun log(message: String?) {
            httpLog(message)
        }
    }

    class HeadIntercept : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // header() replaces any existing Content-Type value rather than adding a second one,
            // so the request passed on carries only this value.
            val request = chain.request().newBuilder()
                .header("Content-Type", "application/x-www-form-urlencoded").build()
            return chain.proceed(request)
        }
    }

    class HeadIntercept2 : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
                .header("Content-Type", "application/json").build()
            return chain.proceed(request)
        }
    }

}
