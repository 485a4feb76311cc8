/*
 * Shows a grid of kiosk titles: on creation it picks a column count for the device form and
 * orientation, and when its view is created it binds views, sets up scrolling and starts loading.
 * The repository is queried on an IO thread and the result comes back on the main thread. There
 * each title's provisional item is collected, sorted either newest first or by a folder order,
 * copied into the inherited provisionals list and handed to setupAdapter.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.TitleItem;
import com.velrotor.reader.base.model.TitlesKt;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KioskTitleFragment extends KioskGridFragment {
    private static final String TAG = "KioskTitleFragment";

    // Newest publication first
    private static int compareByPublicationDate(ProvisionalKt.ProvisionalItem o1, ProvisionalKt.ProvisionalItem o2) {
        // The arguments are compared in reverse, so the item with the later publication date gives
        // a negative result and sorts first.
        return o2.getPublicationDate().compareTo(o1.getPublicationDate());
    }

    // Orders by the position of "customer/folderId" in the given list
    private static int compareByFolderOrder(final List<String> folderIds, ProvisionalKt.ProvisionalItem o1, ProvisionalKt.ProvisionalItem o2) {
        // Keys are built as customer, a slash, then folder id, to match the entries of folderIds.
        // A key that is not listed gets index -1 and so sorts before every listed one; for
        // example, indices -1 and 0 give -1.
        String a = o1.getCustomer() + "/" + o1.getFolderId();
        String b = o2.getCustomer() + "/" + o2.getFolderId();
        return folderIds.indexOf(a) - folderIds.indexOf(b);
    }

    private VolatileResources resources;

    public static KioskTitleFragment newInstance(Bundle args) {
        KioskTitleFragment kioskTitleFragment = new KioskTitleFragment();
        kioskTitleFragment.setArguments(args);
        return kioskTitleFragment;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = Application.getVolatileResources();
        // Column counts come from four integer resources, one per form factor and orientation, and
        // are stored in the inherited columnCount before any view is built.
        if (Screen.isTablet()) {
            if (Screen.isLandscape()) {
                columnCount = resources.getInteger(R.integer.kiosk_title_columns_tablet_landscape);
            } else {
                columnCount = resources.getInteger(R.integer.kiosk_title_columns_tablet_portrait);
            }
        } else {
            if (Screen.isLandscape()) {
                columnCount = resources.getInteger(R.integer.kiosk_title_columns_phone_landscape);
            } else {
                columnCount = resources.getInteger(R.integer.kiosk_title_columns_phone_portrait);
            }
        }

        // Archive entries are switched off for this grid.
        this.archiveEnabled = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.kiosk_title_fragment, container, false);
        bindViews(v);
        setupScrollListener();
        // Each newly created view starts its own load, after binding and the scroll listener are
        // set up.
        loadTitles();
        return v;
    }

    protected void loadTitles() {
        // The subscription is tied to the fragment's lifecycle. The repository call runs on the IO
        // scheduler, and the result or the error is delivered on the main thread, where views may
        // be touched.
        repository.getTitles(Arrays.asList(titles))
        .compose(bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showTitles, KioskTitleFragment::logLoadError);
    }

    private void showTitles(TitlesKt titles) {

        // Titles without a provisional item are dropped, so the grid can hold fewer entries than
        // the repository returned.
        List<ProvisionalKt.ProvisionalItem> temp = new ArrayList<>();
        for (TitleItem titleItem : titles.getItems()) {
            if (titleItem.getProvisional() != null) {
                temp.add(titleItem.getProvisional());
            }
        }

        // The boolean resource is only the fallback passed to optBoolean; a value under this key
        // in config decides the sort.
        if (config.optBoolean("title_sort_newest_first", resources.getBoolean(R.bool.title_sort_newest_first))) {
            Collections.sort(temp, KioskTitleFragment::compareByPublicationDate);
        } else {
            // this.titles is the fragment field, shadowed here by the parameter. When it is null
            // or empty, the default titles from UserConfig give the order.
            List<String> folderOrder = Arrays.asList((this.titles == null || this.titles.length == 0) ? UserConfig.getDefaultTitles() : this.titles);
            Collections.sort(temp, (o1, o2) -> compareByFolderOrder(folderOrder, o1, o2));
        }

        // The shared list is replaced only after sorting is done, and setupAdapter then rebuilds
        // the grid from it.
        provisionals.clear();
        provisionals.addAll(temp);
        setupAdapter();
    }

    /**
     * A load error is only logged, so provisionals keep whatever they held before.
     */
    private static void logLoadError(Throwable e) {
        L.i(TAG, "IOException: " + e.getMessage(), e);
    }
}
