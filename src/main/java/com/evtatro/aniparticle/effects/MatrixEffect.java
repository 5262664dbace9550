/*
 * Renders a falling-text effect on a black canvas. loadSettings turns the shared wallpaper
 * preferences into a particle count, a font size, a speed, a color mode and a character pool built
 * from the enabled groups in charSets. The constructor points the static TextParticle.scene at
 * this renderer and loads settings, then fills a fixed array of 100 TextParticle objects. Each
 * draw call picks one color for the frame, either fixed or slowly cycling, clears to black, and
 * then updates and draws the first particleCount particles with that paint. randomText reads
 * letterPool and enabledCount, so its output follows the latest loadSettings call.
 */
package com.evtatro.aniparticle.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.evtatro.aniparticle.engine.ColorCycler;
import com.evtatro.aniparticle.engine.ParticleRenderer;
import com.evtatro.aniparticle.engine.WallpaperSettings;
import com.evtatro.aniparticle.falling.trial.R;

public final class MatrixEffect extends ParticleRenderer {
    /**
     * Index i here pairs with index i of the preference keys in loadSettings, so the two orders
     * must stay in step; the escaped backslash and quote each add a single character to the pool.
     */
    public static final String[] charSets = { "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "0123456789",
                                       "~!@#$%^&*()-=`[]\\;',./{}|:\"<>?",
                                       "ｱｲｳｴｵｶｷｸｹｺｻｼｽｾｿﾀﾁﾂﾃﾄﾅﾆﾇﾈﾉﾊﾋﾌﾍﾎﾏﾐﾑﾒﾓﾔﾕﾖﾗﾘﾙﾚﾛﾜｦ",
                                       "ΆΈΉΊΌΎΏΐΓΔΘΛΞΠΣΦΨΩΪΫ",
                                       "\u0400ЁЂЃЄЇЉЊЋЌЍЎЏБГДЖЗИЙКЛПФЦЧШЩЪЫЬЭЮЯ" };

    public String   letterPool   = null;
    public int      particleCount = 100;
    public TextParticle[] particles   = null;
    public float    fontSize      = 25;
    public float    speed         = 1;
    public boolean  colorCycle    = false;
    public int      baseColor     = Color.GREEN;
    public int      currentColor  = baseColor;
    /**
     * Holds one flag per charSets entry, filled by loadSettings; enabledCount is the number of
     * true flags.
     */
    public boolean[] enabledSets = new boolean[6];
    public int      enabledCount  = 6;

    public ColorCycler colorCycler = null;

    public MatrixEffect(Context context) {
        super();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextScaleX(1.2f);
        colorCycler = new ColorCycler(this);
        TextParticle.scene = this;
        // Settings are loaded before the particle array is built, so particleCount and letterPool
        // are already set when the particles are created.
        loadSettings(context);
        onSizeChanged((int) screenWidth, (int) screenHeight);
        // The array size is fixed at 100 whatever particleCount is; draw walks only the first
        // particleCount entries.
        particles = new TextParticle[100];
        for(int i=0; i<100; ++i) particles[i] = new TextParticle();
    }
   
