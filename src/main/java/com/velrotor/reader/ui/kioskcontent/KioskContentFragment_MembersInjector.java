/*
 * Injects the fragment's package-private teaserRepository field by direct assignment through one
 * static method taking the fragment and the repository.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.network.repository.TeaserRepository;

public final class KioskContentFragment_MembersInjector  {
    public KioskContentFragment_MembersInjector() {
    }

    public static void injectTeaserRepository(KioskContentFragment instance, TeaserRepository teaserRepository) {
        instance.teaserRepository = teaserRepository;
    }
}
