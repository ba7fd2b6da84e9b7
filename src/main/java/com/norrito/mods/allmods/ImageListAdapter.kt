/*
 * Serves each Image in the list as a center-cropped ImageView built in code, with no layout file,
 * and loads its url through Glide on bind. skipMemoryCache means each bind loads again from
 * Glide's disk cache or the network rather than from memory.
 */
package com.norrito.mods.allmods

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrito.mods.allmods.model.Image

/**
 * The pages of a mod's image pager, each an image loaded from image.url.
 */
class ImageListAdapter(val list: ArrayList<Image>) : RecyclerView.Adapter<ImageListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ImageView(parent.context)
        // ViewPager2 requires its pages to fill the pager on both axes and throws
        // IllegalStateException otherwise.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide.with(view) ties the request to the view's host lifecycle, and into cancels any
        // earlier load on a recycled view.
        Glide.with(holder.view).load(list[position].url).skipMemoryCache(true).into(holder.view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(val view: ImageView) : RecyclerView.ViewHolder(view)
}
