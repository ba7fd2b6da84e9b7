/*
 * Hosts every screen as a fragment in R.id.container: the splash first, then the home list, then
 * mod pages stacked on top. The splash and home replace the container without a back stack entry,
 * while openMod adds one so Back returns to the list. A fresh start shows the splash. After
 * recreation the fragment manager restores whatever was showing.
 */
package com.norrito.mods.allmods

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.norrito.mods.allmods.fragments.HomeFragment
import com.norrito.mods.allmods.fragments.ModFragment
import com.norrito.mods.allmods.fragments.SplashFragment
import com.norrito.mods.allmods.model.Mod

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // savedInstanceState is non-null on recreation, when the fragment manager brings back the
        // last fragment itself; showing the splash then would start the app over.
        if (savedInstanceState == null) show(SplashFragment())
    }

    /**
     * Shows the home list with nothing behind it.
     */
    fun openHome() {
        // Popping with a null name and INCLUSIVE clears every entry, so Back from home leaves the
        // activity instead of returning to a mod page.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        show(HomeFragment())
    }

    fun openMod(mod: Mod, position: Int) {
        // bundleOf accepts Mod only if it is Parcelable or Serializable and throws
        // IllegalArgumentException otherwise. ModFragment reads both keys from its arguments.
        val fragment = ModFragment().apply { arguments = bundleOf("mod" to mod, "position" to position) }
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
