/*
 * Models one falling sprite of the Christmas scene, either a snowflake or an ornament. It reads
 * bitmaps, screen size and the size and speed settings through the static scene field, so that
 * field must be set before any instance is built. The scene calls update and then draw on each
 * particle every frame. When a particle leaves the screen, respawn reuses the same object with a
 * new bitmap and speed.
 */
package com.evtatro.aniparticle.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

public final class ChristmasParticle {

    public boolean active;
    public int age;
    public float timer;
    public int rotationIndex;
    public float opacity;
    /**
     * Ornaments hold their index into scene.ornaments, and snowflakes hold 100 plus their
     * snowflake index (100 to 105), so any test of kind >= 100 means snow.
     */
    public int kind = 0;
    public boolean isSnow;

    public PointF previousPosition;
    public PointF position;
    public PointF velocity;
    public PointF drift;

    public float scale;
    public Bitmap bitmap;

    public static ChristmasScene scene = null;

    public ChristmasParticle(boolean isSnow) {
        this.isSnow = isSnow;
        respawn(true);
    }

    private void respawn(boolean firstTime) {
        // snowflakes use kinds from 100 upwards, ornaments use their index
        if (isSnow) {
            kind = ChristmasScene.randomSnowflakeIndex() + 100;
            bitmap = scene.snowflakeBitmaps[kind - 100];
        } else {
            kind = scene.pickRandomOrnament();
            bitmap = scene.ornaments[kind];
        }

        // Only the first spawn allocates the points and scatters y over the whole screen so the
        // scene starts full; later spawns start one bitmap height above the top edge and slide in.
        if (firstTime) {
            position = new PointF();
            previousPosition = new PointF();
            velocity = new PointF();
            drift = new PointF();
            position.y = (float) Math.random() * scene.screenHeight;
        } else {
            position.y = -bitmap.getHeight();
        }
        // x is chosen so the unscaled bitmap fits within the screen width.
        position.x = (float) Math.random() * (scene.screenWidth - bitmap.getWidth());
        // Snow drifts up to one pixel per frame either way and falls 1 to 2; ornaments fall 1 to
        // 5, and kinds 1 and 11 also move sideways at 1 to 2 times their fall speed in a random
        // direction, e.g. vy 3 gives a vx of 3 to 6 or -3 to -6.
        if (kind >= 100) {
            velocity.x = 1 - 2 * (float) (Math.random());
            velocity.y = 1 + (float) Math.random();
        } else {
            velocity.x = 0;
            velocity.y = 1 + 4 * (float) Math.random();
            if (kind == 1 || kind == 11) {
                velocity.x = velocity.y * (1 + (float) Math.random()) * (((float) Math.random() < 0.5f) ? 1 : -1);
            }
        }
        scale = (1 + (float) Math.random()) / 2; // a value between 0.5f and 1.0f
        rotationIndex = -1;
        opacity = 1.0f;
        age = 0;
        timer = 0;
        active = true;
    }

    public final void draw(Canvas canvas, Matrix matrix, Paint paint) {
        // Snow uses 0.6 of its own scale and ignores the size setting; ornaments are multiplied by
        // sizeFactor.
        float currentScale = kind >= 100 ? scale * 0.6f : scale * scene.sizeFactor;
        matrix.reset();
        if (kind == 1 || kind == 11) {
            // Kinds 1 and 11 get a negative x scale, mirroring them, whenever they move left.
            matrix.setScale(velocity.x > 0 ? currentScale : -currentScale, currentScale);

        } else {
            matrix.setScale(currentScale, currentScale);
        }
        matrix.postTranslate(position.x, position.y);

        float fadeDistance = scene.fadeDistance;
        float fadeBoundary = scene.screenHeight - fadeDistance;
        float transparency;
        // Alpha ramps up over the top band and down over the bottom band: with screenHeight 800
        // and fadeDistance 200, y 100 gives 0.5 and alpha 127, and y 700 gives 1 - 100/200 = 0.5
        // as well.
        if (position.y < fadeDistance) {
            transparency = position.y / fadeDistance;
        } else if (position.y > fadeBoundary) {
            transparency = 1 - (position.y - fadeBoundary) / fadeDistance;
        } else {
            transparency = 1.0f;
        }
        // Above the top edge y is negative, so the ratio is clamped to 0.
        if (transparency < 0) transparency = 0;
        paint.setAlpha((int) (transparency * 255));
        canvas.drawBitmap(bitmap, matrix, paint);

    }

    public final boolean update() {

        age++;

        previousPosition.x = position.x;
        previousPosition.y = position.y;

        // Snow moves at its raw velocity, unaffected by speedFactor, and respawns once below the
        // screen or past the sides, with a fixed 32-pixel margin on the left.
        if (kind >= 100) {
            position.x += velocity.x;
            position.y += velocity.y;
            if (position.y > scene.screenHeight || position.x < -32 || position.x > scene.screenWidth) {
                respawn(false);
            }
        } else {

            position.x += velocity.x * scene.speedFactor;
            position.y += velocity.y * scene.speedFactor;
            if (position.y > scene.screenHeight) {
                respawn(false);
            } else if (kind == 1 || kind == 11) {
                // The sideways ornaments are not respawned at the sides; once more than a bitmap
                // width off either edge their x velocity flips, so they swing back across.
                if (position.x < -bitmap.getWidth() || position.x > scene.screenWidth + bitmap.getWidth()) {
                    velocity.x = -velocity.x;
                }
            }
        }
        return true;
    }

}
