/*
 * Keeps app-wide ad state in a companion object: a flag taken from the server, one interstitial,
 * and two native ads that screens read directly. Until setAds passes true, loadNativ,
 * loadNativList and loadInter return without asking for anything. Native loads write their ad into
 * native or nativeList when the loader calls back. showInter uses up the interstitial, and a new
 * one is requested after each dismissal. onCreate must run before setAds, because loadInter uses
 * app as its context.
 */
package com.norrito.mods.allmods

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Holds the shared ads. Nothing is loaded while the server's ads flag is off.
 */
class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        // loadInter reads app, so this lateinit has to be set before any setAds call; reading it
        // earlier throws UninitializedPropertyAccessException.
        app = this
    }

    companion object {
        private lateinit var app: Application
        private var ads = false
        private var inter: InterstitialAd? = null

        var native: NativeAd? = null
        var nativeList: NativeAd? = null

        /**
         * Every call with true asks for another interstitial, which replaces whatever inter holds
         * once it loads.
         */
        fun setAds(ads: Boolean) {
            this.ads = ads
            loadInter()
        }

        fun loadNativ(context: Context) = loadNative(context) { native = it }

        fun loadNativList(context: Context) = loadNative(context) { nativeList = it }

        /**
         * Only the success callback writes a field, so a failed load leaves native or nativeList
         * as it was, whether null or an older ad.
         */
        private fun loadNative(context: Context, loaded: (NativeAd) -> Unit) {
            if (!ads) return
            AdLoader.Builder(context, context.getString(R.string.nativ)).forNativeAd(loaded).build()
                .loadAd(AdRequest.Builder().build())
        }

        private fun loadInter() {
            if (!ads) return
            // Only onAdLoaded assigns inter. After a failed load inter stays null, and showInter
            // goes straight to its callback.
            InterstitialAd.load(app, app.getString(R.string.inter), AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        inter = ad
                    }
                })
        }

        /**
         * Runs the callback once a loaded interstitial is dismissed, or at once when ads are off or
         * none has loaded.
         */
        fun showInter(activity: Activity, callback: () -> Unit) {
            // takeIf drops a held ad when ads have since been turned off. In that case, and when
            // inter is null, the callback runs synchronously and the function returns.
            val ad = inter.takeIf { ads } ?: return callback()
            // Cleared before showing, so a second call while this ad is up runs its callback at
            // once instead of showing the same ad again.
            inter = null
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    callback()
                    // The next interstitial is requested only after a dismissal, so a later
                    // showInter has one ready if it has loaded by then.
                    loadInter()
                }
            }
            ad.show(activity)
        }
    }
}
