package com.norrito.mods.allmods.databinding

import android.view.View

/**
 * The view binding of fragment_splash, written by hand.
 */
class FragmentSplashBinding(val root: View) {

    companion object {
        fun bind(view: View) = FragmentSplashBinding(view)
    }
}
