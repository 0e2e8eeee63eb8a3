/*
 * Checks SeekbarPreference inside a real preference screen. Its summary shows the value followed
 * by the unit given as the summary attribute, and its bar takes its max and default from the
 * attributes. The bar is enabled only while the checkbox it depends on is checked. The value is
 * written to preferences only when the user lets go of the bar.
 */
package com.yu.ivanyu.weargesturecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeekbarPreferenceTest {

    /** A settings screen to hold the preference hierarchy. */
    public static class SettingsActivity extends PreferenceActivity {
    }

    @Test
    public void showsValueAndUnitPersistsWhenLetGoAndFollowsItsDependency() {
        PreferenceActivity activity = Robolectric.buildActivity(SettingsActivity.class).create().get();
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        activity.setPreferenceScreen(screen);
        CheckBoxPreference enabled = new CheckBoxPreference(activity);
        enabled.setKey("enabled");
        screen.addPreference(enabled);
        SeekbarPreference preference = new SeekbarPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME")
                .addAttribute(android.R.attr.max, "2000")
                .addAttribute(android.R.attr.summary, " ms")
                .addAttribute(android.R.attr.defaultValue, "500").build());
        screen.addPreference(preference);
        // Set after both preferences are on the screen, so the dependency key can be found in the
        // hierarchy.
        preference.setDependency("enabled");

        View view = preference.getView(null, activity.getListView());
        SeekBar seekBar = view.findViewById(R.id.seekbar);
        assertEquals("500 ms", ((TextView) view.findViewById(android.R.id.summary)).getText().toString());
        assertEquals(2000, seekBar.getMax());
        assertEquals(500, seekBar.getProgress());
        // The checkbox starts unchecked, so the bar starts disabled.
        assertFalse(seekBar.isEnabled());
        enabled.setChecked(true);
        assertTrue(seekBar.isEnabled());

        // Moving the bar updates the summary at once but leaves the stored 500 untouched.
        seekBar.setProgress(800);
        assertEquals("800 ms", preference.getSummary().toString());
        assertEquals(500, PreferenceManager.getDefaultSharedPreferences(activity).getInt("WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME", 0));
        // Stopping the touch is what stores 800.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(800, PreferenceManager.getDefaultSharedPreferences(activity).getInt("WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME", 0));

        enabled.setChecked(false);
        assertFalse(seekBar.isEnabled());
    }
}
