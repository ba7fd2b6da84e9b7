/*
 * Mutable Int icon, URL and name, defaulting to zero and empty strings.
 */
package com.norrito.mods.allmods.model

class Apk {
    var icon : Int = 0
    var url : String = ""
    var name : String = ""
}
