/*
 * Wraps each RestApi call in its own MutableLiveData, which enqueue fills once from Retrofit's
 * callback. Every method builds a new API call, and each LiveData starts with no value, so
 * observers see nothing until the answer or failure arrives. A non-2xx response has a null body
 * and is reported the same way as a network failure.
 */
package com.norrito.mods.allmods.rest

import androidx.lifecycle.MutableLiveData
import com.norrito.mods.allmods.model.Mod
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each call posts the body of a successful response, or null when the request fails.
 */
class RestProvider {

    fun checkTds(url: String): MutableLiveData<String?> = enqueue(RestApi.create().checkTds(url))

    /**
     * Posts false, not null, when the request fails.
     */
    fun getShaderAds(): MutableLiveData<Boolean?> = enqueue(RestApi.create().getShaderAds(), false)

    fun getMods(sort: String, page: Int): MutableLiveData<ArrayList<Mod>?> =
        enqueue(RestApi.create().getAllAddons(sort, page))

    fun getMod(mod: Mod): MutableLiveData<Mod?> = enqueue(RestApi.create().getPage(mod))

    fun downloadFile(url: String): MutableLiveData<ResponseBody?> =
        enqueue(RestApi.create().downloadFileWithDynamicUrlSync(url))

    /**
     * failed is what both a failure and a missing body post; getShaderAds passes false so its
     * observers never receive null. postValue can be called from any thread and delivers on the
     * main thread.
     */
    private fun <T> enqueue(call: Call<T>, failed: T? = null): MutableLiveData<T?> {
        val data = MutableLiveData<T?>()
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                data.postValue(response.body() ?: failed)
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                data.postValue(failed)
            }
        })
        return data
    }
}
