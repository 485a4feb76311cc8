/*
 * Lists what the Play store offers for sale and starts a purchase. Once the view exists, a billing
 * client from the replaceable billingClientFactory connects. On success it asks the store about
 * one-off issue SKUs named customer_catalog and subscription SKUs named after customers. These
 * come from the host's provisional item, or else from the kiosk's titles via KioskRepository.
 * Store callbacks go through runOnUi, which drops them once the view is gone. A completed
 * purchase's token goes to LoginBuyActivity, and the client is closed together with the view.
 */
package com.velrotor.reader.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.TitlesKt
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.buy.adapter.BuyAdapter
import com.velrotor.reader.ui.buy.adapter.BuyItemClickCallback
import com.velrotor.reader.ui.buy.data.BuyItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Buying in the Play store (Play Billing): the issue to open ("<customer>_<catalog>", bought once) and
 * the subscriptions of its title ("<customer>"); without an issue, the latest issues of the kiosk's
 * titles and their subscriptions. A purchase goes to the server (its token as the credential) through
 * the login/buy screen. Without a store there is nothing to buy.
 */
class BuyFragment : BaseFragment(), BuyItemClickCallback, PurchasesUpdatedListener {

    lateinit var kioskRepository: KioskRepository

    /**
     * Null before the view is created and after onDestroyView; a click then starts no purchase.
     */
    private var billingClient: BillingClient? = null
    private lateinit var adapter: BuyAdapter
    private lateinit var status: TextView

    override fun injectDependencies() {
        GenericComponentWrapper.obtainComponent(requireActivity().application).injectBuyFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_buy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        status = view.findViewById<TextView>(R.id.buy_status)!!
        adapter = BuyAdapter(appResources, this)
        val list = view.findViewById<RecyclerView>(R.id.buy_list)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter

        status.setText(R.string.buy_loading)
        // Built through the companion factory, so a test can supply its own client.
        val client = billingClientFactory(requireContext(), this)
        billingClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                runOnUi {
                    // Any setup result other than OK shows the unavailable message instead of
                    // items.
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) loadItems(client) else showUnavailable()
                }
            }

            // A lost connection shows the unavailable message; no reconnect is tried here.
            override fun onBillingServiceDisconnected() {
                runOnUi { showUnavailable() }
            }
        })
    }

    override fun onDestroyView() {
        // The connection ends with the view, and the field is cleared so later clicks do nothing.
        billingClient?.endConnection()
        billingClient = null
        super.onDestroyView()
    }

    private fun loadItems(client: BillingClient) {
        // With a provisional item, only that issue and its customer's subscription are asked for;
        // customer "abc" with catalog 12 gives "abc_12" and "abc".
        val provisional = (activity as LoginBuyActivity).provisional
        if (provisional != null) {
            querySkus(client, listOf(issueSku(provisional)), listOf(provisional.customer))
            return
        }
        // Without one, the kiosk's titles serve as the subscription SKUs, and each title that has
        // a provisional issue adds that issue's SKU.
        val titles = UserConfig.getTitles().toList()
        // Fetched on an IO thread and delivered on the main thread, bound through bindToLifecycle;
        // an error shows the unavailable message.
        kioskRepository.getTitles(titles)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle<TitlesKt>())
            .subscribe({ result ->
                querySkus(client, result.items.mapNotNull { it.provisional }.map { issueSku(it) }, titles)
            }, { showUnavailable() })
    }

    /** Asks the store for the issues (bought once) and the subscriptions, and lists what it offers. */
    private fun querySkus(client: BillingClient, issues: List<String>, subscriptions: List<String>) {
        // The subscription query starts only after the issue query answers. The list is then
        // filled once, with issues first and subscriptions after.
        query(client, BillingClient.SkuType.INAPP, issues) { issueDetails ->
            query(client, BillingClient.SkuType.SUBS, subscriptions) { subscriptionDetails ->
                val items = (issueDetails + subscriptionDetails).map { BuyItem(it) }
                adapter.submitList(items)
                if (items.isEmpty()) showUnavailable() else status.setText(R.string.buy_choose)
            }
        }
    }

    private fun query(client: BillingClient, type: String, skus: List<String>, done: (List<SkuDetails>) -> Unit) {
        // An empty SKU list answers at once without asking the store, for example when no title
        // has a provisional issue.
        if (skus.isEmpty()) {
            done(emptyList())
            return
        }
        val params = SkuDetailsParams.newBuilder().setType(type).setSkusList(skus).build()
        client.querySkuDetailsAsync(params) { result, details ->
            runOnUi {
                // A failed query counts as offering nothing, so the other type can still be
                // listed.
                done(if (result.responseCode == BillingClient.BillingResponseCode.OK) details.orEmpty() else emptyList())
            }
        }
    }

    override fun onItemClicked(item: BuyItem) {
        val params = BillingFlowParams.newBuilder().setSkuDetails(item.skuDetails).build()
        billingClient?.launchBillingFlow(requireActivity(), params)
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        runOnUi {
            // Only the first purchase in the PURCHASED state counts; pending ones are passed over.
            val purchase = purchases?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            if (result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null) {
                (activity as LoginBuyActivity).onPurchased(purchase.purchaseToken)
            } else if (result.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                // Every outcome except a user cancel shows the failure message, including OK with
                // no completed purchase.
                status.setText(R.string.buy_failed)
            }
        }
    }

    private fun showUnavailable() {
        status.setText(R.string.buy_unavailable)
    }

    private fun runOnUi(action: () -> Unit) {
        // Runs on the UI thread, and skips the action when the fragment has no activity or no
        // view, since the actions touch views.
        activity?.runOnUiThread { if (view != null) action() }
    }

    companion object {
        /**
         * The issue's SKU name, for example customer "abc" with catalog 12 gives "abc_12".
         */
        fun issueSku(provisional: ProvisionalItem): String = "${provisional.customer}_${provisional.catalog}"

        /**
         * Connects to the store. Without a Play store the real client finds no billing service and
         * nothing is bought; a test may set a client of its own.
         */
        @JvmStatic
        var billingClientFactory: (Context, PurchasesUpdatedListener) -> BillingClient = { context, listener ->
            BillingClient.newBuilder(context).setListener(listener).enablePendingPurchases().build()
        }
    }
}
