/*
 * Builds AuthenticateManager objects from an authentication API, the kiosk repository, the
 * navigator, user preferences and app resources. get resolves those five providers in declaration
 * order and passes the values to newInstance, which calls the constructor. Only provider
 * references are kept, so each get returns a new manager unless the provider that wraps this
 * factory caches it.
 */
package com.velrotor.reader.base.authenticate;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticateManager_Factory implements Factory<AuthenticateManager> {
  /**
   * The API provider is resolved first in get, so a failure there stops the kiosk, navigator,
   * preferences and resources providers from being queried.
   */
  private final Provider<AuthenticateApi> authenticateApiProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<AppResources> appResourcesProvider;

  public AuthenticateManager_Factory(Provider<AuthenticateApi> authenticateApiProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPreferencesProvider, Provider<AppResources> appResourcesProvider) {
    this.authenticateApiProvider = authenticateApiProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.navigatorProvider = navigatorProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public AuthenticateManager get() {
    // All five dependencies are looked up anew on every call; nothing is remembered between calls.
    return newInstance(authenticateApiProvider.get(), kioskRepositoryProvider.get(), navigatorProvider.get(), userPreferencesProvider.get(), appResourcesProvider.get());
  }

  public static AuthenticateManager_Factory create(Provider<AuthenticateApi> authenticateApiProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPreferencesProvider, Provider<AppResources> appResourcesProvider) {
    return new AuthenticateManager_Factory(authenticateApiProvider, kioskRepositoryProvider, navigatorProvider, userPreferencesProvider, appResourcesProvider);
  }

  /**
   * Builds the manager from ready objects without any provider, passing them to the constructor in
   * the listed order.
   */
  public static AuthenticateManager newInstance(AuthenticateApi authenticateApi,
      KioskRepository kioskRepository, Navigator navigator, UserPreferences userPreferences,
      AppResources appResources) {
    return new AuthenticateManager(authenticateApi, kioskRepository, navigator, userPreferences, appResources);
  }
}
