/*
 * Shows a row of application icons in a RecyclerView: the owner fills the public apps list
 * directly and then calls a notify method, after which each row inflates item_app_icon and shows
 * the icon of the entry at its position.
 */
package com.smart.utilitty.clean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

internal class AppIconAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * onBindViewHolder and getItemCount read this list by position, so any change to it needs a
     * notify call afterwards.
     */
    val apps = ArrayList<AppEntry>()

    inner class AppIconViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.iv_app_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_app_icon, parent, false)
        return AppIconViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as AppIconViewHolder) {
            // A null icon clears what a recycled view showed before.
            iconView.setImageDrawable(apps[position].icon)
        }
    }

    override fun getItemCount(): Int = apps.size
}
