package com.velrotor.reader.core.di.app;

import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;

/** TEMP placeholder of the app graph. */
public interface GenericComponent {
    void injectKioskContentFragment(KioskContentFragment kioskContentFragment);
}
