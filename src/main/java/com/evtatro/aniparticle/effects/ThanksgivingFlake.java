/*
 * Animates one falling sprite for ThanksgivingEffect, reading its bitmap, speed, size factor and
 * fade band from the static scene. The scene must be set before construction, because the
 * constructor calls respawn at once. update moves the sprite and respawns it above the top once it
 * passes the bottom. Types 1 and 10 also travel sideways, reverse off screen and are mirrored by
 * draw to face their direction.
 */
package com.evtatro.aniparticle.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

public final class ThanksgivingFlake {
    public static ThanksgivingEffect scene = null;

    public  int     type = 0;
    public  int     index;
    public  float   scale;
    public  float   alpha;
    public  PointF  position;
    public  PointF  previousPosition;
    public  boolean   active;
    public  PointF  velocity;
    public  float   spin;
    public  int     age;
    public  Bitmap  bitmap;
   
    public  PointF  offset;
   
    public ThanksgivingFlake() {
        respawn(true);
    }
   
    /**
     * The first spawn allocates the reused points and scatters sprites over the whole height;
     * later spawns start one bitmap height above the top. velocity.y lies in [1, 5); for types 1
     * and 10, velocity.x is 1 to 2 times that value with a random sign, and scale lies in [0.5,
     * 1).
     */
    private void respawn(boolean init) {
        type = scene.pickEnabledTurkey();
        bitmap = scene.flakeBitmaps[type];
        if(init) {
            position = new PointF();
            previousPosition = new PointF();
            velocity = new PointF();
            offset = new PointF();
            position.y = (float)Math.random()*ThanksgivingEffect.screenHeight;
        }
        else position.y = -bitmap.getHeight();
        position.x = (float)Math.random()*(ThanksgivingEffect.screenWidth-bitmap.getWidth());
        velocity.x = 0;
        velocity.y = 1.0f+4.0f*(float)Math.random();
        if(type == 1 || type == 10) {
            velocity.x = ((float)Math.random() < 0.5f ? 1 : -1) * (1.0f + (float)Math.random()) * velocity.y;
        }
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
        // A negative x scale mirrors the bitmap about position.x, so a left-moving sprite is drawn
        // to the left of that point.
        if(type == 1 || type == 10) {
            matrix.setScale(velocity.x > 0 ? scale : -scale, scale);
        } else {
            matrix.setScale(scale, scale);
        }
        matrix.postTranslate(position.x, position.y);

        float fadeZone = scene.fadeZone;
        float fadeStart = ThanksgivingEffect.screenHeight-fadeZone;
        float alpha = 1.0f;

        // Alpha ramps up over the top fadeZone band and down over the bottom one. With a 1280 px
        // screen the band is 320 px, so y = 160 gives 0.5, and a negative y above the top clamps
        // to 0.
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
        if(position.y > ThanksgivingEffect.screenHeight) {
            respawn(false);
        } else if(type == 1 || type == 10){ // Live turkeys and the Mayflower move sideways and turn back past the edges.
            // The sprite turns back only once it is a full bitmap width beyond an edge, so the
            // reversal happens off screen.
            if(position.x < -bitmap.getWidth() || position.x > ThanksgivingEffect.screenWidth+bitmap.getWidth()) {
                velocity.x = -velocity.x;
            }
        }

        return true;
    }
}
