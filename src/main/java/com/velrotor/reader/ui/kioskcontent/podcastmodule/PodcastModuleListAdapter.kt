/*
 * Feeds a list of PodcastKioskItem rows to a RecyclerView, where each position's item binds itself
 * to the holder it is given. setItems swaps the whole list and redraws every row. The holder looks
 * up its child views once, at creation, and keeps the player subscription of whichever item was
 * last bound to it.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import io.reactivex.disposables.CompositeDisposable

class PodcastModuleListAdapter(
) : RecyclerView.Adapter<PodcastModuleListAdapter.PodcastModuleItemViewHolder>() {

    private var items = emptyList<PodcastKioskItem>()

    /**
     * Two rows share an id whenever their episodes have equal hash codes.
     */
    override fun getItemId(position: Int): Long = items[position].podcastEpisode.hashCode().toLong()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
    ) =
            PodcastModuleItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.a1, parent, false)
            )

    override fun onBindViewHolder(
            holder: PodcastModuleItemViewHolder,
            position: Int
    ) = items[position].bind(holder)

    /**
     * The list reference is kept as given; notifyDataSetChanged rebinds every visible row, so each
     * bind starts a new player subscription.
     */
    fun setItems(newListOfViewModels: List<PodcastKioskItem>) {
        items = newListOfViewModels
        notifyDataSetChanged()
    }

    inner class PodcastModuleItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val itemContainer: View = view

        /**
         * Each as? cast gives null when the layout lacks the view or it has another type, which is
         * why bind uses ?. for every view.
         */
        val thumbnail: ImageView? = view.findViewById<View>(R.id.X) as? ImageView

        val playIcon: ImageView? = view.findViewById<View>(R.id.b0) as? ImageView

        val episodeTitleText: TextView? = view.findViewById<View>(R.id.d0) as? TextView

        val infoText: TextView? = view.findViewById<View>(R.id.U) as? TextView

        val durationText: TextView? = view.findViewById<View>(R.id.X4) as? TextView

        val clickArea: ConstraintLayout? = view.findViewById<View>(R.id.G0) as? ConstraintLayout

        val progressBar: ProgressBar? = view.findViewById<View>(R.id.i1) as? ProgressBar

        val podcastTitleText: TextView? = view.findViewById<View>(R.id.Y4) as? TextView

        /** The player-state subscription of the item last bound to this holder. */
        var disposables: CompositeDisposable? = null

    }
}
