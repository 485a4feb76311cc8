/*
 * Adapts the audio universe fragment for the kiosk screen. It builds arguments with a directory, a
 * file name and the my-audio flag turned on, inflates a kiosk-specific layout, and shifts the
 * audio list below the kiosk header. Kiosk show and hide notifications are accepted but do
 * nothing.
 */
package com.velrotor.reader.audio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.AudioUniverseFragment
import com.velrotor.reader.ui.kioskcontent.KioskFragment
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent

class KioskAudioUniverseFragment : AudioUniverseFragment(), NotifyKioskContent {

    companion object {
        fun newInstance(directory: String, fileName: String): KioskAudioUniverseFragment {
            val fragment = KioskAudioUniverseFragment()
            // SHOW_MY_AUDIO_KEY is always true for fragments made through this factory.
            fragment.arguments = bundleOf(
                DIRECTORY_KEY to directory,
                FILE_NAME_KEY to fileName,
                SHOW_MY_AUDIO_KEY to true
            )
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view returned by the superclass is discarded, and the kiosk layout is returned in
        // its place.
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_kiosk_audio_universe, container, false)
        // The fragment's arguments are passed to startBelowHeader along with the list view.
        KioskFragment.startBelowHeader(view.findViewById(R.id.audio_universe_list), arguments)
        return view
    }

    override fun onKioskContentShown() {

    }

    override fun onKioskContentHidden() {

    }

}
