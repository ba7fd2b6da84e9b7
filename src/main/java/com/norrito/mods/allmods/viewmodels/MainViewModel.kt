/*
 * Relays RestProvider results for the mod screens into fresh LiveData or callbacks. Each call
 * attaches a permanent observeForever observer and forwards values with postValue, so results can
 * arrive from any thread. The page field tracks the last loaded page of the mod list: getMods
 * loads the current page, and getModsNext requests the next page, moving page forward only when a
 * list arrives.
 */
package com.norrito.mods.allmods.viewmodels

import androidx.lifecycle.MutableLiveData

import com.norrito.mods.allmods.model.Ads
import com.norrito.mods.allmods.model.BaseItem
import com.norrito.mods.allmods.model.Mod

import okhttp3.ResponseBody

class MainViewModel: BaseViewModel() {

    var page = 1
    fun checkTds(url: String): MutableLiveData<String> {
        val data = MutableLiveData<String>()

        restProvider.checkTds(url).observeForever {
            // Null results are dropped, so the returned LiveData stays unset.
            if (it != null) data.postValue(it)
        }

        return data
    }

    fun getShaderAds(): MutableLiveData<Boolean> {
        val data = MutableLiveData<Boolean>()

        restProvider.getShaderAds().observeForever {
            // Unlike the other relays, a null result is forwarded here unchanged.
            data.postValue(it)
        }

        return data
    }

    fun getMods(listener: (list: ArrayList<BaseItem>) -> Unit) {
        restProvider.getMods("", page).observeForever { list ->
            if(list != null) {
                val targetList = ArrayList<BaseItem>()

                // Insertion at index 1 needs at least one mod, so an empty list is passed on
                // without an ad. For example, mods A, B, C become A, Ads, B, C.
                if(list.isNotEmpty()) {
                    targetList.addAll(list)
                    // ad slot right after the first mod
                    targetList.add(1, Ads())
                }

                listener.invoke(targetList)
            }
        }
    }

    fun getMod(mod: Mod): MutableLiveData<Mod> {
        val data = MutableLiveData<Mod>()

        restProvider.getMod(mod).observeForever { loaded ->
            if(loaded != null) {
                data.postValue(loaded)
            }
        }

        return data
    }

    fun getModsNext(listener: (list: ArrayList<BaseItem>) -> Unit) {
        restProvider.getMods("", page + 1).observeForever { list ->
            if(list != null) {
                // Advanced only on a non-null result, so a failed request leaves page as it was
                // and the same page is requested again next time.
                page += 1

                val targetList = ArrayList<BaseItem>()

                // Later pages are passed on without an ad slot.
                if(list.isNotEmpty()) {
                    targetList.addAll(list)
                }

                listener.invoke(targetList)
            }
        }
    }

    fun downloadMod(url: String): MutableLiveData<ResponseBody> {
        val data = MutableLiveData<ResponseBody>()

        restProvider.downloadFile(url).observeForever {
            if (it != null) data.postValue(it)
        }

        return data
    }

}
