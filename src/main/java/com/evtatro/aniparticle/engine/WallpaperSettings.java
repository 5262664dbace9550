/*
 * Settings screen plus static readers for every value, all stored in the shared-preferences file
 * PREFS_NAME. Each getter returns a fixed default when its key is missing, and getParticleTheme
 * also maps out-of-range values to 2. onCreate points the preference manager at the same file,
 * looks up each theme preference, and calls showThemePreferences so the theme category shows only
 * the selected theme's entries. onPause calls Wallpaper.applyTheme, so changes made here reach the
 * running wallpaper.
 */
package com.evtatro.aniparticle.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.evtatro.aniparticle.falling.trial.R;

public class WallpaperSettings extends PreferenceActivity {
	/**
	 * The same file the screen writes through the preference manager and the static getters read.
	 */
	public static final String PREFS_NAME = "WallpaperSettings";
	
	private PreferenceCategory themeCategory;
	private ListPreference themeList;
	private Preference halloweenPref;
	private Preference matrixPref;
	private CheckBoxPreference matrixRandomColor;
	Preference matrixFixedColor;
	private Preference christmasPref;
	private Preference thanksgivingPref;
	private Preference valentinePref;
	private Preference snowingPref;
	private Preference infoPref;
	private Preference buyPref;
	private Preference moreAppsPref;
	
	public static void refreshWallpaper(Context context) {
		Wallpaper.applyTheme(context);
	}
	
	public static int getParticleSpeed(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to 5 when never saved; the effects map 5 to their neutral speed.
		int speed = prefs.getInt(context.getString(R.string.preference_particle_speed), 5);
		return speed;
	}
	
	public static int getParticleQuantity(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int quantity = prefs.getInt(context.getString(R.string.preference_particle_quantity), 5);
		return quantity;
	}

	public static int getParticleSize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int size = prefs.getInt(context.getString(R.string.preference_particle_size), 5);
		return size;
	}
	
	public static int getParticleTheme(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Stored as a string with a default of "2"; parseInt throws NumberFormatException if the
		// stored text is not a number.
		String style = prefs.getString(context.getString(R.string.preference_particle_theme), "2");
		int iStyle = Integer.parseInt(style);
		
		// fall back to the default theme for out-of-range values
		if(iStyle < 0 || iStyle >= 6) {
			// For example, "7" or "-1" both become 2.
			iStyle = 2;
		}
		return iStyle;
	}
	
	public static boolean isMatrixRandomColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean randomColor = prefs.getBoolean(context.getString(R.string.preference_matrix_color_random), false);
		return randomColor;
	}
	
	public static int getMatrixFixedColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Green when no colour has been chosen.
		int fixedColor = prefs.getInt(context.getString(R.string.preference_matrix_color_fixed), Color.GREEN);
		return fixedColor;
	}
	
	public final void showThemePreferences(int selectedStyle) {
		// remove all theme preference
		themeCategory.removePreference(halloweenPref);
		themeCategory.removePreference(matrixPref);
		themeCategory.removePreference(matrixRandomColor);
		themeCategory.removePreference(matrixFixedColor);
		themeCategory.removePreference(christmasPref);
		themeCategory.removePreference(thanksgivingPref);
		themeCategory.removePreference(valentinePref);
		themeCategory.removePreference(snowingPref);
		
		Preference curPref = null;
		switch(selectedStyle) {
		case 0:
			curPref = halloweenPref;
			break;
		case 1:
			curPref = thanksgivingPref;
			break;
		case 2:
			curPref = christmasPref;
			break;
		case 3:
			curPref = valentinePref;
			break;
		case 4:
			// for snow flake effect, no settings page available
			themeCategory.addPreference(snowingPref);
			curPref = null;
			break;
		case 5:
			// for matrix effect, not need to show description
			themeCategory.addPreference(matrixPref);
			themeCategory.addPreference(matrixRandomColor);
			themeCategory.addPreference(matrixFixedColor);			
		default:
			curPref = null;
			break;
		}
		
		// Halloween, Thanksgiving, Christmas and Valentine only: without a license the entry is
		// disabled and shows the limited summary.
		if(curPref != null) {
			boolean licensed = LicenseChecker.isLicensed(this);
			int summary;
			if(!licensed) {
				summary = R.string.preference_particle_selection_summary_limited;
				curPref.setEnabled(false);
			} else {
				summary = R.string.preference_particle_selection_summary_empty;
				curPref.setEnabled(true);
			}
			curPref.setSummary(summary);
			themeCategory.addPreference(curPref);
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before addPreferencesFromResource so the inflated preferences save into
        // PREFS_NAME.
        getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
        addPreferencesFromResource(R.xml.wallpaper_settings);
        setTitle(R.string.trial_wallpaper_settings_title);
        
        themeCategory = (PreferenceCategory)findPreference(getString(R.string.preference_category_theme));
        halloweenPref = findPreference(getString(R.string.preference_halloween_selection));
        matrixPref = findPreference(getString(R.string.preference_matrix_selection));
        matrixRandomColor = (CheckBoxPreference)findPreference(getString(R.string.preference_matrix_color_random));
        matrixFixedColor = findPreference(getString(R.string.preference_matrix_color_fixed));
        christmasPref = findPreference(getString(R.string.preference_christmas_selection));
        thanksgivingPref = findPreference(getString(R.string.preference_thanksgiving_selection));
        valentinePref = findPreference(getString(R.string.preference_valentine_selection));
        snowingPref = findPreference(getString(R.string.preference_snowing_selection));
        
        if(matrixRandomColor != null) {
        	matrixRandomColor.setOnPreferenceChangeListener(new EnabledToggleListener(this));
        	if(matrixFixedColor != null) {
        		// The fixed colour starts enabled only when random colour is off.
        		matrixFixedColor.setEnabled(!isMatrixRandomColor(this));
        	}
        }        
        
        themeList = (ListPreference)findPreference(getString(R.string.preference_particle_theme));
        if(themeList != null) {
        	themeList.setOnPreferenceChangeListener(new SummaryChangeListener(this));
        	// Shows the label of the currently stored theme.
        	themeList.setSummary(themeList.getEntry());
        	
        	// show the preferences of the selected theme
        	int selectedStyle = getParticleTheme(this);
        	// Runs after all theme preferences are looked up above, because showThemePreferences
        	// removes and adds them.
        	showThemePreferences(selectedStyle);
        }
        
        infoPref = findPreference(getString(R.string.preference_info));
        if(infoPref != null) {
        	infoPref.setOnPreferenceClickListener(new SettingsClickListener(this));
        }
        buyPref = findPreference(getString(R.string.preference_buy));
        if(buyPref != null) {
        	buyPref.setOnPreferenceClickListener(new BuyClickListener(this));
        }
        moreAppsPref = findPreference(getString(R.string.preference_more_apps));
        if(moreAppsPref != null) {
        	moreAppsPref.setOnPreferenceClickListener(new MoreAppsClickListener(this));
        }        
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    protected void onPause() {
    	super.onPause();
		// Applies changes on leaving the screen: a new theme builds a new renderer, and the same
		// theme reloads its settings.
		Wallpaper.applyTheme(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }	
}
