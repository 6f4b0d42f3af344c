/*
 * Opens SettingsActivity under Robolectric and checks that its screen lists the five wallpaper
 * preferences in a fixed order. It then changes each preference and checks that RipplesRender's
 * statics follow at once. After the activity is paused, a further change must leave the statics
 * alone, so the renderer is expected to follow the settings only while the activity is resumed.
 */
package com.garlania.horseslwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void changesReachRendererOnlyWhileInFront() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity activity = controller.get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		String[] keys = { "acc_enable", "fly_enable", "ripple_size", "fly_count", "background_img" };
		// Count and order both count: adding, dropping or moving a preference breaks these
		// assertions.
		assertEquals(keys.length, screen.getPreferenceCount());
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], screen.getPreference(i).getKey());
		}

		// Every static is set opposite to the value written below. setValue and setChecked only
		// persist the value without calling the preference's own change listener, so the statics
		// can follow only through a listener on the shared preferences.
		RipplesRender.acc_enable = false;
		RipplesRender.fly_enable = true;
		RipplesRender.ripple_size = RipplesRender.fly_count = RipplesRender.background_img = 0;
		RipplesRender.texture_update = false;
		((ListPreference) activity.findPreference("fly_count")).setValue("8");
		((ListPreference) activity.findPreference("ripple_size")).setValue("3");
		((ListPreference) activity.findPreference("background_img")).setValue("2");
		((CheckBoxPreference) activity.findPreference("acc_enable")).setChecked(true);
		((CheckBoxPreference) activity.findPreference("fly_enable")).setChecked(false);
		// The value 8 arrives as an int parsed from the string entry.
		assertEquals(8, RipplesRender.fly_count);
		// The choice "3" is expected as 6, as when the wallpaper starts.
		assertEquals(6, RipplesRender.ripple_size);
		assertEquals(2, RipplesRender.background_img);
		assertTrue(RipplesRender.texture_update);
		assertTrue(RipplesRender.acc_enable);
		assertFalse(RipplesRender.fly_enable);

		// After the pause, the statics must still hold 8 from before it.
		controller.pause();
		((ListPreference) activity.findPreference("fly_count")).setValue("3");
		assertEquals(8, RipplesRender.fly_count);
	}
}
