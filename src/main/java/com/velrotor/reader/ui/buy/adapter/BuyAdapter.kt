/*
 * Shows purchasable items as a list of buttons, one per BuyItem. ListAdapter diffs each submitted
 * list through BuyItemDiffCallback. Holder creation only inflates the row and finds its button.
 * Each bind sets the label from the item's formatLabel and routes taps to the callback with that
 * row's item.
 */
package com.velrotor.reader.ui.buy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.ui.buy.data.BuyItem

class BuyAdapter(
        private val appResources: AppResources,
        private val callback: BuyItemClickCallback
) : ListAdapter<BuyItem, BuyAdapter.BuyViewHolder>(BuyItemDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_buy, parent, false)
        return BuyViewHolder(appResources, view)
    }

    override fun onBindViewHolder(holder: BuyViewHolder, position: Int) {
        val buyItem = getItem(position)
        // The listener is replaced on every bind, so a recycled button reports the item it now
        // shows, not the one it held before.
        holder.buyButton.setOnClickListener { onBuyItemClicked(buyItem) }
        holder.bind(buyItem)
    }

    private fun onBuyItemClicked(item: BuyItem) {
        callback.onItemClicked(item)
    }

    class BuyViewHolder(private val appResources: AppResources, itemView: View) : RecyclerView.ViewHolder(itemView) {

        val buyButton: Button = itemView.findViewById<Button>(R.id.buy_item)!!

        fun bind(element: BuyItem) {
            buyButton.text = element.formatLabel(appResources)
        }
    }
}
