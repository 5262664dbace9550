/*
 * Runs the Christmas live-wallpaper scene on top of ParticleRenderer, using its inherited screen
 * size, scroll factor, paused flag, matrix and paint. The constructor decodes the bitmaps, reads
 * the settings and sizes the background. It then points ChristmasParticle.scene at itself before
 * building 100 ornament and 100 snowflake particles, because their constructors read that field.
 * Each draw paints the scrolled background, then advances and paints the snow and the first
 * particleCount ornaments. recycle frees the bitmaps and detaches the particles.
 */
package com.evtatro.aniparticle.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.evtatro.aniparticle.engine.ParticleRenderer;
import com.evtatro.aniparticle.engine.WallpaperSettings;
import com.evtatro.aniparticle.falling.trial.R;

public final class ChristmasScene extends ParticleRenderer {

    final static private int ORNAMENT_COUNT = 13;
    final static private int SNOWFLAKE_COUNT = 6;

    public int particleCount = 100;
    public float sizeFactor = 1.0f;
    public float speedFactor = 1.0f;

    /**
     * enabled keeps one flag per ornament, and the first enabledCount slots of enabledIndices list
     * the enabled ornament indices in ascending order; pickRandomOrnament draws only from those
     * slots.
     */
    public boolean[] enabled = new boolean[ORNAMENT_COUNT];
    public int[] enabledIndices = new int[ORNAMENT_COUNT];
    public int enabledCount = ORNAMENT_COUNT;

    public boolean snowEnabled = true;

    public ChristmasParticle particles[] = null;
    public ChristmasParticle snowflakes[] = null;

    public Bitmap background;
    public Bitmap ornaments[];

    public float scale = 1.0f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;

    public float fadeDistance;

    public Bitmap snowflakeBitmaps[];

    /**
     * Returns 0 to 5. Math.random() is below 1 and the product stays a double, so SNOWFLAKE_COUNT
     * itself is never returned; in float the value could round up to 1.
     */
    public static int randomSnowflakeIndex() {
        return (int) (SNOWFLAKE_COUNT * Math.random());
    }

    public ChristmasScene(Context context) {
        super();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false makes BitmapFactory keep the images at their pixel size instead of
        // scaling them for screen density.
        options.inScaled = false;

        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_christmas, options);

        int ornamentResources[] = {
                R.drawable.christmas_tree,
                R.drawable.christmas_santa,
                R.drawable.christmas_wreath,
                R.drawable.christmas_deer,
                R.drawable.christmas_bell,
                R.drawable.christmas_stocking,
                R.drawable.christmas_candy,
                R.drawable.christmas_pinecone,
                R.drawable.christmas_balls,
                R.drawable.christmas_angel_ball,
                R.drawable.christmas_snowman,
                R.drawable.christmas_elf,
                R.drawable.christmas_presents
        };
        ornaments = new Bitmap[ORNAMENT_COUNT];
        for (int i = 0; i < ORNAMENT_COUNT; i++) {
            ornaments[i] = BitmapFactory.decodeResource(context.getResources(), ornamentResources[i], options);
        }

