/*
 * Creates StandardLoginFragmentViewModel instances for dependency injection. The factory keeps one
 * Provider for each constructor argument. Every get asks all three providers for a value and
 * passes them to newInstance, so each call constructs a new view model. create only wraps the
 * providers in a factory, and newInstance builds the view model directly when the dependencies are
 * already at hand.
 */
package com.velrotor.reader.login;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StandardLoginFragmentViewModel_Factory implements Factory<StandardLoginFragmentViewModel> {
  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public StandardLoginFragmentViewModel_Factory(Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<AppResources> appResourcesProvider, Provider<UserPreferences> userPreferencesProvider) {
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public StandardLoginFragmentViewModel get() {
    // The providers are read in constructor order: authentication manager, then resources, then
    // preferences.
    return newInstance(authenticateManagerProvider.get(), appResourcesProvider.get(), userPreferencesProvider.get());
  }

  public static StandardLoginFragmentViewModel_Factory create(
      Provider<AuthenticateManager> authenticateManagerProvider, Provider<AppResources> appResourcesProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new StandardLoginFragmentViewModel_Factory(authenticateManagerProvider, appResourcesProvider, userPreferencesProvider);
  }

  /**
   * Static, so callers that already hold the three dependencies need no factory instance.
   */
  public static StandardLoginFragmentViewModel newInstance(AuthenticateManager authenticateManager,
      AppResources appResources, UserPreferences userPreferences) {
    return new StandardLoginFragmentViewModel(authenticateManager, appResources, userPreferences);
  }
}
