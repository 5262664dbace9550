/*
 * On click, opens the aniParticle activity from the settings screen in a new task, marks the
 * intent with a LaunchedFromSettings extra, and reports the click as handled.
 */
package com.evtatro.aniparticle.engine;

import android.content.Intent;
import android.preference.Preference;

final class SettingsClickListener implements Preference.OnPreferenceClickListener {
  final WallpaperSettings settings;

  SettingsClickListener(WallpaperSettings wallpaperSettings) {
    super();
    this.settings = wallpaperSettings;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    Intent preferenceListIntent = new Intent(settings, aniParticle.class);
    preferenceListIntent.putExtra("LaunchedFromSettings", true);
    preferenceListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    settings.startActivity(preferenceListIntent);
    return true;
  }
}
