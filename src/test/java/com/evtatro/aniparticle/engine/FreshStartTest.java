/*
 * Checks that the very first Halloween frame at speed 0, in a fresh process, already has items
 * spread over all four quarters of the surface. This relies on ParticleRenderer's screen size
 * starting at the display's size. The test stores the theme and speed, then starts the wallpaper
 * through WallpaperHost. It then compares every pixel in each quarter with one background pixel.
 */
package com.evtatro.aniparticle.engine;

import static com.evtatro.aniparticle.engine.WallpaperDrawingTest.settings;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtatro.aniparticle.effects.HalloweenScene;
import com.evtatro.aniparticle.falling.trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each test class runs in a JVM of its own (pom.xml), so ParticleRenderer's statics start here as
 * in a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreshStartTest {
  @Test
  public void theFirstFrameAtSpeedZeroShowsItemsOverTheWholeScreen() {
    Context context = RuntimeEnvironment.getApplication();
    // At speed 0 the items stay where they were laid out, so the frame shows the initial layout
    // alone.
    settings(context).putString(context.getString(R.string.preference_particle_theme), "0")
        .putInt(context.getString(R.string.preference_particle_speed), 0).commit();
    WallpaperHost.start();
    // The background bitmap's pixel (0, 0) is taken as the colour of an empty surface; any other
    // colour in a quarter counts as an item.
    int background = ((HalloweenScene) Wallpaper.renderer).background.getPixel(0, 0);
    int width = WallpaperHost.WIDTH / 2, height = WallpaperHost.HEIGHT / 2;
    int[] pixels = new int[width * height];
    for (int quarter = 0; quarter < 4; quarter++) {
      // quarter % 2 picks the column and quarter / 2 the row. For example, quarter 3 reads the
      // 240x400 block that starts at (240, 400).
      WallpaperHost.frame.getPixels(pixels, 0, width, quarter % 2 * width, quarter / 2 * height, width, height);
      int items = 0;
      for (int pixel : pixels) {
        if (pixel != background) items++;
      }
      assertTrue("items in quarter " + quarter, items > 0);
    }
  }
}
