/*
 * Lists the rows of PodcastOverviewViewModel, podcast headers and episodes, in one RecyclerView,
 * and shows the view model's message text whenever it is not null. onViewCreated wires the
 * observers and calls load with the podcast id argument; each onResume then calls refresh, so the
 * first refresh comes after load. The adapter builds each episode's date, duration, playing icon
 * and status line from its row, and hands taps on headers, episodes and their queue and download
 * buttons to the view model.
 */
package com.velrotor.reader.audio.universe.overview

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.buildAudioComponent
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel.Row
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.utils.extensions.loadImage

/**
 * One stored podcast (argument PODCAST_ID_KEY) or all of them, each with its episodes: a tap on an
 * episode plays or pauses it; its buttons put it up next or download it.
 */
class PodcastOverviewFragment : BaseFragment() {

    companion object {
        /**
         * Read back with getString; newInstance(null) stores a null value, so load receives null
         * just as when the fragment has no arguments.
         */
        const val PODCAST_ID_KEY = "podcast_overview_podcast_id_key"

        /** The podcast podcastId; null: every stored podcast. */
        fun newInstance(podcastId: String?): PodcastOverviewFragment {
            val fragment = PodcastOverviewFragment()
            fragment.arguments = bundleOf(PODCAST_ID_KEY to podcastId)
            return fragment
        }
    }

    private lateinit var viewModel: PodcastOverviewViewModel
    /**
     * One formatter reused for every episode's date; a missing date formats as an empty text, so
     * the info line then starts with the separator, e.g. " · 01:30".
     */
    private val formatter = PodcastOverviewFormatter()

    override fun injectDependencies() {
        buildAudioComponent(requireActivity().application).injectPodcastOverviewFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_podcast_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.podcast_overview_list)!!
        val message = view.findViewById<TextView>(R.id.podcast_overview_message)!!
        val adapter = OverviewAdapter()
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter

        // Scoped to this fragment, so the view model lives through a rebuilt view and new
        // observers get its current rows and message at once.
        viewModel = ViewModelProvider(this, viewModelFactory).get(PodcastOverviewViewModel::class.java)
        viewModel.rows.observe(viewLifecycleOwner) { adapter.rows = it }
        viewModel.message.observe(viewLifecycleOwner) {
            message.text = it
            message.visibility = if (it == null) View.GONE else View.VISIBLE
        }
        viewModel.load(arguments?.getString(PODCAST_ID_KEY))
    }

    override fun onResume() {
        super.onResume()
        // How much of each episode was played changes while the screen is away.
        viewModel.refresh()
    }

    /**
     * Joins the played text and the download text with a middle dot, and returns an empty string
     * when neither applies, which hides the status view; e.g. progress 40 and DOWNLOAD_DONE give
     * the played string formatted with 40, a dot, then the downloaded string. DOWNLOAD_NONE and
     * any other state add nothing, as the when has no else branch.
     */
    private fun statusOf(row: Row.Episode): String {
        val texts = mutableListOf<String>()
        if (row.episode.progress > 0) {
            texts.add(appResources.getString(R.string.podcast_overview_played, row.episode.progress))
        }
        when (row.downloadState) {
            AudioItem.DOWNLOAD_QUEUED, AudioItem.DOWNLOAD_RUNNING -> texts.add(appResources.getString(R.string.podcast_overview_downloading))
            AudioItem.DOWNLOAD_DONE -> texts.add(appResources.getString(R.string.podcast_overview_downloaded))
            AudioItem.DOWNLOAD_FAILED -> texts.add(appResources.getString(R.string.podcast_overview_download_failed))
        }
        return texts.joinToString(" · ")
    }

    private inner class OverviewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val cover: ImageView = view.findViewById<ImageView>(R.id.podcast_overview_header_cover)!!
            val title: TextView = view.findViewById<TextView>(R.id.podcast_overview_header_title)!!
            val description: TextView = view.findViewById<TextView>(R.id.podcast_overview_header_description)!!
        }

        inner class EpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val state: ImageView = view.findViewById<ImageView>(R.id.podcast_overview_episode_state)!!
            val title: TextView = view.findViewById<TextView>(R.id.podcast_overview_episode_title)!!
            val info: TextView = view.findViewById<TextView>(R.id.podcast_overview_episode_info)!!
            val status: TextView = view.findViewById<TextView>(R.id.podcast_overview_episode_status)!!
            val queue: Button = view.findViewById<Button>(R.id.podcast_overview_episode_queue)!!
            val download: Button = view.findViewById<Button>(R.id.podcast_overview_episode_download)!!
        }

        var rows: List<Row> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * Two view types: 0 for Row.Header, 1 for every other row; onBindViewHolder checks both
         * the holder and the row type, so a pair that does not match binds nothing.
         */
        override fun getItemViewType(position: Int): Int = if (rows[position] is Row.Header) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == 0) {
                HeaderViewHolder(inflater.inflate(R.layout.podcast_overview_header_item, parent, false))
            } else {
                EpisodeViewHolder(inflater.inflate(R.layout.podcast_overview_episode_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            if (holder is HeaderViewHolder && row is Row.Header) {
                holder.title.text = row.podcast.title
                holder.description.text = row.podcast.description
                holder.cover.setImageResource(R.drawable.audio_universe_podcast)
                // Same cover rule as the universe list: the default drawable first, then Glide
                // only for a non-null, non-blank URL.
                row.podcast.imageUrl?.takeIf { it.isNotBlank() }?.let {
                    Glide.with(holder.cover).loadImage(holder.cover, it, row.podcast.id + "/" + it)
                }
                // A header is tappable only when the view model shows all podcasts; passing null
                // otherwise clears a listener a reused holder kept from an earlier binding.
                holder.itemView.setOnClickListener(
                    if (viewModel.showsAllPodcasts) View.OnClickListener { viewModel.onHeaderClicked(row) } else null
                )
            } else if (holder is EpisodeViewHolder && row is Row.Episode) {
                val episode = row.episode
                holder.title.text = episode.title
                // The duration is converted from its own unit to seconds before formatting, e.g.
                // 90000 in milliseconds becomes 90 seconds and reads 01:30; an hour or more adds
                // an hours field, as 3725 seconds reads 1:02:05.
                val duration = DateUtils.formatElapsedTime(episode.durationUnit.toSeconds(episode.duration))
                holder.info.text = "${formatter.format(episode.date)} · $duration"
                val status = statusOf(row)
                holder.status.text = status
                holder.status.visibility = if (status.isEmpty()) View.GONE else View.VISIBLE
                // Only the episode that the player state names while playing gets the pause icon;
                // any other state or episode shows play.
                val playing = row.state is AudioPlayerState.Playing && row.state.episodeId == episode.id
                holder.state.setImageResource(
                    if (playing) R.drawable.dialog_podcast_list_icon_pause else R.drawable.dialog_podcast_list_icon_play
                )
                // The download button shows for episodes never downloaded or whose download
                // failed, and hides while queued, running or done.
                holder.download.visibility =
                    if (row.downloadState == AudioItem.DOWNLOAD_NONE || row.downloadState == AudioItem.DOWNLOAD_FAILED) View.VISIBLE else View.GONE
                // The listeners capture this row, so the view model gets the episode as bound now,
                // not the one a reused holder showed earlier.
                holder.itemView.setOnClickListener { viewModel.onEpisodeClicked(row) }
                holder.queue.setOnClickListener { viewModel.onQueueClicked(row) }
                holder.download.setOnClickListener { viewModel.onDownloadClicked(row) }
            }
        }

        override fun getItemCount(): Int = rows.size
    }
}
