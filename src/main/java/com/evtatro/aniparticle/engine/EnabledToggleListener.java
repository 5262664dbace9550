/*
 * Disables the settings screen's fixed-color preference while the toggled boolean value is true
 * and re-enables it when false. The change is always accepted.
 */
package com.evtatro.aniparticle.engine;

import android.preference.Preference;

final class EnabledToggleListener implements Preference.OnPreferenceChangeListener {
  final WallpaperSettings settings;

  EnabledToggleListener(WallpaperSettings wallpaperSettings) {
    super();
    this.settings = wallpaperSettings;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue) {
    if (preference != null) {
      boolean enabled = (Boolean) newValue;
      if (settings.matrixFixedColor != null) {
        settings.matrixFixedColor.setEnabled(!enabled);
      }
    }

    return true;
  }
}
