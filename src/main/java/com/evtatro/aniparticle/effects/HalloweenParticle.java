/*
 * Models one falling creature of the Halloween scene, taking bitmaps, screen size and the size and
 * speed settings from the static scene field, which must be set before construction. Each frame
 * the scene calls update, which moves the creature and respawns it above the screen once it falls
 * below. It then calls draw, which paints the creature with edge fading and may overlay a pumpkin
 * or owl mask for a few frames.
 */
package com.evtatro.aniparticle.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

public final class HalloweenParticle {
	
	public boolean active;
	public int age;
	public float timer;
	public int rotationIndex;
	public float opacity;
	public int kind = 0;
	public int maskCountdown = 0;
	
	public PointF previousPosition;
	public PointF position;
	public PointF velocity;
	public PointF drift;
	
	public float scale;
	public Bitmap bitmap;
	
	public static HalloweenScene scene = null;
	
	public HalloweenParticle() {
		respawn(true);
	}
	
	private void respawn(boolean firstTime) {
		
		// The creature index both selects the bitmap and decides the special behaviour: kind 5
		// moves sideways, kind 0 and kind 12 get masks.
		kind = scene.pickRandomCreature();
		bitmap = scene.creatures[kind];
		
		// The first spawn allocates the points and places y anywhere on screen; later ones start
		// one bitmap height above the top edge.
		if (firstTime) {
			position = new PointF();
			previousPosition = new PointF();
			velocity = new PointF();
			drift = new PointF();
			position.y = (float)Math.random() * scene.screenHeight;
		} else {
			position.y = -bitmap.getHeight();
		}
		position.x = (float)Math.random() * (scene.screenWidth - bitmap.getWidth());
		velocity.x = 0;
		// Creatures fall 1 to 5 pixels per frame before speedFactor; kind 5 also moves sideways at
		// 1 to 2 times that speed in a random direction.
		velocity.y = 1 + 4 * (float)Math.random();
		if (kind == 5) {
			velocity.x = velocity.y * (1 + (float)Math.random()) * (((float)Math.random() < 0.5f) ? 1 : -1);
		}
		scale = (1 + (float)Math.random()) / 2; // a value between 0.5f and 1.0f
		rotationIndex = -1;
		opacity = 1.0f;
		age = 0;
		timer = 0;
		active = true;
	}
	
	public final void draw(Canvas canvas, Matrix matrix, Paint paint) {
		// sizeFactor from the settings scales every creature.
		float currentScale = scale * scene.sizeFactor;
		matrix.reset();
		if (kind == 5) {
			matrix.setScale(velocity.x > 0 ? currentScale: -currentScale, currentScale);
			// Mirrored, the bitmap is shifted by its width so it still starts at position.x.
			if (velocity.x <= 0) matrix.preTranslate(-bitmap.getWidth(), 0);
		} else {
			matrix.setScale(currentScale, currentScale);
		}
		matrix.postTranslate(position.x, position.y);
		
		float fadeDistance = scene.fadeDistance;
		float fadeBoundary = scene.screenHeight - fadeDistance;
		float transparency;
		// With screenHeight 800 and fadeDistance 200, y 100 gives alpha 127, the middle band stays
		// opaque, and y 700 gives alpha 127 again.
		if (position.y < fadeDistance) {
			transparency = position.y / fadeDistance;
		} else if (position.y > fadeBoundary) {
			transparency = 1 - (position.y - fadeBoundary) / fadeDistance;
		} else {
			transparency = 1.0f;
		}
		if (transparency < 0) transparency = 0;
		paint.setAlpha((int)(transparency * 255));
		
		canvas.drawBitmap(bitmap, matrix, paint);
		
		// pumpkins flicker and owls blink now and then by drawing a mask on top
		if (kind == 0) {
			// Each frame without a mask has roughly a 1% chance to start one lasting 5 to 9
			// frames, since int(5 * r) + 5 with r below 1 is at most 9; each masked frame uses
			// alpha 0 to 63.
			if (maskCountdown == 0) {
				maskCountdown = ((float)Math.random() > 0.99f) ? (int)(5.0f * (float)Math.random()) + 5 : 0;
			} else {
				paint.setAlpha((int)(64.0f * (float)Math.random()));
				canvas.drawBitmap(scene.pumpkinMask, matrix, paint);
				maskCountdown--;
			}
		} else if (kind == 12) {
			// An owl blink lasts exactly 2 frames at full alpha, and the frame that starts it
			// draws no mask.
			if (maskCountdown == 0) {
				maskCountdown = ((float)Math.random() > 0.99f) ? 2 : 0;
			} else {
				paint.setAlpha(255);
				canvas.drawBitmap(scene.owlMask, matrix, paint);
				maskCountdown--;
			}
		}
	}

	public final boolean update() {
		
		age++;
		
		previousPosition.x = position.x;
		previousPosition.y = position.y;
		// Movement is scaled by speedFactor, so speed setting 5 halves the raw velocity.
		position.x += velocity.x * scene.speedFactor;
		position.y += velocity.y * scene.speedFactor;
		if (position.y > scene.screenHeight) {
			respawn(false);
		} else if (kind == 5) {
			// Kind 5 flips its x velocity once more than a bitmap width beyond either side,
			// instead of respawning there.
			if (position.x < -bitmap.getWidth() || position.x > scene.screenWidth + bitmap.getWidth()) {
				velocity.x = -velocity.x;
			}
		}

		return true;
	}

}
