/*
 * Hands a DownloadService its AuthenticateManager by assigning the field directly; a static helper
 * that keeps no state of its own.
 */
package com.velrotor.reader.base.network;

import com.velrotor.reader.base.authenticate.AuthenticateManager;

public final class DownloadService_MembersInjector {
  private DownloadService_MembersInjector() {
  }

  public static void injectAuthenticateManager(DownloadService instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
