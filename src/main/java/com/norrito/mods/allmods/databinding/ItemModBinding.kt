/*
 * Inflates item_mod and looks up the image and name views of one mod row, in the shape of a
 * generated view binding.
 */
package com.norrito.mods.allmods.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norrito.mods.allmods.R

/**
 * The view binding of item_mod, written by hand.
 */
class ItemModBinding(val root: View) {
    val itemImage: ImageView = root.findViewById(R.id.itemImage)
    val itemName: TextView = root.findViewById(R.id.itemName)

    companion object {
        // When attachToParent is true and parent is non-null, inflate returns the parent, so root
        // and both lookups refer to the parent instead of the row.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemModBinding(inflater.inflate(R.layout.item_mod, parent, attachToParent))
    }
}
