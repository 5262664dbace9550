/*
 * Runs the Halloween live-wallpaper scene on top of ParticleRenderer, using its inherited screen
 * size, scroll factor, paused flag, matrix and paint. The constructor decodes the background, the
 * two mask images and the creature bitmaps. It sets HalloweenParticle.scene, reads the settings
 * and sizes the background, then builds 100 particles whose constructors depend on both. Each draw
 * paints the scrolled background, then advances and paints the first particleCount creatures.
 * recycle frees every bitmap and detaches the particles.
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

public final class HalloweenScene extends ParticleRenderer {
	
	final static private int CREATURE_COUNT = 15;

	public int particleCount = 100;

	public float sizeFactor = 1.0f;
	public float speedFactor = 1.0f;

	/**
	 * enabled keeps one flag per creature, and the first enabledCount slots of enabledIndices hold
	 * the enabled creature indices in ascending order.
	 */
	public boolean[] enabled = new boolean[CREATURE_COUNT];
	public int[] enabledIndices = new int[CREATURE_COUNT];
	public int enabledCount = CREATURE_COUNT;

	public HalloweenParticle particles[] = null;
	
	public Bitmap creatures[];
	public Bitmap pumpkinMask;
	public Bitmap owlMask;
	public Bitmap background;

	public float scale = 1.0f;
	public float offsetX = 0.0f;
	public float offsetY = 0.0f;
	
	public float fadeDistance;
	
	public HalloweenScene(Context context) {
		super();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the decoded images at their pixel size rather than density-scaled.
		options.inScaled = false;
		
	    background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_halloween, options);
	    
	    pumpkinMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.halloween_pumpkin_mask, options);
	    owlMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.halloween_owl_mask, options);

	    int resources[] = {
				R.drawable.halloween_pumpkin,
	    		R.drawable.halloween_rip,
	    		R.drawable.halloween_skeleton,
	    		R.drawable.halloween_scary_mask,
	    		R.drawable.halloween_the_grim_reaper,
	    		R.drawable.halloween_witch,
	    		R.drawable.halloween_vampire,
	    		R.drawable.halloween_mummy,
	    		R.drawable.halloween_ghost,
	    		R.drawable.halloween_bat,
	    		R.drawable.halloween_black_cat,
	    		R.drawable.halloween_spider,
	    		R.drawable.halloween_owl,
	    		R.drawable.halloween_raven,
	    		R.drawable.halloween_werewolf
	    };
		creatures = new Bitmap[CREATURE_COUNT];
		for (int i = 0; i < CREATURE_COUNT; i++) {
			creatures[i] = BitmapFactory.decodeResource(context.getResources(), resources[i], options);
		}
		
		fadeDistance = screenHeight / 4.0f;
		
		// The static scene link is set before loadSettings and before any particle is built,
		// because each particle's respawn reads it.
		HalloweenParticle.scene = this;

		loadSettings(context);
		onSizeChanged((int)screenWidth, (int)screenHeight);

		int effectMax = 100;
		particles = new HalloweenParticle[effectMax];
		for (int i = 0; i < particles.length; i++) {
			particles[i] = new HalloweenParticle();
		}
	}
	
	@Override
	final public void recycle() {
		super.recycle();
		// Clearing the static field removes the particles' shared link to this scene together with
		// the array below.
		HalloweenParticle.scene = null;
		for (int i = 0; i < CREATURE_COUNT; i++) {
			creatures[i].recycle();
		}
		pumpkinMask.recycle();
		owlMask.recycle();
		background.recycle();
		particles = null;
	}
	
	@Override
	final public void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		
		// The fade band follows the new height at a quarter of it.
		fadeDistance = screenHeight / 4.0f;

		// the background image is sized so that it fits the screen at one scroll position
		
	    if (screenWidth < screenHeight) {
			
	    	// portrait mode: scale the background so that it fills the entire screen (even if that means cropping it)

	    	float scaleX =  screenWidth / background.getWidth();
	    	float scaleY =  screenHeight / background.getHeight();
	    	
	    	// The larger ratio makes the background cover the screen: on a 1080x1920 screen a
	    	// 540x480 image gets scale 4, 2160 pixels wide.
	    	scale = scaleX > scaleY ? scaleX : scaleY;

	    	// The overflow is 2160 - 1080 = 1080 in that example, so scrollFactor 0.5 gives
	    	// offsetX -540.
	    	offsetX = -scrollFactor * (background.getWidth() * scale - screenWidth);
	    	offsetY = 0;
			
	    } else {
			
	    	// landscape mode: never scale below 1, crop off top/bottom if necessary

	    	float scaleX =  screenWidth / background.getWidth();
	    	if (scaleX < 1) scaleX = 1;
	    	float scaleY =  screenHeight / background.getHeight();
	    	
	    	// Width never scales below 1; the larger ratio then decides the scale.
	    	scale = scaleX > scaleY ? scaleX : scaleY;

	    	offsetX = -scrollFactor * (background.getWidth() * scale - screenWidth);
	    	// The vertical excess is centred: a 960x1080 image on a 1920x1080 screen has scale 2,
	    	// height 2160 and offsetY -540.
	    	offsetY = -((background.getHeight() * scale) - screenHeight) / 2;
	    }
	}
	
	
	@Override
	final public void loadSettings(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(WallpaperSettings.PREFS_NAME, Context.MODE_PRIVATE);

		int quantity = WallpaperSettings.getParticleQuantity(context);
		int speed = WallpaperSettings.getParticleSpeed(context);
		int size = WallpaperSettings.getParticleSize(context);

		// With quantity 4, size 3 and speed 7 the scene moves 40 creatures at sizeFactor 0.8 and
		// speedFactor 0.7.
		particleCount = 10 * quantity;
		sizeFactor = 1.0f + (0.1f * (size - 5));
		speedFactor = 0.5f + (0.1f * (speed - 5));
		
	    int[] stringResource = {
				R.string.preference_halloween_pumpkin,
	    		R.string.preference_halloween_rip,
	    		R.string.preference_halloween_skeleton,
	    		R.string.preference_halloween_scary_mask,
	    		R.string.preference_halloween_the_grim_reaper,
	    		R.string.preference_halloween_witch,
	    		R.string.preference_halloween_vampire,
	    		R.string.preference_halloween_mummy,
	    		R.string.preference_halloween_ghost,
	    		R.string.preference_halloween_bat,
	    		R.string.preference_halloween_black_cat,
	    		R.string.preference_halloween_spider,
	    		R.string.preference_halloween_owl,
	    		R.string.preference_halloween_raven,
	    		R.string.preference_halloween_werewolf
	    };

	    // The index list is rebuilt from the stored flags, each defaulting to enabled, so with
	    // nothing stored all 15 are listed.
	    enabledCount = 0;
	    for (int i = 0; i < CREATURE_COUNT; i++) {
	    	enabled[i] = prefs.getBoolean(context.getString(stringResource[i]), true);
	    	if (enabled[i]) enabledIndices[enabledCount++] = i;
	    }
	    
	}
	
	@Override
	final public void draw(Canvas canvas,long elapsedMillis) {

		// draw the background
		
		offsetX = -scrollFactor * (background.getWidth() * scale - screenWidth);

		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate(offsetX, offsetY);
		
		paint.setAlpha(255);
		
		canvas.drawBitmap(background, matrix, paint);
		
		// update and paint the creatures
	    
		// preview falls back to 10 particles when the count is zero, else it uses the configured particle count
		
		int currentParticleCount = particleCount;
		// While paused, creatures are drawn even with an empty enabled list, and a zero count
		// falls back to 10.
		if (paused) {
			if (currentParticleCount == 0) currentParticleCount = 10;
		} else {
			if (particleCount == 0) return;
			if (enabledCount == 0) return;
		}

		// Update comes before draw, so a creature that just respawned is painted at its new
		// position.
		for (int i = 0; i < currentParticleCount; i++) {
			HalloweenParticle e = particles[i];
			e.update();
			e.draw(canvas, matrix, paint);
		}
	}
	
	public final int pickRandomCreature() {
		int index = 0;
	    if (enabledCount > 0) {
	    	// n lies in 0 to enabledCount-1 because Math.random() is below 1.
	    	int n = (int)(enabledCount * Math.random());
	    	index = enabledIndices[n];
	    	if (index < 0 || index >= CREATURE_COUNT) index = 0;
	    }
		// While paused, or with nothing enabled, every respawn becomes creature 0.
		return paused ? 0 : index;
	}
}
