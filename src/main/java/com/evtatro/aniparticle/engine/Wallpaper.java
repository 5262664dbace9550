/*
 * Live wallpaper service that keeps one static renderer, built or refreshed by applyTheme from the
 * stored theme. A theme change recycles the old renderer and constructs the matching effect. The
 * same theme only reloads its settings. setPaused writes the static paused flag that all renderers
 * read.
 */
package com.evtatro.aniparticle.engine;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

import com.evtatro.aniparticle.effects.ChristmasScene;
import com.evtatro.aniparticle.effects.HalloweenScene;
import com.evtatro.aniparticle.effects.MatrixEffect;
import com.evtatro.aniparticle.effects.SnowEffect;
import com.evtatro.aniparticle.effects.ThanksgivingEffect;
import com.evtatro.aniparticle.effects.ValentineEffect;

public class Wallpaper extends WallpaperService {
	/**
	 * Static, so the settings screen can replace it through applyTheme.
	 */
	public static ParticleRenderer renderer = null;

	/**
	 * getParticleTheme returns only 0 to 5, so -1 makes the first applyTheme call always build a
	 * renderer.
	 */
	public static int currentStyle = -1;
	public Context serviceContext;
	
	LicenseChecker checker = null;

	public static void applyTheme(Context context) {
		int targetStyle = WallpaperSettings.getParticleTheme(context);
		if(targetStyle != currentStyle) {
			currentStyle = targetStyle;
			
			if(renderer != null) {
				// The old renderer is recycled before it is replaced, so its bitmaps are freed.
				renderer.recycle();
			}
			
			switch(currentStyle) {
			case 0:
				renderer = new HalloweenScene(context);
				break;
			case 1:
				renderer = new ThanksgivingEffect(context);
				break;
			case 2:
				renderer = new ChristmasScene(context);
				break;
			case 3:
				renderer = new ValentineEffect(context);
				break;
			case 4:
				renderer = new SnowEffect(context);
				break;
			case 5:
				renderer = new MatrixEffect(context);
				break;
			}
		} else {
			// Same theme: keeps the renderer and its bitmaps and only reapplies the stored
			// settings.
			if(renderer != null) {
				renderer.loadSettings(context);
			}
		}
	}

	static public void setPaused(boolean paused) {
		ParticleRenderer.paused = paused;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		serviceContext = this;
	}

	@Override
	public Engine onCreateEngine() {
		return new LiveWallpaperEngine(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
}
