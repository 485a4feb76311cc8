package com.velrotor.reader;

import android.app.Activity;

import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;

/** TEMP placeholder of the library group's reader screen. */
public class SpreadActivity extends Activity {
    public static void openForResult(BaseActivity activity, Catalog catalog, ProvisionalItem provisional, int page, int requestCode) {
    }

    public static void open(BaseActivity activity, Catalog catalog, int page, Object extra) {
    }
}
