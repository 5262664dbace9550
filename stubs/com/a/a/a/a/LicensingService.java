package com.a.a.a.a;

import android.content.Context;

/**
 * Stand-in for the store's licensing service and the library call that reaches it. The service
 * can't be had here, so every check is refused: this trial build is never licensed.
 */
public final class LicensingService {
  public LicensingService(Context context) {
  }

  public void checkAccess(m callback) {
    callback.dontAllow();
  }

  /**
   * Nothing was bound to a service, so there is nothing to unbind.
   */
  public void onDestroy() {
  }
}
