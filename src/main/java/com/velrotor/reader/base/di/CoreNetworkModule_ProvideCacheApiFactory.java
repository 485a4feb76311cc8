/*
 * Hands the Dagger graph the CacheApi that CoreNetworkModule.provideCacheApi creates from the
 * shared Retrofit.Builder. The module calls build() on that builder and then create(CacheApi), so
 * each module call yields a fresh Retrofit and proxy; the binding's @Singleton scope is what keeps
 * one. Requests go to appPrefs.serverUrl with Moshi conversion, as set on the builder.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.network.api.CacheApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class CoreNetworkModule_ProvideCacheApiFactory implements Factory<CacheApi> {
  private final CoreNetworkModule module;

  private final Provider<Retrofit.Builder> builderProvider;

  private final Provider<AppResources> appResourcesProvider;

  public CoreNetworkModule_ProvideCacheApiFactory(CoreNetworkModule module, Provider<Retrofit.Builder> builderProvider, Provider<AppResources> appResourcesProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public CacheApi get() {
    return provideCacheApi(module, builderProvider.get(), appResourcesProvider.get());
  }

  public static CoreNetworkModule_ProvideCacheApiFactory create(CoreNetworkModule module, Provider<Retrofit.Builder> builderProvider, Provider<AppResources> appResourcesProvider) {
    return new CoreNetworkModule_ProvideCacheApiFactory(module, builderProvider, appResourcesProvider);
  }

  public static CacheApi provideCacheApi(CoreNetworkModule instance, Retrofit.Builder builder, AppResources appResources) {
    // Null module results throw NullPointerException, so an injected CacheApi is never null.
    return Preconditions.checkNotNullFromProvides(instance.provideCacheApi(builder, appResources));
  }
}
