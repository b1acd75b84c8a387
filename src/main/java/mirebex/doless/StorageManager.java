/*
 * Saves and loads integer settings, the reached level among them, in a libGDX Preferences store.
 */
package mirebex.doless;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class StorageManager {
    private static StorageManager instance;
    private int savedLevel;
    /**
     * This is created along with the instance, so getInstance needs Gdx.app to be ready.
     */
    private Preferences prefs = Gdx.app.getPreferences("DoLessPrefs");

    public static StorageManager getInstance() {
        if (instance == null)
            instance = new StorageManager();
        return instance;
    }


    public int getSavedLevel() {
        return getIntegerPreference("savedLevel");
    }

    public void setSavedLevel(int i) {
        setIntegerPreference("savedLevel", i);
        // Saving the level writes it to storage at once, while setIntegerPreference alone waits
        // for flush.
        flush();
    }

    public int getIntegerPreference(String key) {
        // A key never saved reads as 0, which the welcome screen takes as no game to continue.
        return prefs.getInteger(key, 0);
    }

    public void setIntegerPreference(String key, int value) {
        prefs.putInteger(key, value);
    }

    public void flush() {
        prefs.flush();
    }
}
