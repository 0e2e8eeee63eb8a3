/*
 * Keeps the gesture profiles, keyed by ID, and the active profile ID in one process-wide instance,
 * stored as a single JSON file in the app's files directory. The constructor starts in-app billing
 * setup in the background and then loads the profiles right away, without waiting for billing.
 * Whether premium is owned is cached as a flag in the default shared preferences, written by the
 * inventory listener or by setPremium. newProfile, deleteProfile and setActiveProfile each end in
 * save, which rewrites the whole file. Changing the active profile also sends its rotation
 * settings to the watch and updates the notification name.
 */
package com.yu.ivanyu.weargesturecontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.yu.ivanyu.weargesturecontrol.util.IabHelper;
import com.yu.ivanyu.weargesturecontrol.util.IabResult;
import com.yu.ivanyu.weargesturecontrol.util.Inventory;
import com.yu.ivanyu.weargesturecontrol.util.Purchase;
import com.yu.ivanyu.weargesturecontrolS.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSettings {
	static final String keyPart1 = "YOUR_LICENSE_KEY_PART1";
	private static UserSettings ourInstance;
	
	private static final String KEY_ACTIVE_PROFILE_ID = "KEY_ACTIVE_PROFILE_ID";
	private static final String KEY_PROFILES_LIST = "KEY_PROFILES_LIST";
	private static final String FILE_NAME = "usersettings.json";
	
	private Context mContext;
	private HashMap<String, GestureProfile> gestureProfiles;
	private String activeProfileID;
	
	private boolean purchasedPremium = false;
	SharedPreferences savedPreferences;
	public IabHelper mHelper;
	
	/**
	 * On a successful query this overwrites the premium flag with whether "premium" is owned. A
	 * failed query leaves the previous flag in place.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null || result.isFailure()) return;

            if (inventory.hasPurchase("premium")) {
            	savedPreferences.edit().putBoolean(mContext.getString(R.string.HAS_PREMIUM), true).commit();
            } else {
            	savedPreferences.edit().putBoolean(mContext.getString(R.string.HAS_PREMIUM), false).commit();
            }
        }
    };
	
	/**
	 * Created on the first call using the application context. Later calls ignore the context they
	 * pass.
	 */
	public static UserSettings getInstance(Context context) {
		if (ourInstance == null) {
			ourInstance = new UserSettings(context.getApplicationContext());
		}
		return ourInstance;
	}
	
	private UserSettings(Context context) {
		mContext = context;
		
		// The billing public key is built from three parts, one of them a string resource.
		String base64EncodedPublicKey = keyPart1 + mContext.getString(R.string.KEYPART2) + "YOUR_LICENSE_KEY_PART3";
		
		savedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mHelper = new IabHelper(mContext, base64EncodedPublicKey);
		// Setup runs asynchronously, and the inventory is queried only after setup succeeds.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess() && mHelper != null) {
                	mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });

		load();
	}
	
	public void load() {
		// The map is cleared rather than merged, so calling load again replaces every profile.
		if (gestureProfiles != null) {
			gestureProfiles.clear();
		} else {
			gestureProfiles = new HashMap<>();
		}
		
		File file = new File(mContext.getFilesDir(), FILE_NAME);
		if (file.exists()) {
			String json = "";
	        try {
	            FileReader reader = new FileReader(file);
	            BufferedReader br = new BufferedReader(reader);
	            
	            String s;
	            while ((s = br.readLine()) != null) {
	            	// Line breaks are dropped while reading, which is harmless because JSON needs
	            	// none between tokens.
	            	json += s;
	            }
	            br.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        if (!json.isEmpty()) {
	        	try {
	        		// If a key is missing or a profile fails to parse, the exception stops the
	        		// loop. Profiles added before the failure stay in the map.
	        		JSONObject j = new JSONObject(json);
	        		activeProfileID = j.getString(KEY_ACTIVE_PROFILE_ID);
	        		
	        		JSONArray ja = j.getJSONArray(KEY_PROFILES_LIST);
	        		for (int i = 0; i < ja.length(); i++) {
	        			GestureProfile g = GestureProfile.fromJSON(ja.get(i).toString());
	        			gestureProfiles.put(g.getID(), g);
	        		}
	        		
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
	        // When nothing was parsed, defaults are created, and they replace any active ID
	        // already read from the file.
	        if (gestureProfiles.isEmpty()) {
	        	createDefaultProfiles();
	        }
		} else {
			createDefaultProfiles();
		}
	}
	
	/**
	 * Adds a profile that maps clockwise and counter-clockwise single twists to volume up and
	 * down, and makes it active. It does not clear existing entries and does not save.
	 */
	public void createDefaultProfiles() {
		GestureProfile defProf = GestureProfile.newGestureProfile("Default Profile");
    	defProf.setAction(Constants.RAISED_CW_SINGLE_TWIST, Constants.ACTION_VOL_UP);
    	defProf.setAction(Constants.RAISED_CCW_SINGLE_TWIST, Constants.ACTION_VOL_DOWN);
    	gestureProfiles.put(defProf.getID(), defProf);
    	
    	activeProfileID = defProf.getID();
	}
	
	public void save() {	
		JSONObject j = new JSONObject();
    	try {
    		j.put(KEY_ACTIVE_PROFILE_ID, activeProfileID);
    		
    		JSONArray ja = new JSONArray();
    		Iterator<Map.Entry<String, GestureProfile>> it = gestureProfiles.entrySet().iterator();
    		while (it.hasNext()) {
    			Map.Entry<String, GestureProfile> entry = it.next();
    			ja.put(entry.getValue().getJSONObject());
    		}
    		j.put(KEY_PROFILES_LIST, ja);
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		// If building the JSON fails, the method returns before touching the file, so the
    		// previous file is kept.
    		return;
    	}
    	
		File file = new File(mContext.getFilesDir(), FILE_NAME);
        try {
            // FileWriter truncates the file. The profiles are written in the map's order, which
            // load does not depend on because it keys them by ID.
            FileWriter writer = new FileWriter(file);
            writer.write(j.toString());
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public List<GestureProfile> getGestureProfiles() {
		// Returns a new list, so changing it does not affect the map. The case-sensitive name
		// comparison sorts "Zed" before "alpha".
		List<GestureProfile> l = new ArrayList<>(gestureProfiles.values());
        Collections.sort(l, new Comparator<GestureProfile>() {
            @Override
            public int compare(GestureProfile lhs, GestureProfile rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        
		return l;
	}
	
	public GestureProfile newProfile() {
		String name = "New Profile";
		int i = 2;
		
		ArrayList<String> nameList = new ArrayList<>();
		Iterator<Map.Entry<String, GestureProfile>> it = gestureProfiles.entrySet().iterator();
		while (it.hasNext()) {
    		Map.Entry<String, GestureProfile> entry = it.next();
    		nameList.add(entry.getValue().getName());
		}
		
		// Picks the first unused name. If "New Profile" and "New Profile 2" exist, the result is
		// "New Profile 3".
		while (nameList.contains(name)) {
			name = "New Profile " + i++;
		}
		
		GestureProfile newProf = GestureProfile.newGestureProfile(name);
		
		gestureProfiles.put(newProf.getID(), newProf);
		save();
		
		// If this is the only profile it becomes active, which saves a second time.
		if (gestureProfiles.size() == 1) {
			setActiveProfile(newProf.getID());
		}
		return newProf;
	}
	
	public void deleteProfile(String profileID) {
		gestureProfiles.remove(profileID);
		if (profileID.equals(getActiveProfileID()) && !gestureProfiles.isEmpty()) {
			// When the active profile is removed, the alphabetically first remaining profile
			// becomes active. If none remain, the ID still names the removed profile, so
			// getActiveProfile returns null.
			setActiveProfile(getGestureProfiles().get(0).getID());
		}
		save();
	}
	
	public GestureProfile getGestureProfile(String activeProfileID) {
		return gestureProfiles.get(activeProfileID);
	}
	
	public GestureProfile getActiveProfile() {
		return gestureProfiles.get(activeProfileID);
	}
	
	public String getActiveProfileID() {
		return activeProfileID;
	}
	
	public void setActiveProfile(String id) {
		this.activeProfileID = id;
		save();
		
		// The watch and the notification are updated only when the ID matches a stored profile.
		// The ID is saved either way.
		if (getActiveProfile() != null) {
			PhoneIntentService.sendAllMaxRotsToWatch(mContext);
			PhoneNotificationService.updateName(getActiveProfile().getName());
		}
	}
	
	public boolean hasPremium() {
		// Returns false until the inventory listener or setPremium has written the flag.
		return savedPreferences.getBoolean(mContext.getString(R.string.HAS_PREMIUM), false);
	}
	
	public void setPremium() {
		savedPreferences.edit().putBoolean(mContext.getString(R.string.HAS_PREMIUM), true).commit();
	}
	
	boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }
}
