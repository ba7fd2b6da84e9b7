/*
 * Binds each Apk in the list to an item_app row that shows its icon resource and name, and turns a
 * tap into a view intent for that package's store page. The click tries the market: scheme first.
 * When no activity can take it, the ActivityNotFoundException leads to the https store address for
 * the same id. The adapter reads the list it was given by position, so changes to that list show
 * only after the matching notify call.
 */
package com.norrito.mods.allmods

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrito.mods.allmods.model.Apk

/**
 * The promoted apps: a tap opens the store page of the package in apk.url.
 */
class AppAdapter(val context: Context, val list: ArrayList<Apk>) :
    RecyclerView.Adapter<AppAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val apk = list[position]
        holder.icon.setImageResource(apk.icon)
        holder.name.text = apk.name
        holder.itemView.setOnClickListener {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${apk.url}")))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${apk.url}"))
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.appIcon)
        val name: TextView = view.findViewById(R.id.appName)
    }
}
