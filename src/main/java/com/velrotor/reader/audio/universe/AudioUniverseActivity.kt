/*
 * Hosts the audio screen, with a close button, a menu button and a title, plus one
 * AudioUniverseFragment. Intent extras decide whether that fragment opens the general audio view
 * or a specific podcast.
 */
package com.velrotor.reader.audio.universe

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator
import javax.inject.Inject

class AudioUniverseActivity : BaseKtActivity() {

    /**
     * Filled by injectDependencies through the Dagger audio component; the menu tap depends on it.
     */
    @Inject
    lateinit var navigator: Navigator

    private val fragmentTag = AudioUniverseFragment::class.java.simpleName

    override fun injectDependencies() {
        DaggerAudioComponent.builder()
            .setCoreComponent(CoreComponentWrapper.getComponent(application))
            .build()
            .injectAudioUniverseActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.af_audio_activity)

        findViewById<ImageView>(R.id.af_audio_close)?.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.af_audio_menu)?.setOnClickListener { navigator.openMenu() }
        findViewById<TextView>(R.id.af_audio_title)?.text = appResources.getString(R.string.podcast__title)

        // After recreation the fragment manager already holds the tagged fragment, so a new one is
        // added only when none exists.
        if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
            val podcastId = intent.extras?.getString("podcast_filename_key")
            val podcastDirectoryId = intent.extras?.getString("podcast_directory_key")
            // A missing or blank filename opens the general view; otherwise the podcast opens with
            // its directory, which may be null.
            val audioFrag = if (podcastId.isNullOrBlank()) {
                AudioUniverseFragment.newInstance(
                    true
                )
            } else {
                AudioUniverseFragment.newPodcastInstance(
                    podcastDirectoryId,
                    podcastId
                )
            }

            supportFragmentManager.beginTransaction()
                .add(R.id.af_audio_audio_universe_container, audioFrag, fragmentTag)
                .commit()
        }
    }
}
