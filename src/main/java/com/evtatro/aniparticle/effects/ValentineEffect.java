/*
 * Draws a valentine scene: a background bitmap scaled to cover the screen, with up to 100
 * SwayingFlake particles on top that use eight item bitmaps. The constructor decodes every bitmap
 * first and links the static SwayingFlake.scene to this instance. It then loads the settings, lays
 * out the background and allocates the particles. loadSettings turns the stored quantity, size and
 * speed into particleCount, particleScale and speed, and builds the list of enabled items that
 * pickFlowerIndex draws from. recycle frees the bitmaps and clears the static link, so the
 * instance cannot be drawn again.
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

public final class ValentineEffect extends ParticleRenderer {
	
	public float speed = 1.0f;
	public float particleScale = 1.0f;
	/**
	 * Number of particles drawn each frame, set by loadSettings to quantity times 10, so the
	 * default quantity of 5 gives 50.
	 */
	public int particleCount = 100;
	
	/**
	 * themeEnabled holds one flag per item; enabledIndices packs the indices of the enabled items
	 * at its front, and enabledCount says how many of those entries are valid (items 1 and 4
	 * enabled gives 1, 4 and a count of 2).
	 */
	public boolean[] themeEnabled = new boolean[8];	
	public int enabledIndices[] = new int[8];
	public int enabledCount = 8;
	
	public SwayingFlake particles[] = null;
	
	public float quarterHeight;
	
	public Bitmap flowers[];
	public Bitmap background;
	/**
	 * Background transform: set in onSizeChanged; the X offset is also recomputed in every draw.
	 */
	public float backgroundScale = 1.0f;
	public float backgroundOffsetX = 0.0f;
	public float backgroundOffsetY = 0.0f;
	
	public ValentineEffect(Context context) {
		// turn off scaling
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps decoded bitmaps at their pixel size instead of density scaling, so getWidth and
		// getHeight below match the image files the layout math assumes.
		options.inScaled = false;
		
		background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_valentine, options);
		int ids[] = {
				R.drawable.valentine_roses,
				R.drawable.valentine_rose_heart,
				R.drawable.valentine_white_flowers,
				R.drawable.valentine_chocolate,
				R.drawable.valentine_bear,
				R.drawable.valentine_cupid,
				R.drawable.valentine_pendant,
				R.drawable.valentine_ring
		};
		
		flowers = new Bitmap[8];
		for(int i = 0; i < 8; i++) {
			flowers[i] = BitmapFactory.decodeResource(context.getResources(), ids[i], options);
		}
		
		quarterHeight = screenHeight / 4.0f;
		
		// The link is static, so only one scene is attached at a time; recycle clears it.
		SwayingFlake.scene = this;
		
		loadSettings(context);
		// Needs the background decoded above, since the layout divides by its width and height.
		onSizeChanged((int)screenWidth, (int)screenHeight);
		
		// Always allocates 100 flakes; draw uses only the first count of them.
		particles = new SwayingFlake[100];
		for(int i = 0; i < 100; i++) {
			particles[i] = new SwayingFlake();
		}
	}

	@Override
	public final void recycle() {
		super.recycle();
		
		SwayingFlake.scene = null;
		
		for(Bitmap bitmap : flowers) {
			bitmap.recycle();
		}
		
		background.recycle();
		
		// After this the effect cannot be drawn; Wallpaper.applyTheme replaces it with a new
		// renderer.
		particles = null;
	}

	@Override
	public final void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		
		this.quarterHeight = screenHeight / 4.0f;
		
		// recalculate background size and position
		if(screenWidth < screenHeight) {
			float scaleW = screenWidth / background.getWidth();
			float scaleH = screenHeight / background.getHeight();
			this.backgroundScale = scaleW > scaleH ? scaleW : scaleH;
			// scrollFactor slides the image across the spare width: with 240 px spare and 0.5 it
			// shifts left by 120.
			this.backgroundOffsetX = - scrollFactor * (background.getWidth() * backgroundScale - screenWidth);
			// Top-aligned; any vertical overflow is cropped at the bottom.
			this.backgroundOffsetY = 0;
		} else {
			float scaleW = screenWidth / background.getWidth();
			// Landscape: the width ratio is floored at 1.0. For an 800x480 screen and a 960x800
			// image, scaleW goes from 0.83 to 1.0, scaleH is 0.6, scale is 1.0, and the Y offset
			// is -(800-480)/2 = -160, centring the image vertically.
			if(scaleW < 1.0f) {
				scaleW = 1.0f;
			}
			float scaleH = screenHeight / background.getHeight();
			this.backgroundScale = scaleW > scaleH ? scaleW : scaleH;
			this.backgroundOffsetX = - scrollFactor * (background.getWidth() * backgroundScale - screenWidth);
			this.backgroundOffsetY = -(background.getHeight() * backgroundScale - screenHeight) / 2;
		}
	}	

	@Override
	public final void loadSettings(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(WallpaperSettings.PREFS_NAME, Context.MODE_PRIVATE);
		
		int quantity = WallpaperSettings.getParticleQuantity(context);
		int speed = WallpaperSettings.getParticleSpeed(context);
		int size = WallpaperSettings.getParticleSize(context);
		// Each step of 1 changes scale and speed by 0.1. The defaults (5, 5, 5) give count 50,
		// scale 1.0 and speed 0.5; a size of 8 gives scale 1.3.
		this.particleCount = quantity * 10;
		this.particleScale = 1.0f + (size - 5) * 0.1f;
		this.speed = 0.5f + (speed - 5) * 0.1f;
		
		int resources[] = {
				R.string.preference_valentine_roses,
				R.string.preference_valentine_rose_heart,
				R.string.preference_valentine_white_flowers,
				R.string.preference_valentine_chocolate,
				R.string.preference_valentine_bear,
				R.string.preference_valentine_cupid,
				R.string.preference_valentine_pendant,
				R.string.preference_valentine_ring
		};
		
		// Reset before rebuilding, so repeated calls replace the list instead of appending to it.
		this.enabledCount = 0;
		
		for(int i = 0; i < 8; i++) {
			// A missing key counts as enabled, so every item is on until it is switched off.
			this.themeEnabled[i] = prefs.getBoolean(context.getString(resources[i]), true);
			if(this.themeEnabled[i]) {
				this.enabledIndices[this.enabledCount++] = i;
			}
		}
	}
	
	@Override
	public final void draw(Canvas canvas, long deltaTime) {
		// scrollFactor can change between size changes, so the shift is recomputed each frame.
		backgroundOffsetX = - scrollFactor * (background.getWidth() * backgroundScale - screenWidth);
		matrix.reset();
		matrix.setScale(backgroundScale, backgroundScale);
		// Scale first, then translate, so the offsets are in screen pixels.
		matrix.postTranslate(backgroundOffsetX, backgroundOffsetY);

		// Makes the background fully opaque whatever alpha the paint passed to the particles below
		// was left with.
		paint.setAlpha(255);
		canvas.drawBitmap(background, matrix, paint);
		
		int count;
		
		// While paused, particles are drawn even with no items enabled, and a count of 0 still
		// shows 10.
		if(paused) {
			if(particleCount != 0) {
				count = particleCount;
			} else {
				count = 10; // still display a small number
			}
		} else {
			if(particleCount != 0 && enabledCount != 0) {
				count = particleCount;
			} else {
				// While running with no particles or no enabled items, only the background is
				// drawn.
				return;
			}
		}

		for(int i = 0; i < count; i++) {
			SwayingFlake particle = particles[i];
			// Each particle is advanced and then drawn in the same pass.
			particle.update();
			particle.draw(canvas, matrix, paint);
		}
	}
	
	/**
	 * Chooses uniformly among the enabled items: with enabledIndices starting 2, 5 and a count of
	 * 2, a random value of 0.7 gives slot 1 and item 5. Returns 0 when nothing is enabled.
	 */
	public final int pickFlowerIndex() {
		int flowerIndex = 0;
		
		if(enabledCount > 0) {
			int index = (int)(Math.random() * enabledCount);
			flowerIndex = enabledIndices[index];
			
			// keep flowerIndex in the 0-7 range
			if(flowerIndex < 0 || flowerIndex >= 8) {
				flowerIndex = 0;
			}
		}
		
		// While paused the result is always item 0, whatever was chosen above.
		if(paused) {
			return 0;
		}
		
		return flowerIndex;
	}	
}
