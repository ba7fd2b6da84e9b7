/*
 * Shows a mixed list of mod entries and native ad slots in a RecyclerView. getItemViewType sorts
 * each entry into a view type, onCreateViewHolder inflates the matching binding, and
 * onBindViewHolder fills it. Mod rows load their image and title and pass taps to listener with
 * the row position. Ad rows take the shared ad from Application.nativeList, or request a new
 * native ad when that is null.
 */
package com.norrito.mods.allmods

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.norrito.mods.allmods.databinding.ItemAdsBinding
import com.norrito.mods.allmods.databinding.ItemModBinding
import com.norrito.mods.allmods.model.Ads
import com.norrito.mods.allmods.model.BaseItem
import com.norrito.mods.allmods.model.Mod

/**
 * list is also appended to from outside, by HomeFragment.getNext, which then notifies the inserted
 * range itself.
 */
class ModListAdapter(
    val list: ArrayList<BaseItem>, var listener: (Mod, position: Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not a Mod gets type 1 and is inflated as an ad row. onBindViewHolder
        // fills such a row only if the entry is an Ads.
        return if (list[position] is Mod) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) ViewHolder(
            ItemModBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        ) else ViewHolderAds(
            ItemAdsBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]

        // Holder type and item type are checked together, so a mismatched pair is left unbound.
        if (holder is ViewHolder && item is Mod) {
            Glide.with(holder.itemView.context)
                .load(item.image).skipMemoryCache(true).into(holder.view.itemImage)
            holder.view.itemName.text = item.title
            holder.itemView.setOnClickListener {
                // The index passed is the one captured when this row was bound.
                listener.invoke(item, position)
            }
        }

        if (holder is ViewHolderAds && item is Ads) {
            // Every bind overwrites item.ads with the shared value. A new request is made only
            // when that shared value is null.
            item.ads = Application.nativeList
            item.ads?.let { holder.view.myTemplate.setNativeAd(it) }
            if (item.ads == null) {
                // Each such bind sends its own request, using the ad unit id from R.string.nativ.
                val adLoader = AdLoader.Builder(
                    holder.itemView.context,
                    holder.itemView.context.resources.getString(R.string.nativ)
                ).forNativeAd { ad ->
                    item.ads = ad
                    // A holder recycled for another row meanwhile keeps that row's ad.
                    if (holder.bindingAdapterPosition == position) holder.view.myTemplate.setNativeAd(ad)
                }.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                    }
                }).build()
                // Loading is asynchronous, so forNativeAd runs later, possibly after the holder
                // has been rebound.
                adLoader.loadAd(AdRequest.Builder().build())
            }
        }
    }

    override fun getItemCount(): Int {
        // The count covers both mod and ad entries.
        return list.size
    }

    class ViewHolder(var view: ItemModBinding) : RecyclerView.ViewHolder(view.root)

    class ViewHolderAds(var view: ItemAdsBinding) : RecyclerView.ViewHolder(view.root)

}
