/*
 * Activity shown in place of the full settings, with buttons that open store pages and an optional
 * license-check button. onCreate sets showLicenseCheck to false, so only the buy and more-apps
 * buttons get click handling. onClick routes clicks by view id. The license branch creates a
 * LicenseChecker and its callback on first use, and the static helpers let outside code mark the
 * screen licensed and show the result. onDestroy removes any pending retryRunnable and disposes
 * the checker.
 */
package com.evtatro.aniparticle.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtatro.aniparticle.falling.trial.R;

public class LimitedSettings extends Activity implements View.OnClickListener {
	private Context context = null;
	private Application application = null;
	LicenseChecker licenseChecker = null;
	private com.a.a.a.a.m licenseCallback = null;
	
	private boolean showLicenseCheck = false;
	boolean licensed = false;
	
	Button licenseButton = null;
	Handler handler = null;
    
	/**
	 * Removed from the handler in onDestroy so it cannot run after the activity is gone.
	 */
	final Runnable retryRunnable = new CheckRetryRunnable(this);    

	// shows the result of the license check
	static void showLicenseResult(LimitedSettings settings) {
		// The null checks let this run when the license button was never looked up, which happens
		// only when showLicenseCheck is true.
		if(settings.licenseButton != null) {
			settings.licenseButton.setText(settings.licensed ? R.string.limited_settings_license_succeed
					: R.string.limited_settings_license_failed);
		}
		if(settings.licenseChecker != null) {
			settings.licenseChecker.onCheckFinished();
		}
	}

	/**
	 * Once set, the next click on the license button simply closes the screen.
	 */
	static void markLicensed(LimitedSettings settings) {
		settings.licensed = true;
	}

    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	switch(id) {
    	case R.id.limited_settings_buy:
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse("market://details?id=com.evtatro.aniparticle.falling"));
    		// NEW_TASK starts the store view in its own task, and finish then closes this screen.
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
    		finish();
    		break;
    	case R.id.limited_settings_more_apps:
    		Intent intent1 = new Intent(Intent.ACTION_VIEW);
    		intent1.setData(Uri.parse("market://search?q=pub:evtaTro"));
    		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent1);
    		finish();
    		break;    		
    	case R.id.limited_settings_license_check:
    		// Created once, reused for later clicks and disposed in onDestroy.
    		if(licenseChecker == null) {
    			licenseChecker = new LicenseChecker(context, this.application);
    			licenseCallback = new LicenseCallback(this);
    		}

    		// Already licensed: nothing to check, so close.
    		if(licensed) {
    			finish();
        		break;
    		}
    		if(licenseChecker != null) {
    			// The button switches to the checking text only when check returns true.
    			if(licenseChecker.check(licenseCallback)) {
    				// licenseChecker invoked
    				if(licenseButton != null) {
    					licenseButton.setText(R.string.limited_settings_license_checking);
    				}
    			}
    		}
    		break;
    	}
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.limited_settings);
        setTitle(R.string.trial_app_name);
        
        context = this;
        application = getApplication();
        handler = new Handler();
        // Forced to false, so the else branch below wires up the buy button.
        showLicenseCheck = false;
        
        if(showLicenseCheck) {
        	((TextView)findViewById(R.id.limited_settings_title)).setText(R.string.limited_settings_title_license_check);
            ((TextView)findViewById(R.id.limited_settings_info)).setText(R.string.limited_settings_info_license_check);
            
            licenseButton = (Button)findViewById(R.id.limited_settings_license_check);
        	licenseButton.setOnClickListener(this);
        	licenseButton.setVisibility(View.VISIBLE);
        	
        	findViewById(R.id.limited_settings_buy).setVisibility(View.GONE);
        } else {
        	findViewById(R.id.limited_settings_buy).setOnClickListener(this);
        }
        ((Button)findViewById(R.id.limited_settings_more_apps)).setOnClickListener(this);
    }

	@Override
	protected void onDestroy() {
		if(handler != null) {
			// Drops a pending retry before the handler reference is cleared.
			handler.removeCallbacks(retryRunnable);
			handler = null;
		}

		if(licenseChecker != null) {
			// Disposed before super.onDestroy, then nulled so a later destroy does nothing.
			licenseChecker.dispose();
			licenseChecker = null;
		}
		
		super.onDestroy();
	}	
}
