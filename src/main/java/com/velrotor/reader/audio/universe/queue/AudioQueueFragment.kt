/*
 * Drives the "my audio" screen: a header with the current item and a play/pause button, and a list
 * of the items up next with an empty-state text. The view model's current, playing and queue
 * streams update the header, the button icon and the adapter. Taps go back to the view model
 * (play/pause, play an item now, remove it), or to the player helper to show the full player.
 */
package com.velrotor.reader.audio.universe.queue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.buildAudioComponent
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.model.room.AudioItem
import javax.inject.Inject

/**
 * "My audio": the item that plays, with play/pause (a tap on it opens the full player), and the
 * items up next: a tap plays one now, its button takes it out of the queue.
 */
class AudioQueueFragment : BaseFragment() {

    @Inject
    lateinit var audioRepository: AudioRepository

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    private lateinit var viewModel: AudioQueueViewModel

    override fun injectDependencies() {
        // Called from BaseFragment.onAttach after appResources is read from the core graph; it
        // fills this fragment's own fields and may also replace the inherited ones.
        buildAudioComponent(requireActivity().application).injectAudioQueueFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_audio_queue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each lookup uses !!, so a layout without one of these ids fails here at once rather than
        // later.
        val currentTitle = view.findViewById<TextView>(R.id.audio_queue_current_title)!!
        val currentSubtitle = view.findViewById<TextView>(R.id.audio_queue_current_subtitle)!!
        val playPause = view.findViewById<ImageButton>(R.id.audio_queue_play_pause)!!
        val empty = view.findViewById<TextView>(R.id.audio_queue_empty)!!
        val list = view.findViewById<RecyclerView>(R.id.audio_queue_list)!!
        val adapter = QueueAdapter()
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter

        // Scoped to this fragment, so the same view model comes back after a configuration change;
        // the factory is the injected field inherited from BaseFragment.
        viewModel = ViewModelProvider(this, viewModelFactory).get(AudioQueueViewModel::class.java)
        // Observers are tied to the view's lifecycle, so they stop with the view while the view
        // model lives on; a null item shows the nothing-playing text, clears the subtitle and
        // hides play/pause.
        viewModel.current.observe(viewLifecycleOwner) { item ->
            currentTitle.text = item?.title ?: appResources.getString(R.string.audio_queue_nothing_playing)
            currentSubtitle.text = item?.subtitle
            playPause.visibility = if (item == null) View.GONE else View.VISIBLE
        }
        viewModel.playing.observe(viewLifecycleOwner) {
            playPause.setImageResource(if (it) R.drawable.dialog_podcast_list_icon_pause else R.drawable.dialog_podcast_list_icon_play)
        }
        viewModel.queue.observe(viewLifecycleOwner) {
            adapter.items = it
            empty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
        playPause.setOnClickListener { viewModel.playPause() }
        // Opens the full player only when something is current, in line with the header hiding
        // play/pause when nothing is current.
        currentTitle.setOnClickListener {
            if (audioPlayerHelper.getCurrentAudioItem() != null) {
                audioPlayerHelper.showPlayer()
            }
        }
    }

    private inner class QueueAdapter : RecyclerView.Adapter<QueueAdapter.ItemViewHolder>() {
        inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById<TextView>(R.id.audio_queue_item_title)!!
            val subtitle: TextView = view.findViewById<TextView>(R.id.audio_queue_item_subtitle)!!
            val remove: Button = view.findViewById<Button>(R.id.audio_queue_item_remove)!!
        }

        /**
         * Every new list rebinds all rows; the view model passes on the whole queue each time it
         * changes.
         */
        var items: List<AudioItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.audio_queue_item, parent, false))

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items[position]
            holder.title.text = item.title
            holder.subtitle.text = item.subtitle
            // The listeners capture the item bound here, so a recycled holder acts on its new item
            // after the next bind.
            holder.itemView.setOnClickListener { viewModel.play(item) }
            holder.remove.setOnClickListener { viewModel.remove(item) }
        }

        override fun getItemCount(): Int = items.size
    }
}
