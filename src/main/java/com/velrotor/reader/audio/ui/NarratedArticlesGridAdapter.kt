/*
 * Shows a list of NarratedArticleItem objects in a RecyclerView, inflating one grid cell layout
 * per row. Each row's content and play state come from the item's own bind, and the adapter
 * decides only the close button's visibility, by position. Assigning items refreshes the whole
 * list.
 */
package com.velrotor.reader.audio.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.velrotor.reader.Application
import com.velrotor.reader.R

class NarratedArticlesGridAdapter(private val glide: RequestManager) :
    RecyclerView.Adapter<NarratedArticlesGridAdapter.NarratedArticleViewHolder>() {

    /**
     * Each lookup uses as?, so a view missing from the layout or of another type is null, and
     * every use goes through ?. and skips it.
     */
    inner class NarratedArticleViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val closeButton: Button? = itemView.findViewById<View>(R.id.af_audio_grid_item_close) as? Button
        val contentLayout: ConstraintLayout? = itemView.findViewById<View>(R.id.af_audio_grid_item_content) as? ConstraintLayout
        val coverImage: ImageView? = itemView.findViewById<View>(R.id.af_audio_grid_item_cover) as? ImageView
        val stateIcon: ImageView? = itemView.findViewById<View>(R.id.af_audio_grid_item_state) as? ImageView
        val durationText: TextView? = itemView.findViewById<View>(R.id.af_audio_grid_item_duration) as? TextView
        val titleText: TextView? = itemView.findViewById<View>(R.id.af_audio_grid_item_title) as? TextView
        val detailText: TextView? = itemView.findViewById<View>(R.id.af_audio_grid_item_detail) as? TextView
        val countText: TextView? = itemView.findViewById<View>(R.id.af_audio_grid_item_count) as? TextView
        val progressBar: ProgressBar? = itemView.findViewById<View>(R.id.af_audio_grid_item_progress) as? ProgressBar
        val descriptionText: TextView? = itemView.findViewById<View>(R.id.af_audio_grid_item_description) as? TextView
    }

    /**
     * A new list triggers notifyDataSetChanged and every row is redrawn; the items keep their own
     * play state across rebinds.
     */
    var items: List<NarratedArticleItem> = listOf()
        set(newListOfItems) {
            field = newListOfItems
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NarratedArticleViewHolder {
        return NarratedArticleViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.dialog_podcast__grid_list_item,
                    parent,
                    false
                )
        )
    }

    override fun onBindViewHolder(viewHolder: NarratedArticleViewHolder, position: Int) {
        // Visibility is set after bind so that it replaces whatever a recycled holder had:
        // position 0 is VISIBLE, position 1 is INVISIBLE on tablets and GONE on phones, and
        // positions 2 and up are GONE.
        items[position].bind(viewHolder, glide)
        // Only the first item shows the close button; on tablets the second keeps its space
        val closeButtonVisibility =
            if (position == 0) {
                View.VISIBLE
            } else if (position == 1 && Application.getAppResources().getBoolean(R.bool.tablet)) {
                View.INVISIBLE
            } else {
                View.GONE
            }
        viewHolder.closeButton?.visibility = closeButtonVisibility
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // The id is the article's hashCode widened to Long.
        return items[position].getNarratedArticle().hashCode().toLong()
    }
}
