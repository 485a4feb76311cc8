package com.velrotor.reader.audio.ui;

import androidx.fragment.app.Fragment;

/** TEMP placeholder (the audioui group's fragment replaces it). */
public class KioskAudioUniverseFragment extends Fragment {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public KioskAudioUniverseFragment newInstance(String directory, String fileName) {
            return new KioskAudioUniverseFragment();
        }
    }
}
