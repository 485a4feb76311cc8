package com.velrotor.reader.audio.universe.queue;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;

/**
 * Sets the fields AudioQueueFragment declares itself (the BaseFragment ones have their own injector).
 */
public final class AudioQueueFragment_MembersInjector {
  /**
   * Static methods only.
   */
  private AudioQueueFragment_MembersInjector() {
  }

  /**
   * Writes the field directly, so it must not be private. A lateinit property's field has the
   * visibility of its setter.
   */
  public static void injectAudioRepository(AudioQueueFragment instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }

  public static void injectAudioPlayerHelper(AudioQueueFragment instance,
      AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }
}
