/*
 * Supplies AudioDownloadTracker objects from a single provider of the ExoPlayer offline
 * DownloadManager. get resolves the provider once per call and passes the result to newInstance,
 * so each call returns a new tracker.
 */
package com.velrotor.reader.base.audio.download;

import com.google.android.exoplayer2.offline.DownloadManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds AudioDownloadTracker around the player's offline DownloadManager.
 */
public final class AudioDownloadTracker_Factory implements Factory<AudioDownloadTracker> {
  private final Provider<DownloadManager> downloadManagerProvider;

  public AudioDownloadTracker_Factory(Provider<DownloadManager> downloadManagerProvider) {
    this.downloadManagerProvider = downloadManagerProvider;
  }

  @Override
  public AudioDownloadTracker get() {
    // The manager is fetched at request time rather than when the factory is built. Whether
    // successive trackers share one manager depends on that provider's binding.
    return newInstance(downloadManagerProvider.get());
  }

  public static AudioDownloadTracker_Factory create(Provider<DownloadManager> downloadManagerProvider) {
    return new AudioDownloadTracker_Factory(downloadManagerProvider);
  }

  public static AudioDownloadTracker newInstance(DownloadManager downloadManager) {
    return new AudioDownloadTracker(downloadManager);
  }
}
