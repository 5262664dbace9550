package com.evtatro.aniparticle.engine;

import com.evtatro.aniparticle.falling.trial.R;

/**
 * Posted on LimitedSettings' handler after a check ended in an error. It runs the check again as
 * the license button does.
 */
final class CheckRetryRunnable implements Runnable {
  final LimitedSettings settings;

  CheckRetryRunnable(LimitedSettings limitedSettings) {
    super();
    this.settings = limitedSettings;
  }

  @Override
  public final void run() {
    settings.onClick(settings.findViewById(R.id.limited_settings_license_check));
  }
}
