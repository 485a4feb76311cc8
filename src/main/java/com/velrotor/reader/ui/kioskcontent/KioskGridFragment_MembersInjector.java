/*
 * Assigns the injected KioskRepository to the fragment's public repository field used by every
 * load.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.network.repository.KioskRepository;

public final class KioskGridFragment_MembersInjector {
  public static void injectKioskRepository(KioskGridFragment instance, KioskRepository repository) {
    instance.repository = repository;
  }
}
