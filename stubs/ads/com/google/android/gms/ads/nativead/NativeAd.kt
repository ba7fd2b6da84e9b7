// Stand-in for the ads SDK's native ad: a plain ad with no content.
package com.google.android.gms.ads.nativead

class NativeAd
