/*
 * Checks the trial limit held in ParticleRenderer.paused. While limited, each theme draws only
 * item kind 0 and at most ten items. Choices made without the limit last until the wallpaper is
 * shown again. A licence check that ends in an error retries after LicenseCallback.RETRY_DELAY.
 * The theme helper switches the running wallpaper through WallpaperDrawingTest and then runs the
 * looper for 30 seconds. The item arrays taken from each renderer are read only after all the
 * switches.
 */
package com.evtatro.aniparticle.engine;

import static com.evtatro.aniparticle.engine.WallpaperDrawingTest.run;
import static com.evtatro.aniparticle.engine.WallpaperDrawingTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtatro.aniparticle.effects.ChristmasParticle;
import com.evtatro.aniparticle.effects.ChristmasScene;
import com.evtatro.aniparticle.effects.HalloweenParticle;
import com.evtatro.aniparticle.effects.HalloweenScene;
import com.evtatro.aniparticle.effects.SwayingFlake;
import com.evtatro.aniparticle.effects.ThanksgivingEffect;
import com.evtatro.aniparticle.effects.ThanksgivingFlake;
import com.evtatro.aniparticle.effects.ValentineEffect;
import com.evtatro.aniparticle.falling.trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrialLimitTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private void theme(int theme) {
    WallpaperDrawingTest.theme(context, theme);
    // Long enough for every item to fall through and respawn.
    run(30000);
  }

  @Test
  public void eachThemeDrawsOnlyItsFirstItemEvenAtQuantityZero() {
    settings(context).putInt(context.getString(R.string.preference_particle_quantity), 0)
        .putString(context.getString(R.string.preference_particle_theme), "0").commit();
    // A new process starts unlimited until the checker applies the limit, before the first frame.
    Wallpaper.setPaused(false);
    WallpaperHost.start();
    // The Halloween array is taken now and read at the end, after 30 s in which every creature has
    // fallen and respawned under the limit.
    HalloweenParticle[] creatures = ((HalloweenScene) Wallpaper.renderer).particles;
    run(30000);
    theme(1);
    ThanksgivingFlake[] food = ((ThanksgivingEffect) Wallpaper.renderer).flakes;
    theme(2);
    ChristmasParticle[] ornaments = ((ChristmasScene) Wallpaper.renderer).particles;
    ChristmasParticle[] snow = ((ChristmasScene) Wallpaper.renderer).snowflakes;
    theme(3);
    SwayingFlake[] gifts = ((ValentineEffect) Wallpaper.renderer).particles;
    // Only the first 100 items of each array are checked, so each array must hold at least 100.
    for (int i = 0; i < 100; i++) {
      assertEquals(0, creatures[i].kind);
      assertEquals(0, food[i].type);
      assertEquals(0, ornaments[i].kind);
      assertEquals(0, gifts[i].type);
      // An age of 0 marks a snowflake that never started to fall.
      assertEquals("no Christmas snow falls", 0, snow[i].age);
    }
    // Ten items fall at quantity 0, no more.
    assertTrue(ornaments[9].age > 0);
    assertEquals(0, ornaments[10].age);
  }

  @Test
  public void withoutTheLimitTheChoicesHoldUntilTheWallpaperShowsAgain() {
    // With the tree turned off, an unlimited Christmas scene must give no ornament kind 0.
    settings(context).putBoolean(context.getString(R.string.preference_christmas_tree), false).commit();
    LiveWallpaperEngine engine = WallpaperHost.start();
    theme(0);
    // The limit is lifted only after Halloween has run, so the Christmas scene built next makes
    // its choices without it.
    Wallpaper.setPaused(false);
    theme(2);
    ChristmasScene christmas = (ChristmasScene) Wallpaper.renderer;
    for (ChristmasParticle ornament : christmas.particles) {
      assertTrue("the tree is not chosen", ornament.kind != 0);
    }
    assertTrue("snow falls", christmas.snowflakes[0].age > 0);

    // Hiding and then showing the wallpaper applies the licence state again; no check in this
    // process has allowed the install, so the limit is back.
    engine.onVisibilityChanged(false);
    engine.onVisibilityChanged(true);
    assertTrue(ParticleRenderer.paused);
  }

  @Test
  public void theLicenceCheckIsRefusedAndAnErrorRetries() {
    LimitedSettings screen = Robolectric.setupActivity(LimitedSettings.class);
    // The error is fed straight into the callback, as if a check had ended with error code 0.
    LicenseCallback callback = new LicenseCallback(screen);
    callback.applicationError(0);
    // One millisecond before RETRY_DELAY the retry has not run, so the screen has no checker yet.
    // The next millisecond runs CheckRetryRunnable, which clicks the licence button and creates
    // one.
    run(LicenseCallback.RETRY_DELAY - 1);
    assertNull(screen.licenseChecker);
    run(1);
    assertNotNull("the retry ran a check", screen.licenseChecker);

    // check keeps one callback at a time and refuses a second until onCheckFinished clears it.
    assertTrue(screen.licenseChecker.check(callback));
    assertFalse("one check at a time", screen.licenseChecker.check(callback));
    // run(0) delivers the refusal that was posted on the screen's handler. The licence service
    // here does not allow the install, so nothing is marked licensed and the limit stays.
    run(0);
    assertFalse(screen.licensed);
    assertFalse(LicenseChecker.isLicensed(screen));
    assertTrue(ParticleRenderer.paused);
  }
}
