package Utils;

import android.preference.PreferenceManager;

import com.zendalia.reftrofit.BMppController;

/**
 * App-wide display settings. getInstance always returns the one instance, creating it on first
 * use; the settings are read through BMppController, so it is used once the application exists.
 */
public class InitApplication {

    /**
     * Key in the app's default preferences (the file SharedPreference also uses).
     */
    public static final String NIGHT_MODE = "NIGHT_MODE";

    private static InitApplication singleton = null;

    public static synchronized InitApplication getInstance() {
        if (singleton == null) {
            singleton = new InitApplication();
        }
        return singleton;
    }

    /**
     * False until the NIGHT_MODE preference is set to true.
     */
    public boolean isNightModeEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(BMppController.getInstance()).getBoolean(NIGHT_MODE, false);
    }
}
