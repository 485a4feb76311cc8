package com.velrotor.reader.ui;

import com.velrotor.reader.base.network.repository.KioskRepository;

/**
 * Assigns injected dependencies straight into BuyFragment fields.
 */
public final class BuyFragment_MembersInjector {
  /**
   * Writes the field directly, so kioskRepository must stay non-private.
   */
  public static void injectKioskRepository(BuyFragment instance, KioskRepository kioskRepository) {
    instance.kioskRepository = kioskRepository;
  }
}
