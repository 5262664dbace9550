/*
 * Posted by the engine's handler; each run draws one frame, and drawFrame reposts it while the
 * wallpaper stays visible.
 */
package com.evtatro.aniparticle.engine;

final class RedrawRunnable implements Runnable {
  RedrawRunnable(LiveWallpaperEngine liveWallpaperEngine) {
    super();
    this.engine = liveWallpaperEngine;
  }

  final LiveWallpaperEngine engine;

  @Override
  public final void run() {
    engine.drawFrame();//这里是真正的重绘动画
  }
}
