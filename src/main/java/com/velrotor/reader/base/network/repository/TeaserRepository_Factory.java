/*
 * Dagger factory for TeaserRepository that keeps providers for the content API, app resources and
 * the database helper. get() takes a current value from each and calls newInstance, which
 * constructs a new TeaserRepository every time. Unlike KioskRepository_Factory, app resources come
 * before the database helper in this constructor.
 */
package com.velrotor.reader.base.network.repository;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.network.api.ContentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TeaserRepository_Factory implements Factory<TeaserRepository> {
  private final Provider<ContentApi> apiProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<DatabaseHelper> databaseHelperProvider;

  public TeaserRepository_Factory(Provider<ContentApi> apiProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<DatabaseHelper> databaseHelperProvider) {
    this.apiProvider = apiProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.databaseHelperProvider = databaseHelperProvider;
  }

  @Override
  public TeaserRepository get() {
    // Arguments follow newInstance's order (api, appResources, databaseHelper), not the order of
    // the fields.
    return newInstance(apiProvider.get(), appResourcesProvider.get(), databaseHelperProvider.get());
  }

  public static TeaserRepository_Factory create(Provider<ContentApi> apiProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<DatabaseHelper> databaseHelperProvider) {
    return new TeaserRepository_Factory(apiProvider, appResourcesProvider, databaseHelperProvider);
  }

  public static TeaserRepository newInstance(ContentApi api, AppResources appResources,
      DatabaseHelper databaseHelper) {
    return new TeaserRepository(api, appResources, databaseHelper);
  }
}
