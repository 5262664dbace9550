/*
 * Draws a panned, scaled background bitmap and animates the first flakeCount entries of a fixed
 * array of 200 SnowFlake sprites over it. The constructor decodes the background and six flake
 * bitmaps, reads settings and sizes the background. Only then does it point the static
 * SnowFlake.scene at itself and build the flakes, because each SnowFlake constructor at once calls
 * pickEnabledFlake and reads flakeBitmaps. onSizeChanged sets the background scale, the offsets
 * and fadeZone, which flakes read while drawing. draw reuses one matrix and one paint for the
 * background and every flake.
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

public final class SnowEffect extends ParticleRenderer {
    public  Bitmap[] flakeBitmaps = null;
    public  Bitmap   background    = null;
    public  int      flakeCount    = 200;
    public  float    flakeScale    = 1;
    public  float    fallSpeed     = 1.0f;
    public  float    fadeZone;
    public  float    backgroundScale = 1;
    public  float    backgroundX     = 0;
    public  float    backgroundY     = 0;
    public  boolean[] enabledFlakes = new boolean[6];
    public  int[]    enabledIndexes = new int[6];
    public  int      enabledCount   = 6;

    public  SnowFlake[] flakes = null;
   
    public SnowEffect(Context context) {
        super();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false, every bitmap is decoded at its stored pixel size with no density
        // scaling, so the scale math in onSizeChanged works on the real image dimensions.
        options.inScaled = false;
        //load background
        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_christmas, options);
        //load snowflake variants
        int[] flakeIds = new int[] { R.drawable.snow_flake_1,
                                     R.drawable.snow_flake_2,
                                     R.drawable.snow_flake_3,
                                     R.drawable.snow_flake_4,
                                     R.drawable.snow_flake_5,
                                     R.drawable.snow_flake_6 };
        flakeBitmaps = new Bitmap[6];
        for(int i=0; i<6; ++i)flakeBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), flakeIds[i], options);
        // fadeZone is given a value before the first flake can read it; onSizeChanged recomputes
        // it from the current height.
        fadeZone = screenHeight/4.0f;
        loadSettings(context);
        onSizeChanged((int)screenWidth, (int)screenHeight);
        SnowFlake.scene = this;
        flakes = new SnowFlake[200];
        for(int i=0; i<200; ++i) flakes[i] = new SnowFlake();
    }

    @Override
    public final void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        // This is a quarter of the screen height: SnowFlake fades in over a top band of this
        // height and out over a bottom band of the same height.
        fadeZone = screenHeight/4.0f;
        
        // Portrait uses a cover scale. For a 720x1280 screen and a 1024x1024 background: max(0.70,
        // 1.25) = 1.25, drawn 1280 wide, leaving 560 px to pan. scrollFactor 0 aligns the left edge
        // and 1 aligns the right edge.
        if(screenWidth < screenHeight) {
            float backgroundScaleW = screenWidth/background.getWidth();
            float backgroundScaleH = screenHeight/background.getHeight();
            backgroundScale = (backgroundScaleW > backgroundScaleH) ? backgroundScaleW : backgroundScaleH;
            backgroundX = -scrollFactor*((background.getWidth()*backgroundScale)-screenWidth);
            backgroundY = 0.0f;
        }
        else {
            // Landscape never scales the width below 1 and centers the image vertically. For an
            // 800x480 screen and a 1024x1024 background, the width scale of 0.78 is raised to 1.0
            // and the height scale is 0.47, so the scale is 1.0; that leaves 224 px to pan and
            // gives backgroundY = -(1024-480)/2 = -272.
            float backgroundScaleW = screenWidth/background.getWidth(); 
            if(backgroundScaleW < 1.0f) backgroundScaleW = 1.0f;
            float backgroundScaleH = screenHeight/background.getHeight();
            backgroundScale = (backgroundScaleW > backgroundScaleH) ? backgroundScaleW : backgroundScaleH;
            backgroundX = -scrollFactor*((background.getWidth()*backgroundScale)-screenWidth);
            backgroundY = -(background.getHeight()*backgroundScale - screenHeight)/2.0f;
        }
    }
   
    @Override
    public final void recycle() {
        super.recycle();
        SnowFlake.scene = null;
        // The bitmaps are released here, so this must be the last call on the instance: draw and
        // SnowFlake.respawn both read them.
        for(int i=0; i<6; ++i) flakeBitmaps[i].recycle();
        background.recycle();
        flakes = null;
    }

    @Override
    public final void loadSettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WallpaperSettings.PREFS_NAME, Context.MODE_PRIVATE);
        int particleQuantity = WallpaperSettings.getParticleQuantity(context);
        int particleSpeed    = WallpaperSettings.getParticleSpeed(context);
        int particleSize     = WallpaperSettings.getParticleSize(context);

        // Quantity scales by 20. Size 5 gives flakeScale 0.6 and size 10 gives 0.9; speed 5 gives
        // fallSpeed 1.0 and speed 10 gives 2.0.
        flakeCount = particleQuantity * 20;
        flakeScale = 0.6f*(1 + 0.1f*(particleSize-5));
        fallSpeed = 2.0f*(0.5f + 0.1f*(particleSpeed-5));

        int[] preferenceIds = new int[] {
            R.string.preference_snowing_snow_flake_1,
            R.string.preference_snowing_snow_flake_2,
            R.string.preference_snowing_snow_flake_3,
            R.string.preference_snowing_snow_flake_4,
            R.string.preference_snowing_snow_flake_5,
            R.string.preference_snowing_snow_flake_6,
        };

        // enabledIndexes becomes a compacted list of enabled flake types: with types 0, 2 and 5
        // on, it starts 0, 2, 5 and enabledCount is 3. Entries past enabledCount are left from
        // earlier calls and are never read.
        enabledCount = 0;
        for(int i=0; i<6; ++i) {
            enabledFlakes[i] = preferences.getBoolean(context.getString(preferenceIds[i]), true);
            if(enabledFlakes[i]) enabledIndexes[enabledCount++] = i;
        }
    }
   
    @Override
    public final void draw(Canvas canvas, long deltaTime) {
        // Recomputed every frame so a scrollFactor change shows up without waiting for a size change.
        backgroundX = -scrollFactor*(background.getWidth()*backgroundScale - screenWidth);
        // The shared matrix must be reset because each flake's draw leaves its own transform in
        // it.
        matrix.reset();
        matrix.setScale(backgroundScale, backgroundScale);
        matrix.postTranslate(backgroundX, backgroundY);
        // Alpha is forced back to 255 because the last flake drawn in the previous frame left its
        // fade alpha on the shared paint.
        paint.setAlpha(255);
        canvas.drawBitmap(background, matrix, paint);
        // With no flakes or no enabled type, only the background is shown and the flakes are
        // neither updated nor drawn.
        if(flakeCount == 0 || enabledCount == 0) return;
        for(int i=0; i<flakeCount; ++i) {
            SnowFlake snowFlake = flakes[i];
            snowFlake.update();
            snowFlake.draw(canvas, matrix, paint);
        }
    }
   
    public final int pickEnabledFlake() {
        if(enabledCount > 0) {
            // Picks a uniform slot in the compacted list and maps it to a flake type. The range
            // check and the fallback of 0 keep the result a valid index into flakeBitmaps, even
            // when no type is enabled.
            int index = (int)(enabledCount*Math.random());
            index = enabledIndexes[index];
            if(index < 0 || index >= 6) index = 0;
            return index;
        }
        return 0;
    }
}
