/*
 * Inflates item_ads and looks up its one TemplateView, in the shape of a generated view binding.
 */
package com.norrito.mods.allmods.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.ads.nativetemplates.TemplateView
import com.norrito.mods.allmods.R

/**
 * The view binding of item_ads, written by hand.
 */
class ItemAdsBinding(val root: View) {
    val myTemplate: TemplateView = root.findViewById(R.id.myTemplate)

    companion object {
        // As with LayoutInflater.inflate, when attachToParent is true and parent is non-null, root
        // becomes the parent rather than the new row, and the lookup searches the parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemAdsBinding(inflater.inflate(R.layout.item_ads, parent, attachToParent))
    }
}
