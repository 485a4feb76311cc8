package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velrotor.reader.base.model.ProvisionalKt;

/** TEMP placeholder (the kioskcards group's issue tab replaces it): the members the kiosk files call. */
public class KioskContentFragment extends Fragment implements IKioskContentFragment, NotifyKioskContent {
    private String title;

    public static KioskContentFragment newInstance(Bundle args) {
        KioskContentFragment fragment = new KioskContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public ProvisionalKt.ProvisionalItem getProvisionalItem() {
        return getArguments() == null ? null : (ProvisionalKt.ProvisionalItem) getArguments().getSerializable("provisional_id_content");
    }

    @Override
    public void refreshContent() {
    }
}
