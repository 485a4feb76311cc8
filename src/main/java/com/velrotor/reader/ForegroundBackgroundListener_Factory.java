/*
 * Supplies ForegroundBackgroundListener objects: create returns one shared factory, and get builds
 * a new listener on each call.
 */
package com.velrotor.reader;

import dagger.internal.Factory;

public final class ForegroundBackgroundListener_Factory implements Factory<ForegroundBackgroundListener> {
  public static ForegroundBackgroundListener_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ForegroundBackgroundListener newInstance() {
    return new ForegroundBackgroundListener();
  }

  @Override
  public ForegroundBackgroundListener get() {
    return newInstance();
  }

  /**
   * The JVM sets INSTANCE when this holder class is first used by create(), giving a lazily
   * created single factory without explicit locking.
   */
  private static final class InstanceHolder {
    private static final ForegroundBackgroundListener_Factory INSTANCE = new ForegroundBackgroundListener_Factory();
  }
}
