/*
 * Tells the buy list's ListAdapter how to diff BuyItems: rows match by sku, and their contents
 * count as unchanged when sku and type both match, so a price change alone does not rebind.
 */
package com.velrotor.reader.ui.buy.adapter

import androidx.recyclerview.widget.DiffUtil
import com.velrotor.reader.ui.buy.data.BuyItem

object BuyItemDiffCallback : DiffUtil.ItemCallback<BuyItem>() {
    override fun areContentsTheSame(oldItem: BuyItem, newItem: BuyItem): Boolean = oldItem.skuDetails.sku == newItem.skuDetails.sku && oldItem.skuDetails.type == newItem.skuDetails.type
    override fun areItemsTheSame(oldItem: BuyItem, newItem: BuyItem): Boolean = oldItem.skuDetails.sku == newItem.skuDetails.sku
}
