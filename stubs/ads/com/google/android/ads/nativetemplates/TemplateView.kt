// Stand-in for the ads SDK's native template view: it shows the word "Ad" once an ad is set.
package com.google.android.ads.nativetemplates

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd

class TemplateView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun setNativeAd(ad: NativeAd) {
        text = "Ad"
    }
}
