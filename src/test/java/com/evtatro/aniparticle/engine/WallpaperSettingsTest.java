/*
 * Drives the WallpaperSettings screen as a user would, through activity controllers, preference
 * row clicks and dialog buttons. It checks what each choice stores and how the wallpaper follows.
 * freshProcess clears Wallpaper's static renderer and style before each test. open stores a theme
 * before the screen is built, because the theme category that is shown depends on it. click and ok
 * run the looper after acting, so posted work finishes before any assertion.
 */
package com.evtatro.aniparticle.engine;

import static com.evtatro.aniparticle.engine.WallpaperDrawingTest.run;
import static com.evtatro.aniparticle.engine.WallpaperDrawingTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtatro.aniparticle.effects.HalloweenScene;
import com.evtatro.aniparticle.effects.MatrixEffect;
import com.evtatro.aniparticle.falling.trial.R;
import com.evtatro.extension.ColorSelectionView;
import com.evtatro.extension.SeekBarPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSettingsTest {
  private ActivityController<WallpaperSettings> controller;
  private WallpaperSettings activity;

  @Before
  public void freshProcess() {
    // Wallpaper's statics outlive a test within one class loader, so they are cleared for each
    // test to build its renderer as a new process would.
    Wallpaper.renderer = null;
    Wallpaper.currentStyle = -1;
  }

  private void open(String theme) {
    settings(RuntimeEnvironment.getApplication())
        .putString(RuntimeEnvironment.getApplication().getString(R.string.preference_particle_theme), theme).commit();
    // setup takes the activity through create, start and resume, so the preference screen is built
    // and shown.
    controller = Robolectric.buildActivity(WallpaperSettings.class).setup();
    activity = controller.get();
  }

  private Preference find(int key) {
    return activity.findPreference(activity.getString(key));
  }

  /** Clicks a preference the way its row in the settings list does. */
  private void click(Preference preference) {
    PreferenceScreen screen = activity.getPreferenceScreen();
    ListAdapter rows = screen.getRootAdapter();
    for (int i = 0; i < rows.getCount(); i++) {
      // Rows are matched by identity, so a preference that the screen removed has no row and the
      // test ends in fail.
      if (rows.getItem(i) == preference) {
        // The click goes to the screen's item handler with the row's position, as a tap on that
        // row does.
        screen.onItemClick(null, null, i, 0);
        run(0);
        return;
      }
    }
    fail(preference.getKey() + " is not shown");
  }

  private static <T extends View> T viewOf(View view, Class<T> type) {
    // The search is depth first: the first match in child order wins, and null means that the tree
    // holds no view of that type.
    if (type.isInstance(view)) return type.cast(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = viewOf(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static void ok(Dialog dialog) {
    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    run(0);
  }

  @Test
  public void choosingAThemeShowsItsNameAndOnlyItsLimitedItems() {
    open("2");
    Preference theme = find(R.string.preference_particle_theme);
    click(theme);
    ((AlertDialog) ((DialogPreference) theme).getDialog()).getListView().performItemClick(null, 0, 0);
    run(0);
    assertEquals("Halloween", theme.getSummary());
    PreferenceCategory items = (PreferenceCategory) find(R.string.preference_category_theme);
    // After the change, the category holds only the chosen theme's selection.
    assertEquals(1, items.getPreferenceCount());
    Preference halloween = items.getPreference(0);
    assertSame(find(R.string.preference_halloween_selection), halloween);
    // The licence service refuses, so the trial shows the selection disabled.
    assertFalse(halloween.isEnabled());
    assertEquals(activity.getString(R.string.preference_particle_selection_summary_limited), halloween.getSummary());
  }

  @Test
  public void leavingTheScreenRebuildsTheRendererOrReloadsItsSettings() {
    open("2");
    settings(activity)
        .putString(activity.getString(R.string.preference_particle_theme), "0").commit();
    // The theme is changed while the screen is open, and pausing the screen is what applies it to
    // the wallpaper.
    controller.pause();
    HalloweenScene halloween = (HalloweenScene) Wallpaper.renderer;
    settings(activity)
        .putInt(activity.getString(R.string.preference_particle_quantity), 3).commit();
    // A second resume and pause with the same theme keeps the renderer and only reloads its
    // settings, where quantity 3 must give a particleCount of 30.
    controller.resume().pause();
    assertSame(halloween, Wallpaper.renderer);
    assertEquals(30, halloween.particleCount);
  }

  @Test
  public void theSeekBarDialogStoresItsValue() {
    open("2");
    SeekBarPreference speed = (SeekBarPreference) find(R.string.preference_particle_speed);
    click(speed);
    Dialog dialog = speed.getDialog();
    SeekBar bar = viewOf(dialog.getWindow().getDecorView(), SeekBar.class);
    // 5 is the speed the bar shows when none has been stored.
    assertEquals(5, bar.getProgress());
    // The progress is set as a user's drag would set it, with fromUser true; pressing ok then
    // stores 8.
    speed.onProgressChanged(bar, 8, true);
    ok(dialog);
    assertEquals(8, WallpaperSettings.getParticleSpeed(activity));
  }

  @Test
  public void theColourDialogStoresTheColourMatrixDrawsIn() {
    open("5");
    Preference fixed = find(R.string.preference_matrix_color_fixed);
    click(fixed);
    Dialog dialog = ((DialogPreference) fixed).getDialog();
    ColorSelectionView colours = viewOf(dialog.getWindow().getDecorView(), ColorSelectionView.class);
    // The end of the red bar turns the stored green into yellow.
    long now = SystemClock.uptimeMillis();
    // The touch is passed straight to the view's onTouch, with the view as its own source.
    colours.onTouch(colours, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 270, 60, 0));
    ok(dialog);
    // 0xffffff00 is opaque yellow: full red added to the stored opaque green.
    assertEquals(0xffffff00, WallpaperSettings.getMatrixFixedColor(activity));

    // A new start reads the stored fixed colour, so Matrix draws in it within the first 100 ms.
    WallpaperHost.start();
    run(100);
    assertEquals(0xffffff00, ((MatrixEffect) Wallpaper.renderer).currentColor);
  }

  @Test
  public void randomColourDisablesTheFixedColour() {
    open("5");
    Preference fixed = find(R.string.preference_matrix_color_fixed);
    assertTrue(fixed.isEnabled());
    // The random switch is clicked twice, so the fixed colour row is seen disabled and then
    // enabled again.
    click(find(R.string.preference_matrix_color_random));
    assertFalse(fixed.isEnabled());
    assertTrue(WallpaperSettings.isMatrixRandomColor(activity));
    click(find(R.string.preference_matrix_color_random));
    assertTrue(fixed.isEnabled());
  }

  @Test
  public void infoOpensItsFiveSectionsWithTheTrialText() {
    open("2");
    click(find(R.string.preference_info));
    // The started intent is recorded, not launched, so the test builds the info activity from it
    // and keeps its extras.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertTrue(intent.getBooleanExtra("LaunchedFromSettings", false));
    aniParticle info = Robolectric.buildActivity(aniParticle.class, intent).setup().get();
    ExpandableListAdapter sections = info.getExpandableListAdapter();
    int[] titles = {R.string.info_introduction_title, R.string.info_requirement_title,
        R.string.info_installation_title, R.string.info_manual_title, R.string.info_version_title};
    int[] texts = {R.string.info_introduction, R.string.info_requirement, R.string.info_installation,
        R.string.info_manual, R.string.info_version};
    assertEquals(5, sections.getGroupCount());
    for (int i = 0; i < 5; i++) {
      TextView title = (TextView) sections.getGroupView(i, false, null, null);
      TextView text = (TextView) sections.getChildView(i, 0, true, null, null);
      assertEquals(info.getString(titles[i]), title.getText().toString());
      // Only section 0's text has the trial note appended; the other sections show their text
      // alone.
      assertEquals(info.getString(texts[i]) + (i == 0 ? info.getString(R.string.info_introduction_trial_version) : ""),
          text.getText().toString());
    }
  }

  @Test
  public void buyOpensThePurchaseScreenWhoseButtonsSendTheStoreLinks() {
    open("2");
    click(find(R.string.preference_buy));
    // The buy intent is kept so that the purchase screen can be built from it below.
    Intent buy = shadowOf(activity).getNextStartedActivity();
    assertEquals(LimitedSettings.class.getName(), buy.getComponent().getClassName());
    click(find(R.string.preference_more_apps));
    // The more apps row sends the same market search URI that the purchase screen's more apps
    // button sends.
    assertEquals("market://search?q=pub:evtaTro", shadowOf(activity).getNextStartedActivity().getDataString());

    LimitedSettings screen = Robolectric.buildActivity(LimitedSettings.class, buy).setup().get();
    screen.findViewById(R.id.limited_settings_buy).performClick();
    assertEquals("market://details?id=com.evtatro.aniparticle.falling",
        shadowOf(screen).getNextStartedActivity().getDataString());
    // After sending the buy link, the purchase screen finishes itself.
    assertTrue(screen.isFinishing());
    // A new screen is built because the first one is already finishing.
    screen = Robolectric.setupActivity(LimitedSettings.class);
    screen.findViewById(R.id.limited_settings_more_apps).performClick();
    assertEquals("market://search?q=pub:evtaTro", shadowOf(screen).getNextStartedActivity().getDataString());
  }

  @Test
  public void anUnknownThemeFallsBackToChristmas() {
    open("9");
    // Theme 9 is outside 0 to 5, so getParticleTheme returns 2, Christmas, and only the Christmas
    // selection is listed.
    assertEquals(2, WallpaperSettings.getParticleTheme(activity));
    assertEquals(1, ((PreferenceCategory) find(R.string.preference_category_theme)).getPreferenceCount());
    assertSame(find(R.string.preference_christmas_selection),
        ((PreferenceCategory) find(R.string.preference_category_theme)).getPreference(0));
  }
}
