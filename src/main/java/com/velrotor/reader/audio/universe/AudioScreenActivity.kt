/*
 * Frames an audio screen: a subclass passes its title string id and supplies the fragment, and
 * onCreate lays out the frame, wires close to finish and menu to the core navigator, then adds the
 * fragment once.
 */
package com.velrotor.reader.audio.universe

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper

/**
 * An audio screen's frame (close, title, menu and the mini player) around the fragment it shows.
 */
abstract class AudioScreenActivity(private val titleId: Int) : BaseKtActivity() {

    protected abstract fun createFragment(): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.af_audio_activity)

        findViewById<ImageView>(R.id.af_audio_close)!!.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.af_audio_menu)!!.setOnClickListener {
            CoreComponentWrapper.getComponent(application).getNavigator().openMenu()
        }
        findViewById<TextView>(R.id.af_audio_title)!!.text = appResources.getString(titleId)

        // The tag is the subclass's simple name; after recreation the fragment manager already
        // holds the restored fragment under it, so no second copy is added.
        val fragmentTag = javaClass.simpleName
        if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.af_audio_audio_universe_container, createFragment(), fragmentTag)
                .commit()
        }
    }
}
