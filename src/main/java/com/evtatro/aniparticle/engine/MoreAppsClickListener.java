/*
 * A preference click handler that opens the store's search for the publisher's apps. It sends an
 * ACTION_VIEW intent with a market URI, started from the WallpaperSettings activity it holds.
 */
package com.evtatro.aniparticle.engine;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the store's list of the publisher's apps, as LimitedSettings' more apps button does.
 */
final class MoreAppsClickListener implements Preference.OnPreferenceClickListener {
  final WallpaperSettings settings;

  MoreAppsClickListener(WallpaperSettings wallpaperSettings) {
    super();
    this.settings = wallpaperSettings;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://search?q=pub:evtaTro"));
    // With NEW_TASK, the store opens in a task of its own.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    settings.startActivity(intent);
    // True tells the preference that the click was handled.
    return true;
  }
}
