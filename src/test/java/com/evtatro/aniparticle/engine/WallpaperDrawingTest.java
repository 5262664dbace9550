/*
 * Tests the running wallpaper by reading the bitmap that WallpaperHost's surface draws into, with
 * time driven by the main looper. The cases cover each theme drawing and moving, and quantity,
 * size and speed changing the picture. They also cover offsets and drags panning the Christmas
 * background, hiding stopping the frame loop, Matrix colours and letter sets, and a theme change
 * recycling the old renderer's bitmaps. The static helpers here are also used by the other test
 * classes: settings edits the wallpaper's preferences, run advances the looper, and theme stores a
 * theme and refreshes the running wallpaper. The pixel helpers need a frame drawn since the last
 * start, because frame is null until then.
 */
package com.evtatro.aniparticle.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import com.evtatro.aniparticle.effects.ChristmasScene;
import com.evtatro.aniparticle.effects.MatrixEffect;
import com.evtatro.aniparticle.effects.SnowEffect;
import com.evtatro.aniparticle.effects.TextParticle;
import com.evtatro.aniparticle.effects.ValentineEffect;
import com.evtatro.aniparticle.falling.trial.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperDrawingTest {
  private final Context context = RuntimeEnvironment.getApplication();

  static SharedPreferences.Editor settings(Context context) {
    // Mode 0 is Context.MODE_PRIVATE. Callers chain their puts and end with commit, which writes
    // at once so the wallpaper reads the new values.
    return context.getSharedPreferences(WallpaperSettings.PREFS_NAME, 0).edit();
  }

  static void run(long millis) {
    // Advancing the main looper by millis runs every message due in that span, including the
    // engine's frames, so all timing in these tests is looper time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Pixels of the last frame that differ from the one at the given corner. */
  static int pixelsUnlike(int x, int y) {
    // The pixel at (x, y) is taken as the background, so the chosen point must not be covered by
    // an item in the frame being checked.
    int background = WallpaperHost.frame.getPixel(x, y);
    int count = 0;
    for (int pixel : pixels()) {
      if (pixel != background) count++;
    }
    return count;
  }

  static void theme(Context context, int theme) {
    settings(context).putString(context.getString(R.string.preference_particle_theme), String.valueOf(theme)).commit();
    // The theme is committed first so that refreshWallpaper reads the new value when it applies it
    // to the running renderer.
    WallpaperSettings.refreshWallpaper(context);
  }

  private static int[] pixels() {
    Bitmap frame = WallpaperHost.frame;
    int[] pixels = new int[frame.getWidth() * frame.getHeight()];
    // With a stride equal to the width, getPixels copies the whole frame row by row into one
    // array.
    frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
    return pixels;
  }

  @Test
  public void eachThemeDrawsItsBackgroundAndItemsThatMove() {
    WallpaperHost.start();
    int[] backgrounds = new int[6];
    for (int theme = 0; theme < 6; theme++) {
      theme(context, theme);
      // Ten seconds lets the new theme's items fall into view before the frame is read.
      run(10000);
      int[] before = pixels();
      // The left edge at half height is taken as the theme's background colour.
      backgrounds[theme] = WallpaperHost.frame.getPixel(0, WallpaperHost.HEIGHT / 2);
      assertTrue("theme " + theme + " draws items", pixelsUnlike(0, WallpaperHost.HEIGHT / 2) > 0);
      // After 300 ms more, at least one pixel must differ, which shows that the items moved.
      run(300);
      assertFalse("theme " + theme + " moves", Arrays.equals(before, pixels()));
    }
    // Snowing shares the Christmas background; Matrix draws on black.
    for (int theme : new int[] {0, 1, 3, 5}) {
      // Each background is compared only with Christmas's, at index 2, and never with the others.
      assertNotEquals(backgrounds[2], backgrounds[theme]);
    }
  }

  @Test
  public void quantitySizeAndSpeedChangeTheDrawing() {
    String quantity = context.getString(R.string.preference_particle_quantity);
    String size = context.getString(R.string.preference_particle_size);
    String speed = context.getString(R.string.preference_particle_speed);
    // Theme 4 at quantity 0 must leave every pixel equal to the corner pixel (0, 0).
    settings(context).putString(context.getString(R.string.preference_particle_theme), "4")
        .putInt(quantity, 0).commit();
    WallpaperHost.start();
    run(1000);
    assertEquals("no flakes at quantity 0", 0, pixelsUnlike(0, 0));

    // The flake pixels at size 0 are the base that size 10 must beat more than threefold, with
    // quantity kept at 10.
    settings(context).putInt(quantity, 10).putInt(size, 0).commit();
    WallpaperSettings.refreshWallpaper(context);
    run(1000);
    int small = pixelsUnlike(0, 0);
    settings(context).putInt(size, 10).commit();
    WallpaperSettings.refreshWallpaper(context);
    run(1000);
    assertTrue(small > 0);
    assertTrue("size 10 draws larger flakes", pixelsUnlike(0, 0) > 3 * small);

    settings(context).putInt(speed, 0).commit();
    WallpaperSettings.refreshWallpaper(context);
    // The 100 ms let the speed change reach the renderer before the still frame is taken.
    run(100);
    int[] still = pixels();
    run(300);
    assertTrue("speed 0 stands still", Arrays.equals(still, pixels()));
  }

  @Test
  public void offsetsAndDragPanTheBackground() {
    settings(context).putString(context.getString(R.string.preference_particle_theme), "2").commit();
    LiveWallpaperEngine engine = WallpaperHost.start();
    ChristmasScene scene = (ChristmasScene) Wallpaper.renderer;
    // A 960x800 background on a 480x800 surface has 480 px to pan across.
    engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
    run(100);
    assertEquals(0f, scene.offsetX, 0.01f);
    engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
    run(100);
    // An xOffset of 1 shifts the background by the full 480 px margin, giving an offsetX of -480.
    assertEquals(-480f, scene.offsetX, 0.01f);

    // Few offset changes: a drag pans instead. 240 px to the left moves the offset by 0.1.
    LiveWallpaperEngine dragged = WallpaperHost.start();
    scene = (ChristmasScene) Wallpaper.renderer;
    // The drag goes from x 300 to x 60 at a height of 400.
    dragged.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
    dragged.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 400, 0));
    run(100);
    // The expected offsetX is -480 × 0.6 = -288 px, which is the margin scaled by the offset after
    // the drag.
    assertEquals(-480f * 0.6f, scene.offsetX, 0.01f);
  }

  @Test
  public void hidingTheWallpaperStopsTheFrameLoop() {
    LiveWallpaperEngine engine = WallpaperHost.start();
    run(300);
    // Ten frames in 300 ms means one frame every 30 ms or so.
    assertTrue(WallpaperHost.posted >= 10);
    engine.onVisibilityChanged(false);
    // The count is taken after hiding, so no frame may be posted in the next second.
    int posted = WallpaperHost.posted;
    run(1000);
    assertEquals(posted, WallpaperHost.posted);
    engine.onVisibilityChanged(true);
    run(300);
    // More than five new frames after showing again shows that the loop restarted.
    assertTrue(WallpaperHost.posted > posted + 5);
  }

  @Test
  public void matrixRandomColourChangesOverTime() {
    settings(context).putString(context.getString(R.string.preference_particle_theme), "5")
        .putBoolean(context.getString(R.string.preference_matrix_color_random), true).commit();
    WallpaperHost.start();
    MatrixEffect matrix = (MatrixEffect) Wallpaper.renderer;
    // The colour is read after one second, then again after five more. Five seconds is longer than
    // one transition of about 100 frames, so the colour has moved on.
    run(1000);
    int first = matrix.currentColor;
    run(5000);
    assertNotEquals(first, matrix.currentColor);

    settings(context).putBoolean(context.getString(R.string.preference_matrix_color_random), false).commit();
    WallpaperSettings.refreshWallpaper(context);
    run(100);
    // 0xff00ff00 is opaque green, the fixed colour used when none has been stored.
    assertEquals(0xff00ff00, matrix.currentColor);
  }

  @Test
  public void matrixShowsOnlyTheChosenLetterSets() {
    SharedPreferences.Editor editor = settings(context)
        .putString(context.getString(R.string.preference_particle_theme), "5");
    // All five letter sets are turned off, so each column's text may hold only digits.
    for (int set : new int[] {R.string.preference_matrix_english_letters, R.string.preference_matrix_symbols,
        R.string.preference_matrix_japanese_letters, R.string.preference_matrix_greek_letters,
        R.string.preference_matrix_cyrillic_letters}) {
      editor.putBoolean(context.getString(set), false);
    }
    editor.commit();
    WallpaperHost.start();
    run(10000);
    for (TextParticle column : ((MatrixEffect) Wallpaper.renderer).particles) {
      assertTrue(column.text, column.text.matches("[0-9]+"));
    }
  }

  @Test
  public void aThemeChangeFreesTheOldRenderersBitmaps() {
    settings(context).putString(context.getString(R.string.preference_particle_theme), "3").commit();
    WallpaperHost.start();
    ValentineEffect valentine = (ValentineEffect) Wallpaper.renderer;
    theme(context, 4);
    // The replaced renderer is kept so the test can check its bitmaps after the switch.
    assertTrue(valentine.background.isRecycled());
    SnowEffect snow = (SnowEffect) Wallpaper.renderer;
    theme(context, 3);
    assertTrue(snow.background.isRecycled());
    assertTrue(snow.flakeBitmaps[0].isRecycled());
  }
}
