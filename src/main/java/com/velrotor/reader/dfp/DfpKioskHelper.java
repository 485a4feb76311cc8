package com.velrotor.reader.dfp;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

/** TEMP placeholder of the kiosk group's ad helper. */
public class DfpKioskHelper {
    public DfpKioskHelper(BaseActivity activity, Boolean tabletMode) {
    }

    public void bindAd(ViewHolder holder) {
    }
}
