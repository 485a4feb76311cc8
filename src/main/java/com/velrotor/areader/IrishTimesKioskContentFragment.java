package com.velrotor.areader;

import android.os.Bundle;

import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;

/** TEMP placeholder (the kioskcards group's fragment replaces it). */
public class IrishTimesKioskContentFragment extends KioskContentFragment {
    public static IrishTimesKioskContentFragment newInstance2(Bundle args) {
        IrishTimesKioskContentFragment fragment = new IrishTimesKioskContentFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
