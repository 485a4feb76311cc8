package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * An issue the kiosk offers, as a kiosk tab's arguments carry it (KioskFragmentPagerAdapter puts one
 * in the bundle; so far it is always null).
 */
public class Provisional implements Serializable {
}
