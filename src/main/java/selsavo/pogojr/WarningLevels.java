package selsavo.pogojr;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the active thresholds as static state. initWarningLevels must run before any profile
 * method, because they read context and lastUsedProfile.
 */
public class WarningLevels {
    private static Context context;
    private static SharedPreferences lastUsedProfile;
    private static double moisture_clow, moisture_low, moisture_high, moisture_chigh, ec_clow, ec_low, ec_high, ec_chigh, tempc_clow, tempc_low, tempc_high, tempc_chigh;
    /**
     * A profile is one comma-separated line of twelve numbers in a fixed order: four moisture,
     * four EC, four temperature. Each group runs critical low, low, high, critical high, and
     * temperatures are kept in Celsius.
     */
    private static String default_profile = "16,22,28,34,0.15,0.2,0.28,0.33,12,18,26,31", unit = "C";
    public static String currentProfile = "default";

    //loads the stored warning profiles and applies the last used one
    public static void initWarningLevels(Context base) {
        context = base;
        //preload up some dummy warning values and set the default profile as well (this wont re write the default profile if it already exists)
        SharedPreferences sp = context.getSharedPreferences("warning_profiles", Context.MODE_PRIVATE);
        // This store holds only the key "default", which names the last used profile;
        // "warning_profiles" maps each profile name to its line.
        lastUsedProfile = context.getSharedPreferences("default_profile", Context.MODE_PRIVATE);

        // The snapshot is read before seeding, so the loop below prints the map as it was before
        // the "default" line was written.
        Map<String,?> keys = sp.getAll();
        // Seeding happens only when "default" is missing, so a line saved over "default" survives
        // later starts.
        if (keys.get("default") == null) {
            SharedPreferences.Editor editor = sp.edit();

            editor.putString("default", default_profile);
            editor.commit();
            editor = lastUsedProfile.edit();
            editor.putString("default", "default");
            editor.commit();
        }

        //DEBUG PURPOSES - SHOW MAP VALUES
        for(Map.Entry<String,?> entry : keys.entrySet()) {
            System.out.println("map values: " + entry.getKey() + ": " + entry.getValue().toString());
        }

        String previousProfileName = lastUsedProfile.getString("default", "default");
        // A remembered name with no stored line falls back to the built-in default line.
        String previousProfile = sp.getString(previousProfileName, default_profile);
        setWarningLevels(previousProfile.split(","));
        currentProfile = previousProfileName;
    }

    //this function gets called when the user is setting units to F or C
    public static void setCurrentUnit(String u) {
        unit = u;
    }

    public static String getCurrentUnit() {
        return unit;
    }

    public static double getMoistureClow() {
        return moisture_clow;
    }

    public static double getMoistureLow() {
        return moisture_low;
    }

    public static double getMoistureHigh() {
        return moisture_high;
    }

    public static double getMoistureChigh() {
        return moisture_chigh;
    }

    public static double getEcClow() {
        return ec_clow;
    }

    public static double getEcLow() {
        return ec_low;
    }

    public static double getEcHigh() {
        return ec_high;
    }

    public static double getEcChigh() {
        return ec_chigh;
    }

    public static double getTempc_clow() {
        return tempc_clow;
    }

    public static double getTempc_low() {
        return tempc_low;
    }

    public static double getTempc_high() {
        return tempc_high;
    }

    public static double getTempc_chigh() { return tempc_chigh; }


    //this function returns the saved warning profiles as an arraylist
    public static ArrayList<String> getWarningProfiles() {
        ArrayList<String> warningProfileArray = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences("warning_profiles", Context.MODE_PRIVATE);
        Map<String,?> keys = sp.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()) {
            warningProfileArray.add(entry.getKey());
        }

        return warningProfileArray;
    }

    //saves a new warning profile - either creating a new one with unique name, or overwriting an existing one
    public static void saveWarningLevels(String profile, String warningLine) {
        SharedPreferences sp = context.getSharedPreferences("warning_profiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // An existing line under the same name is replaced; commit writes synchronously.
        editor.putString(profile, warningLine);
        editor.commit();
    }

    //callable function to set our warning levels
    private static void setWarningLevels(String[] warnings) {
        // Needs at least twelve entries, else ArrayIndexOutOfBoundsException. A non-numeric entry
        // throws NumberFormatException after the earlier fields are already updated.
        moisture_clow = Double.parseDouble(warnings[0]);
        moisture_low = Double.parseDouble(warnings[1]);
        moisture_high = Double.parseDouble(warnings[2]);
        moisture_chigh = Double.parseDouble(warnings[3]);
        ec_clow = Double.parseDouble(warnings[4]);
        ec_low = Double.parseDouble(warnings[5]);
        ec_high = Double.parseDouble(warnings[6]);
        ec_chigh = Double.parseDouble(warnings[7]);
        tempc_clow = Double.parseDouble(warnings[8]);
        tempc_low = Double.parseDouble(warnings[9]);
        tempc_high = Double.parseDouble(warnings[10]);
        tempc_chigh = Double.parseDouble(warnings[11]);
    }

    //called when a user wants to revert back to defaults
    public static void setDefaultWarningLevels() {
        SharedPreferences sp = context.getSharedPreferences("warning_profiles", Context.MODE_PRIVATE);
        // Reads the stored "default" line rather than the constant, so a saved override wins.
        // Like setCustomWarningLevels, it remembers "default" as the last used profile.
        String previousProfile = sp.getString("default", default_profile);
        setWarningLevels(previousProfile.split(","));
        currentProfile = "default";
        SharedPreferences.Editor editor = lastUsedProfile.edit();
        editor.putString("default", currentProfile);
        editor.commit();
    }

    //called when a user wants to revert to a specific profile
    public static void setCustomWarningLevels(String requestedProfileName) {
        SharedPreferences sp = context.getSharedPreferences("warning_profiles", Context.MODE_PRIVATE);
        // An unknown name loads the built-in line, yet that name is still made current and
        // remembered.
        String requestedProfile = sp.getString(requestedProfileName, default_profile);
        setWarningLevels(requestedProfile.split(","));
        currentProfile = requestedProfileName;

        //save this last used profile as default
        SharedPreferences.Editor editor = lastUsedProfile.edit();
        editor.putString("default", requestedProfileName);
        editor.commit();
    }

    public static String getCurrentWarningProfile() {
        return currentProfile;
    }

    //makes sure that a new warning profile name doesnt overwrite an existing one
    public static boolean warningProfileNameUnique(String name) {
        boolean unique = true;
        SharedPreferences sp = context.getSharedPreferences("warning_profiles", Context.MODE_PRIVATE);
        Map<String,?> keys = sp.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()) {
            // Exact, case-sensitive match; an empty name counts as unique unless it was saved.
            if (entry.getKey().equals(name)) {
                unique = false;
                break;
            }
        }

        return unique;
    }

    //deletes a profile from saved settings (if not default)
    public static void deleteWarningProfile(String profileName) {
        // "default" is never removed, so the lookups that fall back to it keep finding a line.
        if (!profileName.equals("default")) {
            //delete the profile from saved shared preferences
            SharedPreferences sp = context.getSharedPreferences("warning_profiles", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(profileName);
            editor.commit();

            //now set as default profile, with its levels
            setDefaultWarningLevels();
        }
    }
}
