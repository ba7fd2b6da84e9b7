/*
 * Looks up the home layout's views by id once, when the binding is built. A missing id makes
 * construction throw NullPointerException, because each property is non-null.
 */
package com.norrito.mods.allmods.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrito.mods.allmods.R

/**
 * The view binding of fragment_home, written by hand.
 */
class FragmentHomeBinding(val root: View) {
    val progressBar: View = root.findViewById(R.id.progressBar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val dialogInstall: View = root.findViewById(R.id.dialogInstall)

    companion object {
        fun bind(view: View) = FragmentHomeBinding(view)
    }
}
