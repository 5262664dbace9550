/*
 * A preference click handler that starts LimitedSettings, the trial's purchase screen, from the
 * WallpaperSettings activity it holds.
 */
package com.evtatro.aniparticle.engine;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the trial's purchase screen, LimitedSettings, from settings.
 */
final class BuyClickListener implements Preference.OnPreferenceClickListener {
  final WallpaperSettings settings;

  BuyClickListener(WallpaperSettings wallpaperSettings) {
    super();
    this.settings = wallpaperSettings;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    settings.startActivity(new Intent(settings, LimitedSettings.class));
    // Returning true tells the preference that the click was handled.
    return true;
  }
}
