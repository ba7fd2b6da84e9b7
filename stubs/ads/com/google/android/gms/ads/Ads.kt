// Stand-in for the ads SDK, which can't be had here: the members that the app calls, serving no
// real ads and sending nothing to a network. A load hands its callback a plain ad on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(private val loaded: (NativeAd) -> Unit) {

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { loaded(NativeAd()) }
    }

    class Builder(context: Context, adUnitId: String) {
        private var loaded: (NativeAd) -> Unit = {}

        fun forNativeAd(listener: (NativeAd) -> Unit) = apply { loaded = listener }

        fun withAdListener(listener: AdListener) = this

        fun build() = AdLoader(loaded)
    }
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class LoadAdError

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}
