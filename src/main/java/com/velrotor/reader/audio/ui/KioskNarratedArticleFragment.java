package com.velrotor.reader.audio.ui;

import androidx.fragment.app.Fragment;

/** TEMP placeholder (the audioui group's fragment replaces it). */
public class KioskNarratedArticleFragment extends Fragment {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Fragment newInstance(String customer, int catalog, int position) {
            return new KioskNarratedArticleFragment();
        }
    }
}
