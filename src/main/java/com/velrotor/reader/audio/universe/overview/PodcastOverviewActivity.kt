package com.velrotor.reader.audio.universe.overview

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.buildAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper

/**
 * Every stored podcast with its episodes (Navigator.openPodcastOverview), in the audio screens' frame:
 * close, title, menu and the mini player.
 */
class PodcastOverviewActivity : BaseKtActivity() {

    private val fragmentTag = PodcastOverviewFragment::class.java.simpleName

    override fun injectDependencies() {
        buildAudioComponent(application).injectPodcastOverviewActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.af_audio_activity)

        findViewById<ImageView>(R.id.af_audio_close)!!.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.af_audio_menu)!!.setOnClickListener {
            CoreComponentWrapper.getComponent(application).getNavigator().openMenu()
        }
        findViewById<TextView>(R.id.af_audio_title)!!.text = appResources.getString(R.string.podcast_overview_title)

        if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.af_audio_audio_universe_container, PodcastOverviewFragment.newInstance(null), fragmentTag)
                .commit()
        }
    }
}
