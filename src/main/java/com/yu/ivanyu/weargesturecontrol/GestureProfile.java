/*
 * Holds one gesture profile as a single JSONObject that is both its live state and its saved form.
 * The profile ID and name sit under the Constants profile keys, and each gesture code's action
 * sits under that code as a string. Extra keys derived from a gesture code carry an app name, an
 * app package or a target profile ID. Instances come only from newGestureProfile or fromJSON, and
 * the setters write straight into the JSON, so getJSONObject reflects them. calculateMaxRots turns
 * a profile into a DataMap of per-group highest twist positions, and canEditWithoutPremium counts
 * assigned gestures in a fixed code range.
 */
package com.yu.ivanyu.weargesturecontrol;

import com.google.android.gms.wearable.DataMap;
import com.yu.ivanyu.weargesturecontrolS.Constants;

import java.util.Random;

import org.json.JSONObject;

/*
    A custom data structure for Gesture Profiles.
    A Gesture Profile maps gestures (int codes) to actions (int codes).
    Mappings stored/represented as "{ "id": code, "id": code, ... }"
    Additional elements (ints, strings, etc.) may be added as individual "id:value" pairs
    For actions pertaining to another application, an appName and appPackage string entry is also added
*/
public class GestureProfile {
    /**
     * Backing store for every mapping and extra; profileID and profileName mirror two of its
     * entries.
     */
    private JSONObject mapping;
    private String profileID;
    private String profileName;

    /**
     * Private, so the two factory methods are the only places where mapping is created.
     */
    private GestureProfile() {
    }

    public static GestureProfile newGestureProfile(String name) {
        GestureProfile p = new GestureProfile();
        p.profileName = name;
        // The ID is generated before the JSON exists and then copied into it, so the field and the
        // JSON entry start out equal.
        p.generateID();
        p.mapping = new JSONObject();

        try {
            p.mapping.put(String.valueOf(Constants.KEY_PROFILE_ID), p.profileID);
            p.mapping.put(String.valueOf(Constants.KEY_PROFILE_NAME), p.profileName);

        }

        catch (Exception e) {
            // A failed put is only printed, and the profile is still returned.
            e.printStackTrace();
        }

        return p;
    }

    /**
     * The JSON must hold the ID and name keys as strings. If parsing fails, mapping and both
     * fields stay null. If only a key is missing, mapping is set but the matching field stays
     * null.
     */
    public static GestureProfile fromJSON(String json) {
        GestureProfile p = new GestureProfile();

        try {
            p.mapping = new JSONObject(json);
            p.profileID = p.mapping.getString(String.valueOf(Constants.KEY_PROFILE_ID));
            p.profileName = p.mapping.getString(String.valueOf(Constants.KEY_PROFILE_NAME));

        }

        catch (Exception e) {
            e.printStackTrace();
        }

        return p;
    }

    /**
     * Returns the live object, not a copy, so any change the caller makes to it changes this
     * profile.
     */
    public JSONObject getJSONObject() {
        return mapping;
    }

    private void generateID() {
        // Joins "ID_", a random number from 0 to 999 and the current time in milliseconds, with no
        // separator; for example, 42 and a time of 5000 give "ID_425000".
        profileID = "ID_" + new Random().nextInt(1000) + System.currentTimeMillis();
    }

    public String getID() {
        return profileID;
    }

    public String getName() {
        return profileName;
    }

