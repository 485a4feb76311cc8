/*
 * Shows the narrated-article AudioItems that KioskNarratedArticleViewModel loads for one customer
 * and catalog as cards in a grid, two columns on tablets and one otherwise. Each LiveData update
 * replaces both the adapter's cards and audioItems in the same order, so an index in one is the
 * same article in the other. Player state arrives from audioPlayerHelper.state() between onStart
 * and onStop and is kept in currentState; showState then marks the current item's visible card as
 * buffering or playing. A card tap toggles play and pause when the item is already the player's
 * current one, and otherwise asks the view model to play it.
 */
package com.velrotor.reader.audio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.kioskcontent.KioskFragment
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The kiosk tab of an issue's narrated articles: a grid of cards (NarratedArticlesGridAdapter); a tap
 * plays an article, or pauses and resumes the one that plays. Each card follows the player's state.
 * The close button on the first card hides the grid.
 */
class KioskNarratedArticleFragment : BaseFragment(), NarratedArticlesItemCallback, NotifyKioskContent {

    companion object {
        private const val CUSTOMER_KEY = "narrated_article_customer_key"
        private const val CATALOG_KEY = "narrated_article_catalog_key"
        private const val POSITION_KEY = "narrated_article_position_key"

        /** The narrated articles of issue customer/catalog, shown as the kiosk's tab at position. */
        fun newInstance(customer: String, catalog: Int, position: Int): KioskNarratedArticleFragment {
            // The arguments carry customer, catalog id and tab position; onViewCreated passes the
            // whole bundle to KioskFragment.startBelowHeader and loads with the first two.
            val fragment = KioskNarratedArticleFragment()
            fragment.arguments = bundleOf(CUSTOMER_KEY to customer, CATALOG_KEY to catalog, POSITION_KEY to position)
            return fragment
        }
    }

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    private lateinit var viewModel: KioskNarratedArticleViewModel
    /**
     * Both are nullable and cleared in onDestroyView, so state events or posted runnables that
     * come after the view is gone return early in showState.
     */
    private var adapter: NarratedArticlesGridAdapter? = null
    private var list: RecyclerView? = null
    /**
     * Raw items in the same order as the cards; used to map a card index back to an AudioItem id.
     */
    private var audioItems: List<AudioItem> = emptyList()
    private var stateDisposable: Disposable? = null

    override fun injectDependencies() {
        GenericComponentWrapper.obtainComponent(requireActivity().application).injectKioskNarratedArticleFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_kiosk_narrated_articles, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val empty = view.findViewById<TextView>(R.id.narrated_articles_empty)!!
        val gridAdapter = NarratedArticlesGridAdapter(Glide.with(this))
        val recyclerView = view.findViewById<RecyclerView>(R.id.narrated_articles_grid)!!
        recyclerView.layoutManager = GridLayoutManager(view.context, if (appResources.getBoolean(R.bool.tablet)) 2 else 1)
        recyclerView.adapter = gridAdapter
        KioskFragment.startBelowHeader(recyclerView, arguments)
        adapter = gridAdapter
        list = recyclerView

        viewModel = ViewModelProvider(this, viewModelFactory).get(KioskNarratedArticleViewModel::class.java)
        viewModel.items.observe(viewLifecycleOwner) { items ->
            audioItems = items
            // Each card wraps a NarratedArticle built from the item and gets this fragment as its
            // click callback.
            gridAdapter.items = items.map { NarratedArticleItem(narratedArticleOf(it), appResources, this) }
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            // Posted so the state is applied after the RecyclerView has laid out the new items;
            // positions still without a view holder are skipped.
            recyclerView.post { showState(audioPlayerHelper.getCurrentAudioItem()?.id, currentState) }
        }
        val arguments = requireArguments()
        // orEmpty turns a missing customer into an empty string instead of null; a missing catalog
        // reads as 0.
        viewModel.load(arguments.getString(CUSTOMER_KEY).orEmpty(), arguments.getInt(CATALOG_KEY))
    }

    /**
     * Last state received, Idle until the first event; it is reapplied when the items change
     * between events.
     */
    private var currentState: AudioPlayerState = AudioPlayerState.Idle

    override fun onStart() {
        super.onStart()
        // The subscription lives from onStart to onStop; results move to the main thread because
        // showState touches views.
        stateDisposable = audioPlayerHelper.state().observeOn(AndroidSchedulers.mainThread()).subscribe {
            currentState = it
            showState(audioPlayerHelper.getCurrentAudioItem()?.id, it)
        }
    }

    override fun onStop() {
        stateDisposable?.dispose()
        stateDisposable = null
        super.onStop()
    }

    override fun onDestroyView() {
        adapter = null
        list = null
        super.onDestroyView()
    }

    /** Puts every card into the player's state: the current item's card shows it, the others rest. */
    private fun showState(currentId: String?, state: AudioPlayerState) {
        val gridAdapter = adapter ?: return
        val recyclerView = list ?: return
        gridAdapter.items.forEachIndexed { index, item ->
            val holder = recyclerView.findViewHolderForAdapterPosition(index)
                as? NarratedArticlesGridAdapter.NarratedArticleViewHolder
            val isCurrent = audioItems.getOrNull(index)?.id == currentId
            if (holder == null) {
                return@forEachIndexed
            }
            // Example: with the current id on card 2 and state Buffering, card 2 shows progress;
            // every other card, and every card in any other state, goes through setPlaying, which
            // is true only for the current card while Playing.
            if (isCurrent && state is AudioPlayerState.Buffering) {
                item.setProgressVisible(holder, true)
            } else {
                item.setPlaying(holder, isCurrent && state is AudioPlayerState.Playing)
            }
        }
    }

    private fun narratedArticleOf(item: AudioItem): NarratedArticle = NarratedArticle(
        item.title, item.sliceCount, item.subtitle, item.description, item.duration, TimeUnit.MILLISECONDS,
        item.imageUrl, item.id
    )

    override fun onArticleClicked(narratedArticle: NarratedArticle) {
        // The clicked article is found by equality among the cards; with no match or no adapter
        // the index is -1, getOrNull returns null and the click is ignored.
        val index = adapter?.items?.indexOfFirst { it.getNarratedArticle() == narratedArticle } ?: -1
        val item = audioItems.getOrNull(index) ?: return
        if (audioPlayerHelper.getCurrentAudioItem()?.id == item.id) {
            audioPlayerHelper.togglePlayPause()
        } else {
            viewModel.play(item)
        }
    }

    override fun onCloseClicked() {
        // Hides the whole grid, not only the card that holds the button.
        list?.visibility = View.GONE
    }

    /**
     * Showing or hiding the kiosk content needs no action here; the player subscription follows
     * onStart and onStop instead.
     */
    override fun onKioskContentShown() {
    }

    override fun onKioskContentHidden() {
    }
}
