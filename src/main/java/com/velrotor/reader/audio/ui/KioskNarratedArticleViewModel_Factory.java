/*
 * Builds KioskNarratedArticleViewModel instances for Dagger from one AudioRepository provider and
 * one AudioPlayerManager provider.
 */
package com.velrotor.reader.audio.ui;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KioskNarratedArticleViewModel_Factory implements Factory<KioskNarratedArticleViewModel> {
  private final Provider<AudioRepository> repositoryProvider;

  private final Provider<AudioPlayerManager> managerProvider;

  public KioskNarratedArticleViewModel_Factory(Provider<AudioRepository> repositoryProvider,
      Provider<AudioPlayerManager> managerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public KioskNarratedArticleViewModel get() {
    // Each call reads both providers again and builds a new view model; nothing is cached here, so
    // any sharing depends on what the providers return.
    return newInstance(repositoryProvider.get(), managerProvider.get());
  }

  /**
   * Only stores the two providers; nothing is resolved until get is called.
   */
  public static KioskNarratedArticleViewModel_Factory create(
      Provider<AudioRepository> repositoryProvider,
      Provider<AudioPlayerManager> managerProvider) {
    return new KioskNarratedArticleViewModel_Factory(repositoryProvider, managerProvider);
  }

  /**
   * Builds the view model straight from dependencies that are already resolved, without using the
   * providers.
   */
  public static KioskNarratedArticleViewModel newInstance(AudioRepository repository,
      AudioPlayerManager manager) {
    return new KioskNarratedArticleViewModel(repository, manager);
  }
}
