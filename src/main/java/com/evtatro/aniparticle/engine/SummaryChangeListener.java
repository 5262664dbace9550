/*
 * When a list preference changes, finds the index of the chosen value and shows that entry as the
 * summary. It then asks the settings screen to show the preferences for that theme index. The
 * change is always accepted, and a null preference is ignored.
 */
package com.evtatro.aniparticle.engine;

import android.preference.ListPreference;
import android.preference.Preference;

final class SummaryChangeListener implements Preference.OnPreferenceChangeListener {
  final WallpaperSettings settings;

  SummaryChangeListener(WallpaperSettings wallpaperSettings) {
    super();
    this.settings = wallpaperSettings;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue) {
    if (preference != null) {
      ListPreference themeList = (ListPreference) preference;

      int selectedIndex = themeList.findIndexOfValue((String) newValue);

      preference.setSummary(themeList.getEntries()[selectedIndex]);

      settings.showThemePreferences(selectedIndex);
    }

    return true;
  }
}
