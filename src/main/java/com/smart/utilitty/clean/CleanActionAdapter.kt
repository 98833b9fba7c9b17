/*
 * Shows exactly four clean actions, mapping positions 0 to 3 to Space, Ram, Cache and Battery,
 * each bound with a fixed title, a drawable and the size text at the same index of sizes. Every
 * row uses the one layout chosen by viewType, and a tap passes that row's category to
 * onActionClick.
 */
package com.smart.utilitty.clean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CleanActionAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * getItemViewType returns this for every position, so changing it switches all rows at once; 0
     * selects the list layout and any other value the grid layout.
     */
    var viewType: Int = 0
    var onActionClick: ((StorageCategory) -> Unit)? = null

    /**
     * Read by position in onBindViewHolder, so it needs at least getItemCount() entries; each
     * entry starts empty.
     */
    val sizes: Array<String> =
        arrayOf("", "", "", "")


    /**
     * Must match the four cases in onBindViewHolder; a position of 4 or higher would reach its
     * RuntimeException.
     */
    override fun getItemCount(): Int = 4

    override fun getItemViewType(position: Int) = viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ActionViewHolder(
            LayoutInflater.from(parent.context).inflate(
                if (viewType == 0) R.layout.item_main_action_list else R.layout.item_main_action_grid,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val action = when (position) {
            0 -> StorageCategory.Space
            1 -> StorageCategory.Ram
            2 -> StorageCategory.Cache
            3 -> StorageCategory.Battery
            else -> throw RuntimeException("not implemented clean action")
        }
        (holder as ActionViewHolder).bind(action, sizes[position])
    }

    /**
     * A tap is dropped silently when onActionClick is null.
     */
    private fun CleanActionAdapter.onItemClick(action: StorageCategory, v: View) {

        onActionClick?.invoke(action)
    }

    inner class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = itemView.findViewById(R.id.iv_clean_icon)
        private val title: TextView = itemView.findViewById(R.id.txt_title)
        private val size: TextView = itemView.findViewById(R.id.txt_size)

        fun bind(action: StorageCategory, sizeText: String) {
            title.text = when (action) {
                StorageCategory.Space -> "Increase space"
                StorageCategory.Ram -> "Free up RAM"
                StorageCategory.Cache -> "Clear  cache"
                StorageCategory.Battery -> "Extend battery life"
            }
            size.text = sizeText
            icon.setImageResource(when (action) {
                StorageCategory.Space -> R.drawable.storage
                StorageCategory.Ram -> R.drawable.ram
                StorageCategory.Cache -> R.drawable.cache
                StorageCategory.Battery->R.drawable.battery
            })

            // Set again on each bind, so a recycled row reports the category it was last bound to.
            itemView.setOnClickListener { it ->
                onItemClick(action, it)
            }
        }
    }

    companion object
}
