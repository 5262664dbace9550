/*
 * Animates one falling sprite for ValentineEffect. Its bitmap comes from scene.flowers via
 * pickFlowerIndex, and its speed, size factor and fade band come from the static scene, which must
 * be assigned before the constructor runs respawn. Most types fall straight down. Type 5 also
 * travels sideways, reverses past the screen edges and is mirrored to face its direction of
 * travel.
 */
package com.evtatro.aniparticle.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

public final class SwayingFlake {
    public static ValentineEffect scene = null;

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
   
    public SwayingFlake() {
        respawn(true);
    }
   
    /**
     * The first spawn allocates the reused points and scatters sprites over the whole height;
     * later spawns start one bitmap height above the top. velocity.y lies in [1, 5), and for type
     * 5 velocity.x is 1 to 2 times that value with a random sign.
     */
    private void respawn(boolean init) {
        type = scene.pickFlowerIndex();
        bitmap = scene.flowers[type];
        if(init) {
            position = new PointF();
            previousPosition = new PointF();
            velocity = new PointF();
            offset = new PointF();
            position.y = (float)Math.random()*ValentineEffect.screenHeight;
        }
        else position.y = -bitmap.getHeight();
        position.x = (float)Math.random()*(ValentineEffect.screenWidth-bitmap.getWidth());
        velocity.x = 0;
        velocity.y = 1.0f+4.0f*(float)Math.random();
        if(type == 5) {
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
        float scale = this.scale*scene.particleScale;

        matrix.reset();
        // A negative x scale mirrors the bitmap about position.x, so a left-moving type 5 sprite
        // is drawn to the left of that point.
        if(type == 5) {
            matrix.setScale(velocity.x > 0 ? scale : -scale, scale);
        } else {
            matrix.setScale(scale, scale);
        }

        matrix.postTranslate(position.x, position.y);

        float fadeZone = scene.quarterHeight;
        float fadeStart = ValentineEffect.screenHeight-fadeZone;
        float alpha = 1.0f;

        // The sprite fades in over the top quarterHeight band and out over the bottom one. Alpha
        // is clamped at 0 while the sprite is still above the screen, where y is negative.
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
        position.x += velocity.x*scene.speed;
        position.y += velocity.y*scene.speed;
        if(position.y > ValentineEffect.screenHeight) {
            respawn(false);
        } else if(type == 5){ // Type 5 moves sideways and turns back past the edges
            // Reversal waits until the sprite is a full bitmap width beyond either edge, so the
            // turn happens off screen.
            if(position.x < -bitmap.getWidth() || position.x > ValentineEffect.screenWidth+bitmap.getWidth()) {
                velocity.x = -velocity.x;
            }
        }

        return true;
    }
}
