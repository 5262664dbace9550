/*
 * Animates one falling snow sprite, reading its bitmap, speed, size factor and fade band from the
 * static SnowEffect scene. The scene must be set before any instance is built, because the
 * constructor calls respawn right away. update moves the flake and sends it back to the top once
 * it passes the bottom; draw scales, places and fades it with the scene's matrix and paint.
 */
package com.evtatro.aniparticle.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

public final class SnowFlake {
    public static SnowEffect scene = null;

    public  int      type     = 0;
    public  int      index;
    public  float    scale;
    public  float    alpha;
    public  PointF   position;
    public  PointF   previousPosition;
    public  boolean  active;
    public  PointF   velocity;
    public  float    spin;
    public  int      age;
   
    public  Bitmap bitmap;
    public  PointF offset;

    public SnowFlake() {
        respawn(true);
    }

    /**
     * The first spawn allocates the reused points and scatters flakes over the whole height, so
     * the screen starts full; later spawns start one bitmap height above the top. velocity.x lies
     * in (-1, 1], velocity.y in [1, 2) and scale in [0.5, 1).
     */
    private void respawn(boolean init) {
        type = scene.pickEnabledFlake();
        bitmap = scene.flakeBitmaps[type];
        if(init) {
            position = new PointF();
            previousPosition = new PointF();
            velocity = new PointF();
            offset = new PointF();
            position.y = (float)Math.random()*SnowEffect.screenHeight;
        }
        else position.y = -bitmap.getHeight();
        position.x = (float)Math.random()*(SnowEffect.screenWidth-bitmap.getWidth());
        velocity.x = 1.0f-(float)Math.random()*2.0f;
        velocity.y = 1.0f+(float)Math.random();
        scale = (1.0f+(float)Math.random())/2;
        index = -1;
        alpha = 1.0f;
        age = 0;
        spin = 0.0f;
        active = true;
    }
   
    public final void draw(Canvas canvas, Matrix matrix, Paint paint) {
        float scale = this.scale*scene.flakeScale;
        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate(position.x, position.y);
        float fadeZone = scene.fadeZone;
        float fadeStart = SnowEffect.screenHeight-fadeZone;
        float alpha = 1.0f;
        // On a 1280 px screen the band is 320 px, so y = 160 and y = 1120 both give an alpha of
        // 0.5. While the flake is still above the top, y is negative and alpha is clamped to 0.
        if(position.y < fadeZone) {
            alpha = position.y/fadeZone;
        }
        else if(position.y > fadeStart){
            alpha = 1.0f - (position.y-fadeStart)/fadeZone;
        }
        if(alpha < 0.0f) alpha = 0.0f;
        paint.setAlpha((int)(255*alpha));
        canvas.drawBitmap(bitmap, matrix, paint);
    }
   
    public final boolean update() {
        ++age;
        previousPosition.x = position.x;
        previousPosition.y = position.y;
        position.x += velocity.x*scene.fallSpeed;
        position.y += velocity.y*scene.fallSpeed;
        // Passing the bottom respawns the flake at the top. Otherwise, leaving the range from -32
        // to screenWidth reverses the sideways drift.
        if(position.y > SnowEffect.screenHeight) {
            respawn(false);
        }
        else if(position.x < -32 || position.x > SnowEffect.screenWidth) {
            velocity.x = -velocity.x;
        }
        return true;
    }
}
