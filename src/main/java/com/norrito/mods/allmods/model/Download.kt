/*
 * Serializable download entry; only the download flag is publicly settable, others are vals or
 * privately set.
 */
package com.norrito.mods.allmods.model

import java.io.Serializable

class Download : Serializable {
    var download : Boolean = false
    val title : String = ""
    val url : String = ""
    val fileName : String = ""
    var length : Long = 0
        private set

}
