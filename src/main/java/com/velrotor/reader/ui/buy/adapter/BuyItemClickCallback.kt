package com.velrotor.reader.ui.buy.adapter

import com.velrotor.reader.ui.buy.data.BuyItem

/** Told which buy button the user tapped. */
interface BuyItemClickCallback {
    /**
     * Receives the item of the tapped button.
     */
    fun onItemClicked(item: BuyItem)
}
