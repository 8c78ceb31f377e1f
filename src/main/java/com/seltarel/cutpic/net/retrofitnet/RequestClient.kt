/*
 * Builds Retrofit interfaces for a given base URL. They all share one OkHttpClient, use RxJava2
 * Observables as the call type and read bodies as plain strings. The single endpoint uploads one
 * multipart part to api/v1/matting.
 */
package com.seltarel.cutpic.net.retrofitnet

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

object RequestClient {
    /**
     * One client for every interface built here, so they share its connection pool.
     */
    private val client = OkHttpClient()

    /**
     * A new Retrofit is built on each call; Retrofit rejects a base URL that does not end with
     * "/".
     */
    fun getUrlApiInstance(url: String): RequestApi = Retrofit.Builder()
        .baseUrl(url)
        .client(client)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()
        .create(RequestApi::class.java)

    interface RequestApi {
        /** Uploads the picture to the matting server; the answer is its JSON text. */
        @Multipart
        @POST("api/v1/matting")
        fun getGoodsImg(@Part file: MultipartBody.Part): Observable<String>
    }
}
