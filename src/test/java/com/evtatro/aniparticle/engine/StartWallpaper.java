/*
 * Makes images rather than checking anything. It starts the wallpaper through WallpaperHost with
 * the theme from the theme system property, which falls back to 2. It lets the main looper run so
 * frames are drawn, then saves three frames and three activity screenshots. screenshot draws an
 * activity's decor view into a new bitmap, and save writes a bitmap as a PNG. The target directory
 * must already exist, or the FileOutputStream throws.
 */
package com.evtatro.aniparticle.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evtatro.aniparticle.falling.trial.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the wallpaper with the theme given as -Dtheme=0..5 and saves three frames, then
 * screenshots of WallpaperSettings and aniParticle, as PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWallpaper {
  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    String theme = System.getProperty("theme", "2");
    WallpaperDrawingTest.settings(context)
        .putString(context.getString(R.string.preference_particle_theme), theme).commit();
    WallpaperHost.start();
    for (int i = 1; i <= 3; i++) {
      // Each 500 ms of looper time runs the engine's posted frames, so each saved frame shows the
      // items half a second further on.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      // WallpaperHost.frame is the one bitmap that the surface draws over, so it is compressed at
      // once, before later frames overwrite it.
      save(WallpaperHost.frame, "wallpaper-theme" + theme + "-" + i);
    }
    save(screenshot(Robolectric.setupActivity(WallpaperSettings.class)), "settings");
    aniParticle info = Robolectric.setupActivity(aniParticle.class);
    // Group 0 is expanded so the screenshot shows one section's text as well as the titles.
    info.getExpandableListView().expandGroup(0);
    save(screenshot(info), "info");
    save(screenshot(Robolectric.setupActivity(LimitedSettings.class)), "limited-settings");
  }

  private static Bitmap screenshot(Activity activity) {
    // Idling first lets layout finish, so the decor view has a size; a zero width or height would
    // make createBitmap throw.
    shadowOf(Looper.getMainLooper()).idle();
    View view = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  private static void save(Bitmap bitmap, String name) throws Exception {
    File file = new File("target", name + ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value 100 has no effect on it.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("saved " + file);
  }
}
