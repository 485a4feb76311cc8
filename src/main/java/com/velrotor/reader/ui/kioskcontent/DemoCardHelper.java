package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;

/** TEMP placeholder (the kioskcards group's card helper replaces it). */
public class DemoCardHelper {
    public interface RemoveDemoCallback {
        void removeDemoFromAdapter();
    }

    public DemoCardHelper(BaseActivity activity) {
    }

    public void bind(DemoCardViewHolder holder, RemoveDemoCallback callback, ProvisionalKt.ProvisionalItem item) {
    }
}
