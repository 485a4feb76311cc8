/*
 * Shows the audio universe list, or one podcast's overview in its place. onViewCreated binds a
 * RecyclerView, a progress bar and a message text to the LiveData of AudioUniverseViewModel, then
 * starts its one-time load with the podcast id and my-audio flag from the arguments. When
 * openPodcast carries an id, the list is hidden and a PodcastOverviewFragment in the child
 * container shows instead; row taps go to the view model or start the queue screen.
 */
package com.velrotor.reader.audio.universe

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.buildAudioComponent
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.utils.extensions.loadImage

/**
 * The audio universe: a list of the audio feed's podcasts (a tap opens one), led by "my audio" when
 * the arguments ask for it. When the arguments name a stored podcast, that podcast's overview is
 * shown instead. The views are looked up in onViewCreated, so a subclass may inflate its own layout
 * with the same ids.
 */
open class AudioUniverseFragment : BaseFragment() {

    /**
     * Argument keys: FILE_NAME_KEY carries the podcast id handed to load, and SHOW_MY_AUDIO_KEY
     * the flag that puts MyAudio first.
     */
    companion object {
        const val DIRECTORY_KEY = "audio_universe_directory_key"
        const val FILE_NAME_KEY = "audio_universe_file_name_key"
        const val SHOW_MY_AUDIO_KEY = "audio_universe_show_my_audio_in_list"

        /** The whole universe; with showMyAudio "my audio" leads the list. */
        fun newInstance(showMyAudio: Boolean): AudioUniverseFragment {
            val fragment = AudioUniverseFragment()
            // No podcast id is stored, so load gets null and only the list shows.
            fragment.arguments = bundleOf(SHOW_MY_AUDIO_KEY to showMyAudio)
            return fragment
        }

        /** The podcast fileName (its id) of the audio directory. */
        fun newPodcastInstance(directory: String?, fileName: String?): AudioUniverseFragment {
            val fragment = AudioUniverseFragment()
            // No SHOW_MY_AUDIO_KEY here, so getBoolean reads false and the list has no MyAudio
            // entry.
            fragment.arguments = bundleOf(DIRECTORY_KEY to directory, FILE_NAME_KEY to fileName)
            return fragment
        }
    }

    private lateinit var viewModel: AudioUniverseViewModel

    override fun injectDependencies() {
        buildAudioComponent(requireActivity().application).injectAudioUniverseFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_audio_universe, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.audio_universe_list)!!
        val progress = view.findViewById<ProgressBar>(R.id.audio_universe_progress)!!
        val message = view.findViewById<TextView>(R.id.audio_universe_message)!!
        val adapter = UniverseAdapter()
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter

        // Scoped to the fragment, not its view, so the view model outlives a rebuilt view and the
        // new observers get its latest values at once.
        viewModel = ViewModelProvider(this, viewModelFactory).get(AudioUniverseViewModel::class.java)
        viewModel.entries.observe(viewLifecycleOwner) { adapter.entries = it }
        viewModel.loading.observe(viewLifecycleOwner) { progress.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.message.observe(viewLifecycleOwner) {
            message.text = it
            message.visibility = if (it == null) View.GONE else View.VISIBLE
        }
        // Adds the overview only when the container is empty, since after recreation the child
        // fragment manager restores the earlier one; a null id shows the list again and hides the
        // container.
        viewModel.openPodcast.observe(viewLifecycleOwner) { podcastId ->
            if (podcastId != null && childFragmentManager.findFragmentById(R.id.audio_universe_podcast_container) == null) {
                childFragmentManager.beginTransaction()
                    .add(R.id.audio_universe_podcast_container, PodcastOverviewFragment.newInstance(podcastId))
                    .commit()
            }
            val podcastShown = podcastId != null
            list.visibility = if (podcastShown) View.GONE else View.VISIBLE
            view.findViewById<View>(R.id.audio_universe_podcast_container)!!.visibility =
                if (podcastShown) View.VISIBLE else View.GONE
        }
        // With no arguments both reads fall back to a null podcast id and false. load returns at
        // once when this view model has already started, so a rebuilt view does not reload the
        // feed.
        val arguments = arguments ?: Bundle()
        viewModel.load(arguments.getString(FILE_NAME_KEY), arguments.getBoolean(SHOW_MY_AUDIO_KEY))
    }

    /**
     * MyAudio opens the queue screen directly; a podcast goes through the view model, which asks
     * the navigator to open it, so the tap leaves this list rather than filling the child
     * container.
     */
    private fun onEntryClicked(entry: AudioUniverseViewModel.Entry) {
        when (entry) {
            is AudioUniverseViewModel.Entry.MyAudio ->
                startActivity(Intent(requireContext(), AudioQueueActivity::class.java))
            is AudioUniverseViewModel.Entry.PodcastEntry -> viewModel.onPodcastClicked(entry.podcast.podcast.id)
        }
    }

    private inner class UniverseAdapter : RecyclerView.Adapter<UniverseAdapter.EntryViewHolder>() {
        inner class EntryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val cover: ImageView = view.findViewById<ImageView>(R.id.audio_universe_item_cover)!!
            val title: TextView = view.findViewById<TextView>(R.id.audio_universe_item_title)!!
            val detail: TextView = view.findViewById<TextView>(R.id.audio_universe_item_detail)!!
        }

        /**
         * The view model may post a list more than once (each item of its flow, or the fallback on
         * error), so each assignment redraws all rows.
         */
        var entries: List<AudioUniverseViewModel.Entry> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder =
            EntryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.audio_universe_item, parent, false))

        override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
            val entry = entries[position]
            when (entry) {
                is AudioUniverseViewModel.Entry.MyAudio -> {
                    holder.title.text = appResources.getString(R.string.audio_universe_my_audio)
                    holder.detail.text = appResources.getString(R.string.audio_universe_my_audio_detail)
                    holder.cover.setImageResource(R.drawable.audio_universe_my_audio)
                }
                is AudioUniverseViewModel.Entry.PodcastEntry -> {
                    val podcast = entry.podcast.podcast
                    holder.title.text = podcast.title
                    // The episode count is both the quantity that picks the plural form and the
                    // format argument, e.g. a podcast with 1 episode and one with 3 get different
                    // forms, each with its count filled in.
                    holder.detail.text = appResources.getQuantityString(
                        R.plurals.audio_universe_episode_count, entry.podcast.episodes.size, entry.podcast.episodes.size
                    )
                    // The default cover is set first so a reused holder drops its last image;
                    // Glide replaces it only when imageUrl is non-null and not blank, with the
                    // podcast id and URL joined by a slash as the third argument.
                    holder.cover.setImageResource(R.drawable.audio_universe_podcast)
                    podcast.imageUrl?.takeIf { it.isNotBlank() }?.let {
                        Glide.with(holder.cover).loadImage(holder.cover, it, podcast.id + "/" + it)
                    }
                }
            }
            holder.itemView.setOnClickListener { onEntryClicked(entry) }
        }

        override fun getItemCount(): Int = entries.size
    }
}
