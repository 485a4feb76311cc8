/*
 * Hands the Dagger graph the AuthenticateApi that CoreNetworkModule.provideAuthenticateApi creates
 * from the shared Retrofit.Builder. Each get() resolves the builder and AppResources and calls the
 * module, which builds a new Retrofit before creating the interface, so only the binding's
 * @Singleton scope keeps one AuthenticateApi. A null result is turned into a NullPointerException.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.authenticate.AuthenticateApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class CoreNetworkModule_ProvideAuthenticateApiFactory implements Factory<AuthenticateApi> {
  private final CoreNetworkModule module;

  private final Provider<Retrofit.Builder> builderProvider;

  private final Provider<AppResources> appResourcesProvider;

  public CoreNetworkModule_ProvideAuthenticateApiFactory(CoreNetworkModule module, Provider<Retrofit.Builder> builderProvider, Provider<AppResources> appResourcesProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public AuthenticateApi get() {
    // On first use, resolving the builder can also construct the OkHttpClient and the
    // Moshi.Builder, so the first get() does the most work.
    return provideAuthenticateApi(module, builderProvider.get(), appResourcesProvider.get());
  }

  public static CoreNetworkModule_ProvideAuthenticateApiFactory create(CoreNetworkModule module, Provider<Retrofit.Builder> builderProvider, Provider<AppResources> appResourcesProvider) {
    return new CoreNetworkModule_ProvideAuthenticateApiFactory(module, builderProvider, appResourcesProvider);
  }

  public static AuthenticateApi provideAuthenticateApi(CoreNetworkModule instance, Retrofit.Builder builder, AppResources appResources) {
    return Preconditions.checkNotNullFromProvides(instance.provideAuthenticateApi(builder, appResources));
  }
}
