/*
 * Drives an animated wallpaper. drawFrame locks the surface, gives the shared static renderer the
 * milliseconds since the last scheduling point and posts the canvas. While the wallpaper is
 * visible, it reposts itself through a Handler so frames start about 30 ms apart. Visibility and
 * surface callbacks start, reset or cancel that loop. Launcher offset changes set the renderer's
 * scroll offset, and so do horizontal touch drags when the launcher has reported few offset
 * changes. Short taps go to the renderer. Construction creates the license checker and refreshes
 * the wallpaper from its preferences, and the checker runs each time the wallpaper becomes
 * visible.
 */
package com.evtatro.aniparticle.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

final class LiveWallpaperEngine extends WallpaperService.Engine {
  private SharedPreferences prefs;
  private boolean visible;
  private long lastFrameTime;
  private final Handler handler = new Handler();
  private final Runnable drawRunnable = new RedrawRunnable(this);
  final Wallpaper wallpaper;
  public int pageIndex = 0;
  public int pageCount = 0;
  
  LiveWallpaperEngine(Wallpaper wallpaper) {
    wallpaper.super();
    this.wallpaper = wallpaper;

    wallpaper.checker = new LicenseChecker(wallpaper.serviceContext, wallpaper.getApplication());
		
    prefs = wallpaper.getSharedPreferences(WallpaperSettings.PREFS_NAME, Context.MODE_PRIVATE);
    WallpaperSettings.refreshWallpaper(wallpaper.serviceContext);
  }

  final void drawFrame() {
    SurfaceHolder holder = getSurfaceHolder();
    Canvas c = null;

    try {
      c = holder.lockCanvas();

      if (c != null && Wallpaper.renderer != null) {
        // The renderer may not exist yet; the canvas is still unlocked in the finally block so the
        // surface is never left locked.
        Wallpaper.renderer.draw(c, SystemClock.elapsedRealtime() - lastFrameTime);
      }

    } finally {
      if (c != null) {
        holder.unlockCanvasAndPost(c);
      }
    }

    handler.removeCallbacks(drawRunnable);// 首先清空之前已经post的
    if (visible) {//需要的时候才发，不浪费资源
      long time = SystemClock.elapsedRealtime();
      long delta = time - lastFrameTime;
      long defaultDelay = 30;
      // A frame that came 12 ms after the previous one waits 18 ms more; one that came 45 ms after
      // is posted with no delay.
      long delay = (delta < defaultDelay) ? (defaultDelay - delta) : 0;
      // Taken at scheduling time, so the delta the renderer gets on the next draw covers this wait
      // plus any handler latency.
      lastFrameTime = time;
      handler.postDelayed(drawRunnable, delay);
    }
  }

  @Override
  public final void onCreate(SurfaceHolder surfaceHolder) {
    super.onCreate(surfaceHolder);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    handler.removeCallbacks(drawRunnable);//释放资源时候去除绑定事件
  }

  private boolean scrollEnabled = false;
  private int offsetChangeCount = 0;
  /**
   * If the launcher has sent at most this many offset callbacks before the first touch, touch
   * dragging drives the scroll offset instead.
   */
  private int maxOffsetChanges = 3;
  private float offset = 0.5f;
  /**
   * Starts at 1 so the drag formula has a nonzero divisor before the first onSurfaceChanged.
   */
  private int surfaceWidth = 1;
  private float lastX = 0;
  private float lastY = 0;

  @Override
  public final void onOffsetsChanged(
      float xOffset,
      float yOffset,
      float xOffsetStep,
      float yOffsetStep,
      int xPixelOffset,
      int yPixelOffset) {
    this.offset = xOffset;
    // Counted so onTouchEvent can tell whether the launcher reports scrolling on its own.
    offsetChangeCount++;

    if (Wallpaper.renderer != null) {
      Wallpaper.renderer.setOffset(xOffset);
    }
  }

  @Override
  public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    super.onSurfaceChanged(holder, format, width, height);

    this.surfaceWidth = width;

    if (Wallpaper.renderer != null) {
      Wallpaper.renderer.onSizeChanged(width, height);
    }

    // A size change redraws at once, which also restarts the frame loop if the wallpaper is
    // visible.
    drawFrame();
  }

  @Override
  public final void onSurfaceCreated(SurfaceHolder holder) {
    super.onSurfaceCreated(holder);
    // Baseline for the first frame's delta and for its delay calculation.
    lastFrameTime = SystemClock.elapsedRealtime();
  }

  @Override
  public final void onSurfaceDestroyed(SurfaceHolder holder) {
    super.onSurfaceDestroyed(holder);
    visible = false;

    handler.removeCallbacks(drawRunnable);
  }

  private boolean scrollChecked = false;
  private float touchDownX = -1;
  private float touchDownY = -1;

  @Override
  public final void onTouchEvent(MotionEvent event) {
    // The decision is made once, on the first touch, and then latched for the life of the engine.
    if (!scrollChecked) {
      scrollChecked = true;
      // Touch scrolling is only used when the launcher barely reports offset changes
      scrollEnabled = offsetChangeCount <= maxOffsetChanges;
    }

    if (scrollEnabled) {
      int action = event.getAction();
      if (action == MotionEvent.ACTION_DOWN || //
          action == MotionEvent.ACTION_MOVE || //
          action == MotionEvent.ACTION_UP) {
        switch (action) {
          case MotionEvent.ACTION_DOWN: {
            lastX = event.getX();
            lastY = event.getY();
            break;
          }
          case MotionEvent.ACTION_MOVE: {
            float x = event.getX();
            float y = event.getY();
            // A drag across the full surface width moves the offset by 0.2, and dragging left
            // raises it. On a 1080 px surface, a 540 px drag to the left adds 0.1. The result is
            // then clamped to 0–1.
            offset -= (x - lastX) / surfaceWidth * 0.2f;
            offset = (offset < 0) ? 0 : (offset > 1) ? 1 : offset;
            if (Wallpaper.renderer != null) {
              Wallpaper.renderer.setOffset(offset);
            }

            lastX = x;
            lastY = y;

            break;
          }
        }
      }
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        touchDownX = event.getX();
        touchDownY = event.getY();
        break;
      }
      case MotionEvent.ACTION_UP: {
        // Treat as "tap" only if there hasn't been much movement involved
        if (Wallpaper.renderer != null) {
          float x = event.getX();
          float y = event.getY();
          // Counts as a tap only if the finger moved less than 10 px on both axes since
          // ACTION_DOWN.
          if (Math.abs(touchDownX - x) < 10f && Math.abs(touchDownY - y) < 10f) {
            Wallpaper.renderer.onTap(x, y);
          }
        }
        break;
      }
    }

    super.onTouchEvent(event);
  }

  @Override
  public final void onVisibilityChanged(boolean visible) {
    this.visible = visible;
    if (visible) {//被看到的时候才重绘
      drawFrame();
      if (wallpaper.checker != null) {
        wallpaper.checker.check();
      }
    } else {
      // Cancels the pending frame so drawFrame is not called while hidden; the renderer is also
      // told to pause.
      handler.removeCallbacks(drawRunnable);

      if (Wallpaper.renderer != null) {
        Wallpaper.renderer.pause();
      }
    }
  }
}
