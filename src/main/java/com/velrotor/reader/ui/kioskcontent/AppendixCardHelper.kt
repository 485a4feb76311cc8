/*
 * Fills the horizontal carousel inside an AppendixCardViewHolder from a list of provisional items,
 * where a null list gives an empty carousel. Each bind call attaches the helper's layout manager,
 * adds a divider if none exists and sets a fresh adapter. Each row shows a front page image, title
 * and date. Tapping the image looks up the item's catalog off the main thread. It then either
 * starts SpreadActivity with the downloaded catalog or hands the item to the activity's openItem.
 */
package com.velrotor.reader.ui.kioskcontent

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.android.SystemUtil
import com.velrotor.reader.base.utils.loadImage
import com.velrotor.reader.base.utils.extensions.inflate
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.view.DividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class AppendixCardHelper(private val activity: BaseActivity, private val provisionals: List<ProvisionalItem>?) {

    /**
     * One instance is shared by every bind call, and RecyclerView rejects a LayoutManager already
     * attached to another RecyclerView, so a helper serves one holder at a time.
     */
    private val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

    fun bind(holder: AppendixCardViewHolder) {
        holder.recyclerView.layoutManager = layoutManager
        // The divider is added once; a rebound holder keeps the one it has.
        if (holder.recyclerView.itemDecorationCount == 0) {
            holder.recyclerView.addItemDecoration(DividerItemDecoration(Application.getAppContext(), LinearLayoutManager.HORIZONTAL))
        }
        // A new adapter on each bind makes the carousel redraw from the helper's list rather than
        // reuse a previous adapter's rows.
        holder.recyclerView.adapter = AppendixAdapter()
    }

    inner class AppendixAdapter : RecyclerView.Adapter<AppendixAdapter.ViewHolder>() {
        init {
            // Stable ids come from getItemId, letting RecyclerView keep views tied to the same
            // customer and catalog across changes.
            setHasStableIds(true)
        }

        private fun createClickListener(item: ProvisionalItem?): View.OnClickListener {
            return View.OnClickListener { onCardClicked(item) }
        }

        /**
         * A null item does nothing. Otherwise progress is shown at once, and the database read
         * runs on Dispatchers.Default. The branch, including starting an activity, runs back on
         * Main.
         */
        private fun onCardClicked(item: ProvisionalItem?) {
            item?.let {
                activity.showProgress(true)
                GlobalScope.launch(Dispatchers.Main) {
                    val (hasCachedCatalog, catalog) = withContext(Dispatchers.Default) {
                        val catalog = DatabaseHelper.getInstance().getCatalog(item.customer, item.catalog)
                        // A catalog that is absent from the database counts as not cached, because
                        // null compared with true is false.
                        val hasCachedCatalog = catalog?.isDownloaded() == true
                        Pair(hasCachedCatalog, catalog)
                    }

                    if (hasCachedCatalog) {
                        Intent(activity, SpreadActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            // The cast cannot fail here: hasCachedCatalog is true only when the
                            // lookup returned a catalog.
                            putExtra("com.velrotor.reader.catalog", catalog as Catalog)
                            putExtra("com.velrotor.reader.provisional", item)
                            activity.startActivity(this)
                        }
                        // The kiosk activity is finished after the spread opens only when
                        // SystemUtil.shouldCloseKiosk says so.
                        if (SystemUtil.shouldCloseKiosk()) {
                            activity.finish()
                        }
                    } else {
                        activity.openItem(item, null, false, 0)
                    }
                }
            }
        }

        /**
         * A null list reports zero rows, so getItemId and onBindViewHolder, which use !!, are
         * called only when the list exists.
         */
        override fun getItemCount(): Int = provisionals?.size ?: 0

        override fun getItemId(position: Int): Long {
            return with(provisionals!![position]) {
                // The id is the hash of customer + catalog widened to Long, so two items with
                // equal customer and catalog share one id.
                val key = customer + catalog
                key.hashCode().toLong()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent.inflate(R.layout.appendix_item))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Rows without a largest front page show no image or text and take no taps, whatever
            // the recycled view last had.
            provisionals!![position].let { provisional ->
                provisional.largestFrontPage?.let {
                    holder.frontPageImage.loadImage(it.url, it.width, it.height)
                    holder.frontPageImage.setOnClickListener(createClickListener(provisional))
                    holder.appendixText.text = provisional.titleWithNoDate
                    // The publication date is formatted with the cover_card_date pattern, read
                    // from the volatile resources.
                    holder.appendixDate.text = DateHelper.formatDate(provisional.publicationDate, Application.getVolatileResources().getString(R.string.cover_card_date))
                } ?: run {
                    // Clearing through Glide cancels any pending load and drops the old cover, so
                    // a recycled view does not show the previous row's image.
                    Glide.with(holder.frontPageImage).clear(holder.frontPageImage)
                    holder.frontPageImage.setOnClickListener(null)
                    holder.appendixText.text = null
                    holder.appendixDate.text = null
                }
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val frontPageImage: AspectImageView = itemView.findViewById(R.id.front_page_image)!!
            val appendixText: TextView = itemView.findViewById(R.id.appendix_text)!!
            val appendixDate: TextView = itemView.findViewById(R.id.appendix_date)!!
        }
    }
}
