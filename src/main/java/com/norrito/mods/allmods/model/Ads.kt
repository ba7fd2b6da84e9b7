/*
 * Holds one nullable native ad, typed as a BaseItem like Mod.
 */
package com.norrito.mods.allmods.model

import com.google.android.gms.ads.nativead.NativeAd

class Ads : BaseItem() {
    var ads : NativeAd?=null
}