    public void setName(String name) {
        profileName = name;

        try {
            // Keeps the JSON copy of the name in step with the field, so a profile saved through
            // getJSONObject carries the new name.
            mapping.put(String.valueOf(Constants.KEY_PROFILE_NAME), profileName);
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the gesture's action code by its string key. A missing key, or a value JSONObject
     * cannot read as an int, is caught silently and yields ACTION_NONE, so unassigned gestures
     * read as no action.
     */
    public int getAction(int gesture) {
        int i = Constants.ACTION_NONE;

        try {
            i = mapping.getInt(String.valueOf(gesture));
        }

        catch (Exception e) {
        }

        return i;
    }

    /**
     * Clears any app-name, app-package and switch-profile extras for this gesture before storing
     * the plain action, so a gesture that used to launch an app or switch profiles keeps no stale
     * extras.
     */
    public void setAction(int gesture, int action) {
        if (mapping.has(String.valueOf(gesture + Constants.EXTRA_APP_NAME))) {
            mapping.remove(String.valueOf(gesture + Constants.EXTRA_APP_NAME));
        }

        if (mapping.has(String.valueOf(gesture + Constants.EXTRA_APP_PACKAGE))) {
            mapping.remove(String.valueOf(gesture + Constants.EXTRA_APP_PACKAGE));
        }

        if (mapping.has(String.valueOf(gesture + Constants.EXTRA_SWITCH_PROFILE_ID))) {
            mapping.remove(String.valueOf(gesture + Constants.EXTRA_SWITCH_PROFILE_ID));
        }

        try {
            mapping.put(String.valueOf(gesture), action);
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores ACTION_LAUNCH_APP for the gesture, plus the app's name and package under keys derived
     * from the gesture code; PhoneListener reads the package back through getApplicationPackage
     * when the gesture fires.
     */
    public void setAppAction(int gesture, String appName, String appPackage) {
        try {
            mapping.put(String.valueOf(gesture), Constants.ACTION_LAUNCH_APP);
            mapping.put(String.valueOf(gesture + Constants.EXTRA_APP_NAME), appName);
            mapping.put(String.valueOf(gesture + Constants.EXTRA_APP_PACKAGE), appPackage);
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getApplicationName(int gesture) {
        String key = String.valueOf(gesture + Constants.EXTRA_APP_NAME);
        // Returns "None" when no app name is stored for this gesture.
        String s = "None";

        try {
            s = mapping.getString(key);
        }

        catch (Exception e) {
        }

        return s;
    }

    public String getApplicationPackage(int gesture) {
        String key = String.valueOf(gesture + Constants.EXTRA_APP_PACKAGE);
        // Returns an empty string when no package is stored, which gives PhoneListener.launchApp
        // no launch intent.
        String s = "";

        try {
            s = mapping.getString(key);
        }

        catch (Exception e) {
        }

        return s;
    }

    /**
     * Marks the gesture as ACTION_SWITCH_PROFILE and records the target profile ID under the key
     * derived from the gesture code.
     */
    public void setSwitchProfileAction(int gesture, String id) {
        try {
            mapping.put(String.valueOf(gesture), Constants.ACTION_SWITCH_PROFILE);
            mapping.put(String.valueOf(gesture + Constants.EXTRA_SWITCH_PROFILE_ID), id);
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSwitchProfileID(int gesture) {
        String key = String.valueOf(gesture + Constants.EXTRA_SWITCH_PROFILE_ID);
        // Stays null when no target is stored, and PhoneListener.switchProfile checks for that
        // before switching.
        String s = null;

        try {
            s = mapping.getString(key);
        }

        catch (Exception e) {
        }

        return s;
    }

    public static DataMap calculateMaxRots(GestureProfile gp) {
        // Each of the six maxima starts at 0, so a null profile, or a group with no assigned
        // gesture, reports 0.
        DataMap result = new DataMap();
        result.putInt(String.valueOf(Constants.KEY_MAX_RAISED_CW_TWIST), 0);
        result.putInt(String.valueOf(Constants.KEY_MAX_RAISED_CCW_TWIST), 0);
        result.putInt(String.valueOf(Constants.KEY_MAX_LEVEL_CW_TWIST), 0);
        result.putInt(String.valueOf(Constants.KEY_MAX_LEVEL_CCW_TWIST), 0);
        result.putInt(String.valueOf(Constants.KEY_MAX_LOWERED_CW_TWIST), 0);
        result.putInt(String.valueOf(Constants.KEY_MAX_LOWERED_CCW_TWIST), 0);

        if (gp != null) {
            int count;

            count = 1;

            // count is the position of the code within its SINGLE to TRIPLE range, and each
            // assigned code overwrites the group's value, so the last assigned position wins. For
            // example, single and triple assigned with double unassigned gives 3, and only double
            // assigned gives 2. The five loops below repeat this for the other groups.
            for (int i = Constants.RAISED_CW_SINGLE_TWIST; i <= Constants.RAISED_CW_TRIPLE_TWIST; i++) {
                if (gp.getAction(i) != Constants.ACTION_NONE) {
                    result.putInt(String.valueOf(Constants.KEY_MAX_RAISED_CW_TWIST), count);
                }

                count++;
            }

            count = 1;

            for (int i = Constants.RAISED_CCW_SINGLE_TWIST; i <= Constants.RAISED_CCW_TRIPLE_TWIST; i++) {
                if (gp.getAction(i) != Constants.ACTION_NONE) {
                    result.putInt(String.valueOf(Constants.KEY_MAX_RAISED_CCW_TWIST), count);
                }

                count++;
            }

            count = 1;

            for (int i = Constants.LEVEL_CW_SINGLE_TWIST; i <= Constants.LEVEL_CW_TRIPLE_TWIST; i++) {
                if (gp.getAction(i) != Constants.ACTION_NONE) {
                    result.putInt(String.valueOf(Constants.KEY_MAX_LEVEL_CW_TWIST), count);
                }

                count++;
            }

            count = 1;

            for (int i = Constants.LEVEL_CCW_SINGLE_TWIST; i <= Constants.LEVEL_CCW_TRIPLE_TWIST; i++) {
                if (gp.getAction(i) != Constants.ACTION_NONE) {
                    result.putInt(String.valueOf(Constants.KEY_MAX_LEVEL_CCW_TWIST), count);
                }

                count++;
            }

            count = 1;

            for (int i = Constants.LOWERED_CW_SINGLE_TWIST; i <= Constants.LOWERED_CW_TRIPLE_TWIST; i++) {
                if (gp.getAction(i) != Constants.ACTION_NONE) {
                    result.putInt(String.valueOf(Constants.KEY_MAX_LOWERED_CW_TWIST), count);
                }

                count++;
            }

            count = 1;

            for (int i = Constants.LOWERED_CCW_SINGLE_TWIST; i <= Constants.LOWERED_CCW_TRIPLE_TWIST; i++) {
                if (gp.getAction(i) != Constants.ACTION_NONE) {
                    result.putInt(String.valueOf(Constants.KEY_MAX_LOWERED_CCW_TWIST), count);
                }

                count++;
            }
        }

        return result;
    }

    /**
     * Counts gesture codes 101 to 118 whose action is not 100001 and returns false as soon as that
     * count reaches 2, so at most one such gesture gives true. For example, actions on 101 and 105
     * return false at i = 105.
     */
    public boolean canEditWithoutPremium() {
        int actionCount = 0;

        for (int i = 101; i <= 118; i++) {
            if (getAction(i) != 100001) {
                actionCount++;
            }

            if (actionCount >= 2) {
                return false;
            }
        }

        return true;
    }
}
