/*
 * Initializes Firebase and sets up the shared Remote Config instance with a 720-second (12-minute)
 * minimum fetch interval and defaults from the remote_config_defaults XML resource. Both settings
 * are applied asynchronously, so they may not be in effect when init returns.
 */
package app.core;

import android.content.Context;

import bc.leg.us.R;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigHelper {

    public static FirebaseRemoteConfig remoteConfig;

    public static void init(Context context) {
        FirebaseApp.initializeApp(context);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        configSettings.setMinimumFetchIntervalInSeconds(720);

        remoteConfig.setConfigSettingsAsync(configSettings.build());

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }
}
