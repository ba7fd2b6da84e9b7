package com.norrito.mods.allmods

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): MainActivity against the API stand-in; prints what the home list shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        println("API stand-in at ${server.url}")
        launchHome().titles().forEach { println(it) }
    }
}
