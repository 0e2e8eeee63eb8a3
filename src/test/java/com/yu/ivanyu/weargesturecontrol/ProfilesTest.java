/*
 * Checks the profile model without any device. It covers UserSettings creating, switching,
 * deleting and persisting profiles, with a mid-test Hosts.reset that forces a reload from
 * preferences. It also covers GestureProfile round-tripping through JSON with its action extras
 * and rotation counts, the premium edit limit and the stored premium flag.
 */
package com.yu.ivanyu.weargesturecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Hosts.reset();
    }

    @Test
    public void profilesAreCreatedSwitchedDeletedSavedAndLoaded() throws Exception {
        UserSettings settings = UserSettings.getInstance(app);
        // A fresh start yields one profile, named Default Profile, with 101 and 104 already bound.
        GestureProfile defaultProfile = settings.getActiveProfile();
        assertEquals("Default Profile", defaultProfile.getName());
        assertEquals(100003, defaultProfile.getAction(101));
        assertEquals(100004, defaultProfile.getAction(104));

        GestureProfile first = settings.newProfile();
        GestureProfile second = settings.newProfile();
        // New profiles follow the default one as New Profile, then New Profile 2.
        assertEquals(Arrays.asList("Default Profile", "New Profile", "New Profile 2"), names(settings));
        settings.setActiveProfile(second.getID());
        assertEquals(second, settings.getActiveProfile());

        // Deleting the active profile makes the default profile active again.
        settings.deleteProfile(second.getID());
        assertEquals(defaultProfile.getID(), settings.getActiveProfileID());
        settings.setActiveProfile(first.getID());

        // Dropping the singleton makes getInstance read the saved state back, which shows that the
        // deletion and the active choice were stored.
        Hosts.reset();
        UserSettings loaded = UserSettings.getInstance(app);
        assertEquals(Arrays.asList("Default Profile", "New Profile"), names(loaded));
        assertEquals(first.getID(), loaded.getActiveProfileID());
        assertEquals(100003, loaded.getGestureProfile(defaultProfile.getID()).getAction(101));
    }

    @Test
    public void profileKeepsActionsExtrasAndRotationCountsThroughJson() {
        GestureProfile profile = GestureProfile.newGestureProfile("Music");
        profile.setAppAction(105, "Player", "com.example.player");
        profile.setSwitchProfileAction(110, "ID_1");
        profile.setAction(118, 100003);

        // The copy is parsed from JSON text, so every value checked below has survived
        // serialisation.
        GestureProfile copy = GestureProfile.fromJSON(profile.getJSONObject().toString());
        assertEquals(profile.getID(), copy.getID());
        assertEquals("Music", copy.getName());
        // setAppAction stores code 100015 together with the app's name and package;
        // setSwitchProfileAction stores 100017 with the target ID.
        assertEquals(100015, copy.getAction(105));
        assertEquals("Player", copy.getApplicationName(105));
        assertEquals("com.example.player", copy.getApplicationPackage(105));
        assertEquals(100017, copy.getAction(110));
        assertEquals("ID_1", copy.getSwitchProfileID(110));
        // A gesture that was never set keeps 100001.
        assertEquals(100001, copy.getAction(101));
        DataMap counts = GestureProfile.calculateMaxRots(copy);
        assertEquals(Arrays.asList(0, 2, 0, 1, 0, 3), Arrays.asList(counts.getInt("12"), counts.getInt("13"),
                counts.getInt("14"), counts.getInt("15"), counts.getInt("16"), counts.getInt("17")));

        // A plain action clears the app and switch-profile extras of its gesture.
        copy.setAction(105, 100003);
        copy.setAction(110, 100003);
        // After a plain action, the app name reads None, the package reads empty and the switch
        // target reads null.
        assertEquals("None", copy.getApplicationName(105));
        assertEquals("", copy.getApplicationPackage(105));
        assertNull(copy.getSwitchProfileID(110));
        // A null profile still yields a map, with 0 under key 17.
        assertEquals(0, GestureProfile.calculateMaxRots(null).getInt("17"));
    }

    @Test
    public void onlyOneActionCanBeEditedWithoutPremium() {
        GestureProfile profile = GestureProfile.newGestureProfile("Free");
        // One changed gesture is still within the free limit; a second is not.
        profile.setAction(118, 100003);
        assertTrue(profile.canEditWithoutPremium());
        profile.setAction(101, 100004);
        assertFalse(profile.canEditWithoutPremium());
    }

    @Test
    public void billingQueryStoresUnpaidAndSetPremiumStoresPaid() {
        UserSettings settings = UserSettings.getInstance(app);
        // Creating UserSettings alone writes HAS_PREMIUM to default preferences, and it reads as
        // not premium.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("HAS_PREMIUM"));
        assertFalse(settings.hasPremium());
        settings.setPremium();
        assertTrue(settings.hasPremium());
    }

    private static List<String> names(UserSettings settings) {
        return settings.getGestureProfiles().stream().map(GestureProfile::getName).toList();
    }
}
