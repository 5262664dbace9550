/*
 * Draws a panned, scaled holiday background with falling ThanksgivingFlake sprites chosen from 13
 * bitmaps. The constructor decodes all the bitmaps, points the static ThanksgivingFlake.scene at
 * itself, loads settings and sizes the background. Only then does it build the fixed array of 100
 * flakes, whose constructors at once call pickEnabledTurkey and read flakeBitmaps. Each draw
 * repaints the background, then updates and draws the first flakeCount flakes with the shared
 * matrix and paint. The inherited paused flag changes both drawing and type choice: while paused,
 * a zero count becomes 10 and every respawned flake takes type 0.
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

public final class ThanksgivingEffect extends ParticleRenderer {
    public  Bitmap[] flakeBitmaps = null;
    public  Bitmap background      = null;
    public  float  backgroundScale = 1;
    public  float  backgroundX     = 0;
    public  float  backgroundY     = 0;
    public  boolean[] enabledTypes   = new boolean[13];
    public  int[]    enabledIndexes = new int[13];
    public  int      enabledCount   = 13;

    public  int    flakeCount = 100;
    public  float  flakeScale = 1;
    public  float  fallSpeed  = 1.0f;
    public  float  fadeZone;

    public  ThanksgivingFlake[] flakes = null;
   
    public ThanksgivingEffect(Context context) {
        super();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bitmaps keep their stored pixel size, so the background scale below is based on the real
        // image dimensions.
        options.inScaled = false;
        //load background
        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_thanksgiving, options);
        //load flake variants
        int[] flakeIds = new int[] { R.drawable.thanksgiving_turkey,
                                     R.drawable.thanksgiving_liveturkey,                                              
                                     R.drawable.thanksgiving_pumpkin,
                                     R.drawable.thanksgiving_gourd,
                                     R.drawable.thanksgiving_corn,
                                     R.drawable.thanksgiving_greenpepper,
                                     R.drawable.thanksgiving_apple,
                                     R.drawable.thanksgiving_pear,
                                     R.drawable.thanksgiving_grape,
                                     R.drawable.thanksgiving_cherry,
                                     R.drawable.thanksgiving_mayflowership,
                                     R.drawable.thanksgiving_pilgrim,
                                     R.drawable.thanksgiving_indian
                                   };

        flakeBitmaps = new Bitmap[13];
        for(int i=0; i<13; ++i)flakeBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), flakeIds[i], options);
        fadeZone = screenHeight/4.0f;
        ThanksgivingFlake.scene = this;
        loadSettings(context);
        onSizeChanged((int)screenWidth, (int)screenHeight);
        flakes = new ThanksgivingFlake[100];
        for(int i=0; i<100; ++i) flakes[i] = new ThanksgivingFlake();
    }
   
    @Override
    public final void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        fadeZone = screenHeight/4.0f;
        // Portrait covers the screen with the larger scale and aligns to the top; landscape keeps
        // the width scale at least 1 and centers vertically. For a 1080x1920 screen and a
        // 1080x1080 background, the portrait scale is max(1.0, 1.78) = 1.78, which gives 1920 px
        // of width and 840 px to pan.
        if(screenWidth < screenHeight) {
            float backgroundScaleW = screenWidth/background.getWidth();
            float backgroundScaleH = screenHeight/background.getHeight();
            backgroundScale = (backgroundScaleW > backgroundScaleH) ? backgroundScaleW : backgroundScaleH;
            backgroundX = -scrollFactor * ((background.getWidth()*backgroundScale) - screenWidth);
            backgroundY = 0.0f;
        }
        else {
            float backgroundScaleW = screenWidth/background.getWidth(); 
            if(backgroundScaleW < 1.0f) backgroundScaleW = 1.0f;
            float backgroundScaleH = screenHeight/background.getHeight();
            backgroundScale = (backgroundScaleW > backgroundScaleH) ? backgroundScaleW : backgroundScaleH;
            backgroundX = -scrollFactor * ((background.getWidth()*backgroundScale) - screenWidth);
            backgroundY = -(background.getHeight()*backgroundScale - screenHeight)/2.0f;
        }
    }

    @Override
    public final void recycle() {
        super.recycle();
        ThanksgivingFlake.scene = null;
        // The bitmaps are released here, so no flake may respawn or draw afterwards.
        for(int i=0; i<13; ++i) flakeBitmaps[i].recycle();
        background.recycle();
        flakes = null;
    }

    @Override
    public final void loadSettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WallpaperSettings.PREFS_NAME, Context.MODE_PRIVATE);
        int particleQuantity = WallpaperSettings.getParticleQuantity(context);
        int particleSpeed    = WallpaperSettings.getParticleSpeed(context);
        int particleSize     = WallpaperSettings.getParticleSize(context);

        // Quantity scales by 10, and a quantity of 0 leaves flakeCount at 0, which draw handles.
        // Size 5 gives flakeScale 1.0 and size 10 gives 1.5; speed 5 gives fallSpeed 0.5 and speed
        // 10 gives 1.0.
        flakeCount = particleQuantity * 10;
        flakeScale = 1*(1 + 0.1f*(particleSize-5));
        fallSpeed = 1.0f*(0.5f + 0.1f*(particleSpeed-5));

        int[] preferenceIds = new int[] {
            R.string.preference_thanksgiving_turkey,
            R.string.preference_thanksgiving_liveturkey,
            R.string.preference_thanksgiving_pumpkin,
            R.string.preference_thanksgiving_gourd,
            R.string.preference_thanksgiving_corn,
            R.string.preference_thanksgiving_greenpepper,
            R.string.preference_thanksgiving_apple,
            R.string.preference_thanksgiving_pear,
            R.string.preference_thanksgiving_grape,
            R.string.preference_thanksgiving_cherry,
            R.string.preference_thanksgiving_mayflowership,
            R.string.preference_thanksgiving_pilgrim,
            R.string.preference_thanksgiving_indian
        };

        // Builds the compacted list of enabled type numbers: with only apple (6) and pear (7) on,
        // it starts 6, 7 and enabledCount is 2.
        enabledCount = 0;
        for(int i=0; i<13; ++i) {
            enabledTypes[i] = preferences.getBoolean(context.getString(preferenceIds[i]), true);
            if(enabledTypes[i]) enabledIndexes[enabledCount++] = i;
        }
    }
   
    @Override
    public final void draw(Canvas canvas, long deltaTime) {
        // Recomputed every frame so a scrollFactor change shows up without waiting for a size change.
        backgroundX = -scrollFactor*(background.getWidth()*backgroundScale - screenWidth);
        matrix.reset();
        matrix.setScale(backgroundScale, backgroundScale);
        matrix.postTranslate(backgroundX, backgroundY);
        // Alpha is reset because the last flake of the previous frame left its fade alpha on the
        // shared paint.
        paint.setAlpha(255);
        canvas.drawBitmap(background, matrix, paint);
        // A local copy lets the paused case raise a zero count to 10 without changing the setting.
        // When not paused, a zero count or no enabled type leaves only the background.
        int flakeCount = this.flakeCount;
        if(paused) {
            if(flakeCount==0) flakeCount = 10;
        }
        else {
            if(flakeCount==0 || enabledCount==0) return;
        }
        for(int i=0; i<flakeCount; ++i) {
            ThanksgivingFlake flake = flakes[i];
            flake.update();
            flake.draw(canvas, matrix, paint);
        }
    }
   
    public final int pickEnabledTurkey() {
        // While paused, every pick is type 0, so flakes that respawn during a pause all use the
        // first bitmap.
        if(paused) return 0;
        if(enabledCount > 0) {
            // Picks a uniform slot in the compacted list. The range check and the fallback of 0
            // keep the type a valid index into flakeBitmaps.
            int index = (int)(enabledCount*Math.random());
            index = enabledIndexes[index];
            if(index < 0 || index >= 13) index = 0;
            return index;
        }
        return 0;
    }
}
