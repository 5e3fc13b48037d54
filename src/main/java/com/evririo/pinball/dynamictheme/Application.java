/*
 * Process-wide application object that watches activity starts and stops and keeps a random id for
 * each install. When an activity whose class is in the recreation list stops, a flag is set. The
 * next start of a listed activity clears the flag and launches MainActivity in a new task,
 * clearing the activities above it. The list is built empty, so contains never matches and the
 * flag stays false. getApplication casts the application context to this class.
 */
package com.evririo.pinball.dynamictheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Application extends android.app.Application {

	private static final String TAG = Application.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			/** list your activity class that would cause recreation after die */
			private final List<Class<? extends Activity>> RECREACTION_CAUSING_ACTIVITIES;

			{
				RECREACTION_CAUSING_ACTIVITIES = Collections.emptyList();
			}

			private boolean needToRecreate = false;

			@Override
			public void onActivityStopped(Activity activity) {
				// All activities share this one flag, so a stop of one listed class followed by a
				// start of a different listed class also triggers the relaunch.
				if (RECREACTION_CAUSING_ACTIVITIES.contains(activity.getClass())) {
					needToRecreate = true;
				}
				Log.d(TAG, MessageFormat.format("onActivityStopped: activity={0} needToRecreate={1}",
						activity, needToRecreate));
			}

			@Override
			public void onActivityStarted(Activity activity) {
				Log.d(TAG, MessageFormat.format("onActivityStarted: activity={0} needToRecreate={1}",
						activity, needToRecreate));
				if (needToRecreate && RECREACTION_CAUSING_ACTIVITIES.contains(activity.getClass())) {
					needToRecreate = false;
					// NEW_TASK is needed because the start comes from the Application context, not
					// from an activity, and CLEAR_TOP removes activities above an existing
					// MainActivity.
					startActivity(new Intent(Application.this, MainActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
									  Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}
			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
		});
	}

	public String getInstallationId() {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.this);
		String installationId;
		// Keep writing a new id until it reads back as stored
		while (true) {
			// A missing or blank value means no id exists yet. After a new UUID is written, the
			// loop reads again, so the id returned is the one the preferences actually hold.
			// commit writes synchronously, so the reread sees the new value, and a failed commit
			// just loops with a fresh UUID.
			installationId = sharedPreferences.getString("INSTALLATION_ID", "");
			if (!TextUtils.isEmpty(installationId)) {
				break;
			}
			sharedPreferences.edit()
					.putString("INSTALLATION_ID", UUID.randomUUID().toString())
					.commit();
		}
		return installationId;
	}

	public static Application getApplication(Context context) {
		// Throws ClassCastException when the application context is not an instance of this class.
		return Application.class.cast(context.getApplicationContext());
	}
}
