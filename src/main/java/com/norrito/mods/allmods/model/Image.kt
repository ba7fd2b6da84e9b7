/*
 * Serializable holder of one read-only image URL, defaulting to empty.
 */
package com.norrito.mods.allmods.model

import java.io.Serializable

class Image : Serializable {
    val url : String = ""
}
