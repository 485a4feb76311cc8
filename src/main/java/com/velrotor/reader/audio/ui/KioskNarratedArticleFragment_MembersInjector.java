/*
 * Lets Dagger set the fragment's audioPlayerHelper field directly on an existing instance,
 * replacing any value it held.
 */
package com.velrotor.reader.audio.ui;

import com.velrotor.reader.base.audio.AudioPlayerHelper;

public final class KioskNarratedArticleFragment_MembersInjector {
  public static void injectAudioPlayerHelper(KioskNarratedArticleFragment instance,
      AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }
}
