/*
 * Dagger factory for KioskRepository that holds one provider per constructor dependency: the
 * content API, the database helper, the teaser repository and app resources. Each get() asks every
 * provider for its current value and builds a fresh repository through newInstance, so whether
 * those dependencies are shared is decided by the providers, not here. create wraps the providers
 * in a factory, and newInstance skips them for callers that already hold the objects.
 */
package com.velrotor.reader.base.network.repository;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.network.api.ContentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KioskRepository_Factory implements Factory<KioskRepository> {
  private final Provider<ContentApi> apiProvider;

  private final Provider<DatabaseHelper> databaseHelperProvider;

  private final Provider<TeaserRepository> teaserRepositoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  public KioskRepository_Factory(Provider<ContentApi> apiProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      Provider<TeaserRepository> teaserRepositoryProvider,
      Provider<AppResources> appResourcesProvider) {
    this.apiProvider = apiProvider;
    this.databaseHelperProvider = databaseHelperProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public KioskRepository get() {
    // Values are pulled in the constructor's parameter order, so any change to KioskRepository's
    // parameters must be mirrored here and in newInstance.
    return newInstance(apiProvider.get(), databaseHelperProvider.get(), teaserRepositoryProvider.get(), appResourcesProvider.get());
  }

  public static KioskRepository_Factory create(Provider<ContentApi> apiProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      Provider<TeaserRepository> teaserRepositoryProvider,
      Provider<AppResources> appResourcesProvider) {
    return new KioskRepository_Factory(apiProvider, databaseHelperProvider, teaserRepositoryProvider, appResourcesProvider);
  }

  public static KioskRepository newInstance(ContentApi api, DatabaseHelper databaseHelper,
      TeaserRepository teaserRepository, AppResources appResources) {
    return new KioskRepository(api, databaseHelper, teaserRepository, appResources);
  }
}
