/*
 * Wraps one billing SkuDetails and builds its button label by filling buy_item_format with the
 * description, then the price.
 */
package com.velrotor.reader.ui.buy.data

import com.android.billingclient.api.SkuDetails
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources

data class BuyItem(val skuDetails: SkuDetails) {

    fun formatLabel(appResources: AppResources): String = String.format(appResources.getString(R.string.buy_item_format), skuDetails.description, skuDetails.price)

}
