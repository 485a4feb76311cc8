/*
 * Contract for a kiosk content fragment that refreshes its RSS and article teasers and exposes its
 * current item.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.model.ProvisionalKt;

public interface IKioskContentFragment extends KioskFragment {

    void updateRssTeasers();

    ProvisionalKt.ProvisionalItem getProvisionalItem();

    void updateArticleTeasers();
}
