package com.evtatro.aniparticle.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Does the host's part for the start and the tests: creates the Wallpaper service and its engine
 * and hands the engine a surface and visibility as Android does. Surface stands in for the
 * display's surface: the engine's holder locks a canvas over a bitmap of the surface frame's size.
 */
public final class WallpaperHost {
  static final int WIDTH = 480;
  static final int HEIGHT = 800;

  /** The last frame the engine drew, and how many it posted. */
  static Bitmap frame = null;
  static int posted = 0;

  @Implements(value = BaseSurfaceHolder.class, isInAndroidSdk = false)
  public static class Surface {
    @RealObject private BaseSurfaceHolder holder;

    @Implementation
    protected Canvas lockCanvas() {
      // One buffer, drawn over each frame, as a real surface reuses its buffers.
      Rect size = holder.getSurfaceFrame();
      if (frame == null || frame.getWidth() != size.width() || frame.getHeight() != size.height()) {
        frame = Bitmap.createBitmap(size.width(), size.height(), Bitmap.Config.ARGB_8888);
      }
      return new Canvas(frame);
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
      posted++;
    }
  }

  static LiveWallpaperEngine start() {
    // Static state outlives one run in the same class loader: start as a fresh process would.
    Wallpaper.renderer = null;
    Wallpaper.currentStyle = -1;
    posted = 0;
    frame = null;
    Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
    LiveWallpaperEngine engine = (LiveWallpaperEngine) wallpaper.onCreateEngine();
    SurfaceHolder holder = engine.getSurfaceHolder();
    ((BaseSurfaceHolder) holder).setSurfaceFrameSize(WIDTH, HEIGHT);
    engine.onCreate(holder);
    engine.onSurfaceCreated(holder);
    engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
    engine.onVisibilityChanged(true);
    return engine;
  }
}
