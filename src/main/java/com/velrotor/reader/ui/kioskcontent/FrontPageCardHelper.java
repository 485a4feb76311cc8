package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;

/** TEMP placeholder (the kioskcards group's card helper replaces it). */
public class FrontPageCardHelper {
    public FrontPageCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem item) {
    }

    public void bind(FrontPageCardViewHolder holder, boolean flag) {
    }
}
