/*
 * Animates one vertical column of text whose characters appear down a fixed grid column, with the
 * scene field supplying the text, font size, speed, scroll and screen size. All movement happens
 * in draw: velocity.y serves as a frame accumulator, and each time it reaches 1 the trail grows by
 * one character, up to ten. After that the head fades and the trail steps down one character per
 * step; update only counts age.
 */
package com.evtatro.aniparticle.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public final class TextParticle {

    public boolean active;
    public int age;
    public float timer;
    public float opacity;

    public String text = null;
    public int charIndex = 0;
    public int textLength = 0;
    public int visibleChars = 1;
    public int alpha = 0;

    public PointF position;
    public PointF velocity;

    public float scale;

    public static MatrixEffect scene = null;

    public TextParticle() {
        respawn(true);
    }

    private void respawn(boolean firstTime) {

        text = scene.randomText();
        charIndex = 0;
        textLength = text.length();
        visibleChars = 1;
        alpha = 32;

        if (firstTime) {
            position = new PointF();
            velocity = new PointF();
        }
        // snap the column to the font grid
        int columns = (int) (scene.screenWidth / scene.fontSize);
        // With screenWidth 1080 and fontSize 20 there are 54 columns, so column 10 gives x 205.
        position.x = (int) ((int) ((float) columns * (float) Math.random()) * scene.fontSize) + 5;

        // The scroll offset at spawn time is stored in x and the current one is subtracted in
        // draw, so the column shifts with later scrolling.
        position.x += scene.scrollFactor * scene.screenWidth;
        position.y = (int) (scene.screenHeight * (float) Math.random());
        velocity.x = 0;
        velocity.y = 0;
        scale = (1 + (float) Math.random()) / 2; // a value between 0.5f and 1.0f
        opacity = 1.0f;
        age = 0;
        timer = 0;
        active = true;
    }

    public final void draw(Canvas canvas, Paint paint) {

        float x = position.x - scene.scrollFactor * scene.screenWidth;
        float y = position.y + (charIndex * scene.fontSize);
        int n = charIndex;
        int a = alpha;
        // Each character below the first is 32 brighter, capped at 255: starting at alpha 32, the
        // tenth character is drawn at 255.
        for (int i = 0; i < visibleChars; i++) {

            paint.setAlpha(a);
            canvas.drawText(text, n, n + 1, x, y, paint);

            y += scene.fontSize;
            n++;
            if (n == textLength) break;
            a += 32;
            if (a > 255) a = 255;
        }

        // With speed 0.25 the accumulator reaches 1 every 4 frames, so the trail grows or advances
        // once per 4 frames.
        velocity.y += scene.speed;
        if (velocity.y >= 1) {
            velocity.y = 0;
            visibleChars++;
            if (visibleChars > 10) {
                visibleChars = 10;
                alpha -= 32;
                if (alpha < 0) alpha = 0;
                charIndex++;
                // The column respawns when its text runs out or when its next character would
                // start below the screen.
                if (charIndex == textLength || position.y + (charIndex * scene.fontSize) > scene.screenHeight) {
                    respawn(false);
                }
            }
        }
    }

    public final boolean update() {

        age++;

        return true;
    }

}