    @Override
    public final void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
    }

    @Override
    public final void recycle() {
        super.recycle();
        // Clears the static link and the per-instance references; draw must not run after this
        // because particles is null.
        TextParticle.scene = null;
        particles = null;
        colorCycler = null;
    }

    @Override
    public final void loadSettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WallpaperSettings.PREFS_NAME, Context.MODE_PRIVATE);
        int particleQuantity = WallpaperSettings.getParticleQuantity(context);
        int particleSpeed    = WallpaperSettings.getParticleSpeed(context);
        int particleSize     = WallpaperSettings.getParticleSize(context);

        colorCycle   = WallpaperSettings.isMatrixRandomColor(context);
        baseColor    = WallpaperSettings.getMatrixFixedColor(context);
        
        // Quantity is scaled by 10, and 0 is mapped to 5 so the effect is never empty: quantity 3
        // gives 30, and quantity 0 gives 5.
        particleCount   = particleQuantity*10;
        if(particleCount == 0) particleCount = 5;
        // Size 5 is the neutral point, giving 25; size 10 gives 37.5 and size 0 gives 12.5. Speed
        // works the same way around 0.5, so speed 10 gives 1.0 and speed 0 gives 0.
        fontSize = 25 * (1 + 0.1f*(particleSize-5));
        speed = 0.5f + 0.1f*(particleSpeed-5);

        int[] letterSetResources = new int[] {
            R.string.preference_matrix_english_letters,
            R.string.preference_matrix_numbers,
            R.string.preference_matrix_symbols,
            R.string.preference_matrix_japanese_letters,
            R.string.preference_matrix_greek_letters,
            R.string.preference_matrix_cyrillic_letters,
        };

        // Both values are reset before the loop so that repeated calls rebuild the pool instead of
        // appending to it. A missing preference counts as enabled, and groups are joined in
        // charSets order: with only numbers and symbols on, the pool is the digits followed by the
        // symbols and enabledCount is 2.
        enabledCount = 0;
        letterPool = "";
        for(int i=0; i<6; ++i) {
            enabledSets[i] = preferences.getBoolean(context.getString(letterSetResources[i]), true);
            if(enabledSets[i]) {
                ++enabledCount;
                letterPool += charSets[i];
            }
        }
    }

    @Override
    public final void draw(Canvas canvas, long deltaTime) {
        // Fixed-color mode uses baseColor unchanged; the cycling branch overwrites it below.
        currentColor = baseColor;
        if(colorCycle) {
            // frame counts draw calls, not time. After frameCount calls, the old targets become
            // the new start so the phase never jumps, and fresh targets are drawn in [0, 2π).
            colorCycler.frame += 1.0f;
            if(colorCycler.frame >= colorCycler.frameCount) {
                // start a new transition towards random phases
                colorCycler.frame = 0.0f;
                colorCycler.startPhaseRed   = colorCycler.targetPhaseRed;
                colorCycler.startPhaseGreen = colorCycler.targetPhaseGreen;
                colorCycler.startPhaseBlue  = colorCycler.targetPhaseBlue;
                colorCycler.targetPhaseRed   = (float)Math.random()*6.283f;
                colorCycler.targetPhaseGreen = (float)Math.random()*6.283f;
                colorCycler.targetPhaseBlue  = (float)Math.random()*6.283f;
            }
            // progress runs from 0 up to just under 1 and blends each channel's phase linearly
            // from its start to its target.
            float progress = colorCycler.frame/colorCycler.frameCount;
            float phaseRed   = colorCycler.startPhaseRed   + (colorCycler.targetPhaseRed-colorCycler.startPhaseRed)*progress;
            float phaseGreen = colorCycler.startPhaseGreen + (colorCycler.targetPhaseGreen-colorCycler.startPhaseGreen)*progress;
            float phaseBlue  = colorCycler.startPhaseBlue  + (colorCycler.targetPhaseBlue-colorCycler.startPhaseBlue)*progress;
            // time accumulates deltaTime. The three different rates, and the minus sign on green,
            // keep the channels out of step, so the color keeps drifting between transitions.
            colorCycler.time += deltaTime;
            // each channel oscillates between 32 and 255
            colorCycler.red   = ((float)Math.cos(phaseRed + colorCycler.time*0.00017f)*0.5f + 0.5f)*223.0f + 32.0f;
            colorCycler.green = ((float)Math.cos(phaseGreen - colorCycler.time*0.00027f)*0.5f + 0.5f)*223.0f + 32.0f;
            colorCycler.blue  = ((float)Math.cos(phaseBlue + colorCycler.time*0.00035f)*0.5f + 0.5f)*223.0f + 32.0f;
            // Casts bind before shifts and shifts before |, so this packs an opaque ARGB value;
            // for example, red 255, green 32 and blue 128 give 0xFFFF2080.
            currentColor = 0xff000000 | (int)colorCycler.red << 16 | (int)colorCycler.green << 8 | (int)colorCycler.blue;
        }
        canvas.drawColor(Color.BLACK);
        // Color and size are set once per frame on the shared paint, so every particle drawn in
        // the loop uses the same color and font size.
        paint.setColor(currentColor);
        paint.setTextSize(fontSize);
        for(int i=0; i<particleCount; ++i) {
            TextParticle particle = particles[i];
            particle.update();
            particle.draw(canvas, paint);
        }
    }

    public final String randomText() {
        // With no group enabled, one of two fixed hint messages is returned at even odds instead
        // of indexing an empty pool.
        if(enabledCount == 0 || letterPool.length() == 0) return ((float)Math.random() < 0.5f) ? "No letters selected" : "Select from Settings";
        // The length is 8 plus floor(16 × random), so between 8 and 23 characters. Math.random
        // stays below 1, so each character index stays in 0..poolSize-1.
        int length = (int)(8 + 16.0f * (float)Math.random());
        int poolSize = letterPool.length();
        String str = "";
        for(int i=0; i<length; ++i) {
            str += letterPool.charAt( (int)(poolSize * Math.random()) ); 
        }
        return str;
    }
}
