package com.evtatro.aniparticle.engine;

/**
 * Takes the licensing service's answer for LimitedSettings and shows it on the screen's handler.
 * An error retries the check after RETRY_DELAY milliseconds.
 */
final class LicenseCallback implements com.a.a.a.a.m, Runnable {
  static final long RETRY_DELAY = 10000;
  final LimitedSettings settings;

  LicenseCallback(LimitedSettings limitedSettings) {
    super();
    this.settings = limitedSettings;
  }

  @Override
  public final void allow() {
    LimitedSettings.markLicensed(settings);
    showResult();
  }

  @Override
  public final void dontAllow() {
    showResult();
  }

  @Override
  public final void applicationError(int errorCode) {
    showResult();
    if (settings.handler != null) {
      settings.handler.postDelayed(settings.retryRunnable, RETRY_DELAY);
    }
  }

  private void showResult() {
    // The answer may come on another thread; the screen is only touched on its own handler.
    if (settings.handler != null) {
      settings.handler.post(this);
    }
  }

  @Override
  public final void run() {
    LimitedSettings.showLicenseResult(settings);
  }
}