        int snowflakeResources[] = {
                R.drawable.snow_flake_1,
                R.drawable.snow_flake_2,
                R.drawable.snow_flake_3,
                R.drawable.snow_flake_4,
                R.drawable.snow_flake_5,
                R.drawable.snow_flake_6
        };
        snowflakeBitmaps = new Bitmap[SNOWFLAKE_COUNT];
        for (int i = 0; i < snowflakeBitmaps.length; i++) {
            snowflakeBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), snowflakeResources[i], options);
        }

        // A quarter of the screen height is the band at the top and at the bottom in which
        // particles fade.
        fadeDistance = screenHeight / 4.0f;

        // Settings are loaded before any particle exists, because each particle's respawn picks
        // its ornament from enabledIndices.
        loadSettings(context);
        onSizeChanged((int) screenWidth, (int) screenHeight);

        int effectMax = 100;
        // This must come before the particle arrays are filled, since each ChristmasParticle
        // constructor calls respawn, which reads scene.
        ChristmasParticle.scene = this;
        particles = new ChristmasParticle[effectMax];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new ChristmasParticle(false);
        }

        snowflakes = new ChristmasParticle[effectMax];
        for (int i = 0; i < snowflakes.length; i++) {
            snowflakes[i] = new ChristmasParticle(true);
        }
    }

    @Override
    final public void recycle() {
        super.recycle();
        // Clearing the static field drops the particles' shared link to this scene along with the
        // arrays below.
        ChristmasParticle.scene = null;
        for (int i = 0; i < ORNAMENT_COUNT; i++) {
            ornaments[i].recycle();
        }
        for (int i = 0; i < SNOWFLAKE_COUNT; i++) {
            snowflakeBitmaps[i].recycle();
        }
        background.recycle();
        particles = null;
        snowflakes = null;
    }

    @Override
    final public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // The fade band is rederived from the new height so it stays a quarter of the screen.
        fadeDistance = screenHeight / 4.0f;

        // the background image is sized so that it fits the screen at one scroll position

        if (screenWidth < screenHeight) {

            // portrait mode: scale the background so that it fills the entire screen (even if that means cropping it)

            float scaleX = screenWidth / background.getWidth();
            float scaleY = screenHeight / background.getHeight();

            // Taking the larger ratio makes the background cover both dimensions. For example, a
            // 1080x1920 screen and a 540x480 background give scaleX 2 and scaleY 4, so scale 4 and
            // a 2160-pixel-wide image.
            scale = scaleX > scaleY ? scaleX : scaleY;

            // The horizontal overflow times scrollFactor shifts the image left; in the example
            // above the overflow is 1080, so scrollFactor 0.5 gives offsetX -540.
            offsetX = -scrollFactor * (background.getWidth() * scale - screenWidth);
            offsetY = 0;

        } else {

            // landscape mode: never scale below 1, crop off top/bottom if necessary

            float scaleX = screenWidth / background.getWidth();
            // Clamping at 1 keeps a wide background at its own size or larger.
            if (scaleX < 1) scaleX = 1;
            float scaleY = screenHeight / background.getHeight();

            scale = scaleX > scaleY ? scaleX : scaleY;

            offsetX = -scrollFactor * (background.getWidth() * scale - screenWidth);
            // The vertical excess is split evenly between the top and the bottom: a 1920x1080
            // screen and a 960x1080 background give scale 2, height 2160 and offsetY -540.
            offsetY = -((background.getHeight() * scale) - screenHeight) / 2;
        }
    }


    @Override
    final public void loadSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(WallpaperSettings.PREFS_NAME, Context.MODE_PRIVATE);

        int quantity = WallpaperSettings.getParticleQuantity(context);
        int speed = WallpaperSettings.getParticleSpeed(context);
        int size = WallpaperSettings.getParticleSize(context);

        // The settings map linearly: quantity 3 gives 30 ornaments, size 7 gives sizeFactor 1.2,
        // and speed 5 gives speedFactor 0.5.
        particleCount = 10 * quantity;
        sizeFactor = 1.0f + (0.1f * (size - 5));
        speedFactor = 0.5f + (0.1f * (speed - 5));

        int[] stringResource = {
                R.string.preference_christmas_tree,
                R.string.preference_christmas_santa,
                R.string.preference_christmas_wreath,
                R.string.preference_christmas_deer,
                R.string.preference_christmas_bell,
                R.string.preference_christmas_stocking,
                R.string.preference_christmas_candy,
                R.string.preference_christmas_pinecone,
                R.string.preference_christmas_balls,
                R.string.preference_christmas_angel_ball,
                R.string.preference_christmas_snowman,
                R.string.preference_christmas_elf,
                R.string.preference_christmas_presents
        };

        // The index list is rebuilt from scratch; with only ornaments 0, 4 and 9 enabled it
        // becomes 0, 4, 9 and enabledCount becomes 3.
        enabledCount = 0;
        for (int i = 0; i < ORNAMENT_COUNT; i++) {
            enabled[i] = prefs.getBoolean(context.getString(stringResource[i]), true);
            if (enabled[i]) enabledIndices[enabledCount++] = i;
        }

        // enable snow

        snowEnabled = prefs.getBoolean(context.getString(R.string.preference_christmas_snow), true);
    }

    @Override
    final public void draw(Canvas canvas, long elapsedMillis) {

        // draw the background

        offsetX = -scrollFactor * (background.getWidth() * scale - screenWidth);

        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);

        paint.setAlpha(255);

        canvas.drawBitmap(background, matrix, paint);

        // update and paint the snow and the ornaments

        // preview falls back to 10 particles when the count is zero; snow is only drawn outside preview

        int currentParticleCount = particleCount;
        // While paused, snow is neither moved nor drawn, and ornaments are still drawn even when
        // enabledCount is 0.
        if (paused) {
            if (currentParticleCount == 0) currentParticleCount = 10;
        } else {
            if (snowEnabled) {
                for (int i = 0; i < snowflakes.length; i++) {
                    ChristmasParticle e = snowflakes[i];
                    e.update();
                    e.draw(canvas, matrix, paint);
                }
            }
            // When running, snow is still drawn, but a zero count or an empty enabled list stops
            // before any ornament.
            if (particleCount == 0) return;
            if (enabledCount == 0) return;
        }

        // Each particle is moved before it is drawn, so a particle that respawns is already at its
        // new place when painted.
        for (int i = 0; i < currentParticleCount; i++) {
            ChristmasParticle e = particles[i];
            e.update();
            e.draw(canvas, matrix, paint);
        }
    }

    public final int pickRandomOrnament() {
        int index = 0;
        if (enabledCount > 0) {
            // n falls in 0 to enabledCount-1 because Math.random() is below 1; with three enabled,
            // 0.7 gives n 2.
            int n = (int) (enabledCount * Math.random());
            index = enabledIndices[n];
            if (index < 0 || index >= ORNAMENT_COUNT) index = 0;
        }
        // Any respawn while paused, and any respawn with nothing enabled, yields ornament 0.
        return paused ? 0 : index;
    }
}
