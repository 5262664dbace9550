package com.evtatro.aniparticle.engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Base of every effect that Wallpaper.renderer holds. The surface size, the scroll position and the
 * trial flag are static, so a renderer that applyTheme builds later starts from the current values.
 * Each value is kept under every name the effects read it by.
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
  public static float width = Resources.getSystem().getDisplayMetrics().widthPixels,
      height = Resources.getSystem().getDisplayMetrics().heightPixels,
      screenWidth = width, screenHeight = height;

  /**
   * Horizontal scroll position, 0 to 1. It starts in the middle, as the engine's own offset does.
   */
  public static float parallax = 0.5f, scrollFactor = 0.5f, offset = 0.5f;

  protected final Matrix matrix = new Matrix();
  protected final Paint paint = new Paint();

  public abstract void draw(Canvas canvas, long elapsedMillis);

  public abstract void loadSettings(Context context);

  public final void render(Canvas canvas, long elapsedMillis) {
    draw(canvas, elapsedMillis);
  }

  public final void setSurfaceSize(int width, int height) {
    onSizeChanged(width, height);
  }

  public void onSizeChanged(int width, int height) {
    ParticleRenderer.width = screenWidth = width;
    ParticleRenderer.height = screenHeight = height;
  }

  public final void setOffset(float offset) {
    parallax = scrollFactor = ParticleRenderer.offset = offset;
  }

  public void onTap(float x, float y) {}

  public void pause() {}

  /**
   * Frees the effect's bitmaps. recycle2 is what Wallpaper calls; an effect overrides either.
   */
  public void recycle() {}

  public void recycle2() {
    recycle();
  }
}
