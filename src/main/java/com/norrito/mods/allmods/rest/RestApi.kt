/*
 * Declares the Retrofit endpoints for mod pages, paged mod lists, file downloads, a plain-text URL
 * check and an ads flag, and builds one shared proxy for them. The first create() call builds an
 * OkHttp client that logs full request and response bodies, and Retrofit instances are created
 * from that client; every later call returns the cached proxy.
 */
package com.norrito.mods.allmods.rest

import com.norrito.mods.allmods.model.Mod

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface RestApi {

    @POST("/pageAll")
    fun getPage(@Body mod: Mod): Call<Mod>

    @GET("/modsAll")
    fun getAllAddons(@Query("sort") sort: String, @Query("page") page: Int): Call<ArrayList<Mod>>

    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>

    @GET
    fun checkTds(@Url url: String): Call<String>

    @GET("/getAllAds")
    fun getShaderAds(): Call<Boolean>

    companion object {

        @Volatile
        private var INSTANCE: RestApi? = null

        var BASE_URL = "https://mods-api.example"

        // Skips locking once cached. BASE_URL is read only on first build, so later changes to it
        // don't apply.
        fun create(): RestApi {

            val prevInstance = INSTANCE
            if (prevInstance != null) {
                return prevInstance
            }

            return synchronized(this) {
                val interceptor = HttpLoggingInterceptor()
                interceptor.level = HttpLoggingInterceptor.Level.BODY

                val httpClient = OkHttpClient.Builder()
                // 3xx responses are handed back to the caller as they are instead of being
                // followed.
                httpClient.followRedirects(false)

                httpClient.addInterceptor(interceptor)
                val okClient = httpClient.build()

                // The scalars converter is added before Gson, so String results such as checkTds
                // are read as raw text and not parsed as JSON.
                val retrofit = Retrofit.Builder().baseUrl(BASE_URL)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(okClient)
                        .build()

                retrofit.create(RestApi::class.java).also { INSTANCE = it }
            }
        }
    }
}
