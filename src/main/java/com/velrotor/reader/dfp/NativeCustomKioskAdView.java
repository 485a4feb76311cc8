package com.velrotor.reader.dfp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** TEMP placeholder of the kiosk group's ad view. */
public class NativeCustomKioskAdView extends FrameLayout {
    public NativeCustomKioskAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
