package com.velrotor.reader;

import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.model.content.search.SearchResultSet;

/** TEMP placeholder (library group owns SpreadActivity): only what the archive files call. */
public class SpreadActivity extends android.app.Activity {
    public static void start(BaseActivity activity, Catalog catalog, int page, SearchResultSet searchResultSet) {
    }
}
