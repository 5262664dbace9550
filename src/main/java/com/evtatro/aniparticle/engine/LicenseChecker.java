package com.evtatro.aniparticle.engine;

import android.app.Application;
import android.content.Context;

import com.a.a.a.a.LicensingService;
import com.a.a.a.a.m;

/**
 * Asks the licensing service whether this install is licensed, and keeps the wallpaper's trial limit
 * in force until a check has answered that it is.
 */
final class LicenseChecker implements m {
  private static boolean licensed = false;
  private final LicensingService service;
  /**
   * The caller's callback while a check runs, null otherwise.
   */
  private m callback = null;

  LicenseChecker(Context context, Application application) {
    super();
    service = new LicensingService(context);
    // The limit holds from the first frame, before any check has answered.
    check();
  }

  static boolean isLicensed(Context context) {
    return licensed;
  }

  /**
   * Applies the licence state to the wallpaper.
   */
  final void check() {
    Wallpaper.setPaused(!licensed);
  }

  /**
   * Starts a check that answers through the callback; false while another check runs.
   */
  final boolean check(m callback) {
    if (this.callback != null) {
      return false;
    }
    this.callback = callback;
    service.checkAccess(this);
    return true;
  }

  final void onCheckFinished() {
    callback = null;
  }

  final void dispose() {
    service.onDestroy();
  }

  @Override
  public final void allow() {
    licensed = true;
    check();
    callback.allow();
  }

  @Override
  public final void dontAllow() {
    callback.dontAllow();
  }

  @Override
  public final void applicationError(int errorCode) {
    callback.applicationError(errorCode);
  }
}
