/*
 * Hands the Dagger graph the ContentApi that CoreNetworkModule.provideContentApi creates from the
 * shared Retrofit.Builder. The module calls build() and then create(ContentApi), so each module
 * call yields a fresh Retrofit and proxy, and the binding's @Singleton scope is what keeps one.
 * Its requests use the builder's client, base URL from appPrefs.serverUrl and Moshi converter.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.network.api.ContentApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class CoreNetworkModule_ProvideContentApiFactory implements Factory<ContentApi> {
  private final CoreNetworkModule module;

  private final Provider<Retrofit.Builder> builderProvider;

  private final Provider<AppResources> appResourcesProvider;

  public CoreNetworkModule_ProvideContentApiFactory(CoreNetworkModule module, Provider<Retrofit.Builder> builderProvider, Provider<AppResources> appResourcesProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public ContentApi get() {
    return provideContentApi(module, builderProvider.get(), appResourcesProvider.get());
  }

  public static CoreNetworkModule_ProvideContentApiFactory create(CoreNetworkModule module, Provider<Retrofit.Builder> builderProvider, Provider<AppResources> appResourcesProvider) {
    return new CoreNetworkModule_ProvideContentApiFactory(module, builderProvider, appResourcesProvider);
  }

  public static ContentApi provideContentApi(CoreNetworkModule instance, Retrofit.Builder builder, AppResources appResources) {
    // Null module results throw NullPointerException, so an injected ContentApi is never null.
    return Preconditions.checkNotNullFromProvides(instance.provideContentApi(builder, appResources));
  }
}
