/*
 * Settings screen that builds its preference list from an XML resource, shows an interstitial ad
 * on creation, and copies every setting into static fields of RipplesRender whenever any
 * preference changes. The change listener is registered in onResume and removed in onPause, so
 * changes are only pushed while this screen is in the foreground.
 */
package com.garlania.horseslwp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.appbrain.AdId;
import com.appbrain.AppBrain;
import com.appbrain.InterstitialBuilder;

public class SettingsActivity extends PreferenceActivity implements
SharedPreferences.OnSharedPreferenceChangeListener {
	
	private InterstitialBuilder interstitialBuilder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBrain.init(this);
		interstitialBuilder = InterstitialBuilder.create().setAdId(AdId.DEFAULT).preload(this); 
        interstitialBuilder.show(this);//ads
        addPreferencesFromResource(R.xml.settings_layout);
	}	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		//TODO! may update values only if the corresponding settings are changed, not all
			RipplesRender.acc_enable = prefs.getBoolean("acc_enable", false);
			
			RipplesRender.fly_enable = prefs.getBoolean("fly_enable", true);
			
			// List preferences store strings, so the value is parsed and then doubled: the default
			// "2" becomes a ripple size of 4.
			RipplesRender.ripple_size = Integer.parseInt(prefs.getString("ripple_size", "2"))*2;
			
			RipplesRender.fly_count = Integer.parseInt(prefs.getString("fly_count", "5"));
			
			// The background index is parsed the same way and passed through setBackground rather
			// than assigned directly.
			RipplesRender.setBackground( Integer.parseInt(prefs.getString("background_img", "1")));
		
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // Paired with the unregister call in onPause.
	    getPreferenceScreen()
	            .getSharedPreferences()
	            .registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    getPreferenceScreen().getSharedPreferences()
	            .unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}
}
