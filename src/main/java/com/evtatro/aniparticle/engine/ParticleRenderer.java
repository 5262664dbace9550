package com.evtatro.aniparticle.engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Base of every effect that Wallpaper.renderer holds. The surface size, the scroll position and the
 * trial flag are static, so a renderer that applyTheme builds later starts from the current values.
 */
public abstract class ParticleRenderer {
  /**
   * The trial limit, set only through Wallpaper.setPaused.
   */
  public static boolean paused = false;

  /**
   * The surface size. It starts at the display's size, so a renderer built before the first surface
   * change lays its items over the screen; onSizeChanged then takes the surface's size.
   */
  public static float screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels,
      screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

  /**
   * Horizontal scroll position, 0 to 1. It starts in the middle, as the engine's own offset does.
   */
  public static float scrollFactor = 0.5f;

  protected final Matrix matrix = new Matrix();
  protected final Paint paint = new Paint();

  public abstract void draw(Canvas canvas, long elapsedMillis);

  public abstract void loadSettings(Context context);

  public void onSizeChanged(int width, int height) {
    screenWidth = width;
    screenHeight = height;
  }

  public final void setOffset(float offset) {
    scrollFactor = offset;
  }

  public void onTap(float x, float y) {}

  public void pause() {}

  /**
   * Frees the effect's bitmaps.
   */
  public void recycle() {}
}
