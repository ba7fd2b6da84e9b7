/*
 * Serializable mod entry with string fields, optional image and download lists and a position; two
 * helpers pick entries from images.
 */
package com.norrito.mods.allmods.model

import java.io.Serializable

class Mod : BaseItem(),Serializable {
    var title : String = ""
    var image : String = ""
    var category : String = ""
    var post : String = ""
    var views : String = ""
    var rates : String = ""
    var patch : String = ""
    var cookie : String = ""
    var nativ_1 : String = ""
    var nativ_2 : String = ""
    var nativ_3 : String = ""
    var nativ_4 : String = ""
    var inter_1 : String = ""
    var inter_2 : String = ""
    var support : String = ""
    var url : String = ""
    var images: ArrayList<Image>? = null
    var downloads: ArrayList<Download>? = null
    var text: String? = null
    /**
     * Throws if images is null or empty; otherwise returns element 0.
     */
    fun getFirstImage() : Image{
        return images!![0]
    }
    var position : Int = 0
    /**
     * A null images list gives an empty result; a non-null list must hold at least three entries,
     * since elements 1 and 2 are copied.
     */
    fun getImageList() : ArrayList<Image>{
        val imgList = ArrayList<Image>()
        images?.let {
            imgList.add(it[1])
            imgList.add(it[2])
        }
        return imgList
    }

}
