package com.evtatro.aniparticle.engine;

import com.evtatro.aniparticle.effects.MatrixEffect;

/**
 * Colour state of MatrixEffect's random colour mode. MatrixEffect.draw blends the start phases into
 * the target phases over frameCount frames and works out red, green and blue from them and time.
 */
public final class ColorCycler {
  /**
   * Frames per colour transition: about 3 seconds at the engine's 30 ms frame rate.
   */
  public final float frameCount = 100.0f;
  public float frame = 0.0f;
  public float startPhaseRed, startPhaseGreen, startPhaseBlue;
  public float targetPhaseRed, targetPhaseGreen, targetPhaseBlue;
  /**
   * Elapsed milliseconds, summed over the frames.
   */
  public long time = 0;
  public float red, green, blue;

  public ColorCycler(MatrixEffect matrixEffect) {
    super();
  }
}
