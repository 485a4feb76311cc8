/*
 * Holds one narrated article for the grid, along with its cached play state: which icon shows, and
 * whether the icon or the progress spinner is visible. bind copies the article's text, duration
 * and cover into a view holder and reapplies that cached state, so a recycled holder shows this
 * item's state and not the previous item's. setProgressVisible and setPlaying update the cached
 * state and push it to the holder at once. Taps on the content area or the close button go through
 * one listener to the NarratedArticlesItemCallback.
 */
package com.velrotor.reader.audio.ui

import android.text.format.DateUtils
import android.view.View
import com.bumptech.glide.RequestManager
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.utils.extensions.loadImage

class NarratedArticleItem(
    private val article: NarratedArticle,
    private val resources: AppResources,
    private val callback: NarratedArticlesItemCallback
) {

    /**
     * Cached display state starts as a visible play icon with no spinner; bind reads it and the
     * two setters write it.
     */
    private var imageVisibility = View.VISIBLE
    private var progressVisibility = View.GONE
    private var imageResId = R.drawable.dialog_podcast_list_icon_play

    /**
     * Dispatches on the tapped view's id: content reports the article, close reports a close, and
     * any other id does nothing.
     */
    private fun handleClick(item: NarratedArticleItem, view: View) {
        when (view.id) {
            R.id.af_audio_grid_item_content -> {
                item.callback.onArticleClicked(item.article)
            }
            R.id.af_audio_grid_item_close -> {
                item.callback.onCloseClicked()
            }
        }
    }

    private val clickListener = View.OnClickListener {
        handleClick(this@NarratedArticleItem, it)
    }

    fun bind(viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder, glide: RequestManager) {
        viewHolder.stateIcon?.setImageResource(imageResId)
        viewHolder.progressBar?.visibility = progressVisibility
        viewHolder.stateIcon?.visibility = imageVisibility

        viewHolder.titleText?.text = article.getTitle()
        // A negative slice count leaves the count text as it already was on the holder.
        if (article.sliceCount > -1 ) {
            viewHolder.countText?.text =
                resources.getFormattedString(
                    R.string.podcast_slice_count,
                    article.sliceCount
                )
        }
        viewHolder.detailText?.text = article.detail
        viewHolder.descriptionText?.text = article.description
        viewHolder.descriptionText?.visibility = if (article.description?.isNotBlank() == true) View.VISIBLE else View.GONE
        // The duration is converted to seconds before formatting, e.g. 90000 in milliseconds
        // becomes 90 and shows as 01:30.
        viewHolder.durationText?.text =
            DateUtils.formatElapsedTime(article.durationUnit.toSeconds(article.duration))

        viewHolder.coverImage?.let {
            val imageUrl = article.imageUrl
            // Without a usable URL no load is started and the cover image is left as it is.
            if (!imageUrl.isNullOrBlank()) {
                glide.loadImage(
                    it,
                    imageUrl,
                    article.imageKey
                )
            }
        }

        // Both views share the one listener, and handleClick tells them apart by id.
        viewHolder.contentLayout?.setOnClickListener(clickListener)
        viewHolder.closeButton?.setOnClickListener(clickListener)
    }

    fun setProgressVisible(
        viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder,
        visible: Boolean
    ) {
        progressVisibility = if (visible) View.VISIBLE else View.GONE
        viewHolder.progressBar?.visibility = progressVisibility
        // Hiding the spinner does not bring the icon back; only setPlaying makes it visible again.
        if (progressVisibility == View.VISIBLE) {
            // While the progress is showing, the state icon is hidden
            imageVisibility = View.GONE
            viewHolder.stateIcon?.visibility = imageVisibility
        }
    }

    fun setPlaying(
        viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder,
        playing: Boolean
    ) {
        // Any play-state change ends loading: the icon is shown and the spinner removed, then the
        // pause icon is set while playing and the play icon otherwise.
        imageVisibility = View.VISIBLE
        progressVisibility = View.GONE
        viewHolder.stateIcon?.visibility = imageVisibility
        viewHolder.progressBar?.visibility = progressVisibility
        imageResId = if (playing) {
            R.drawable.dialog_podcast_list_icon_pause
        } else {
            R.drawable.dialog_podcast_list_icon_play
        }
        viewHolder.stateIcon?.setImageResource(imageResId)
    }

    fun getNarratedArticle(): NarratedArticle {
        return article
    }
}
