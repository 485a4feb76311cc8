/*
 * Supplies FloatingAudioPlayerViewModel, which takes no dependencies; one shared factory hands out
 * a new view model on every get.
 */
package com.velrotor.reader.base.audio;

import dagger.internal.Factory;

public final class FloatingAudioPlayerViewModel_Factory implements Factory<FloatingAudioPlayerViewModel> {
  @Override
  public FloatingAudioPlayerViewModel get() {
    return newInstance();
  }

  public static FloatingAudioPlayerViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FloatingAudioPlayerViewModel newInstance() {
    return new FloatingAudioPlayerViewModel();
  }

  /**
   * The holder class is initialized only on the first create, and JVM class initialization makes
   * that single construction thread-safe.
   */
  private static final class InstanceHolder {
    private static final FloatingAudioPlayerViewModel_Factory INSTANCE = new FloatingAudioPlayerViewModel_Factory();
  }
}
