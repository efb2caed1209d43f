/*
 * Application object that sets up analytics, crash reporting, the mobile ads SDK and the app
 * locale at startup. It also keeps one flag recording whether the latest activity lifecycle event
 * anywhere in the process was a pause or a resume. Because every activity writes the same flag, it
 * reflects only the most recent transition. MainActivity reads it in onStop to tell leaving the
 * app apart from moving to another screen. The locale is applied again on each configuration
 * change.
 */
package leg.bc.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.analytics.AnalyticsTracker;
import app.core.LocaleHelper;

import java.util.Arrays;
import java.util.List;

public class LEApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Static so it can run with any context; onCreate passes the application itself.
	 */
	public static void initialize(Context context)
	{
		AnalyticsTracker.Companion.getInstance().initialize(context);
	}

	/**
	 * Starts false and is written only by the resume and pause callbacks below, which run on the
	 * main thread. It is public, so other code can also overwrite it.
	 */
	public boolean paused = false;

	@Override
	public void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
	}

	public boolean isPaused() {
		return paused;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// A resume of any activity clears the flag. When moving from A to B, B's resume follows
		// A's pause and leaves the flag false.
		paused = false;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Set by any activity's pause. It stays true only until some activity resumes.
		paused = true;
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reapplies the app's locale to the new configuration after the framework has processed
		// it.
		LocaleHelper.applyToResources(this, newConfig);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Collection is switched on again on every process start.
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		initialize(this);
		// Initialize the Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener()
		{
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus)
			{
				List<String> testDeviceIds = Arrays.asList("");
				// The request configuration is set only after initialization reports completion.
				RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
				MobileAds.setRequestConfiguration(configuration);
			}
		});

		// initLocale runs before applyToResources, which reads the current resource configuration.
		// Callbacks are registered last, so the paused flag starts tracking only after this.
		LocaleHelper.initLocale(this);
		LocaleHelper.applyToResources(this, this.getResources().getConfiguration());
		registerActivityLifecycleCallbacks(this);
	}
}
