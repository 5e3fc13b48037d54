/*
 * Stores the referrer delivered with an install-referrer intent and, on the first call of
 * reportInstallation, passes the theme name and the stored referrer to ReportUtils as an Install
 * theme event. One shared instance is created lazily under the class lock. The referrer lives in
 * its own private preferences file, while the already-reported flag lives in the default
 * preferences.
 */
package com.evririo.pinball.dynamictheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Keeps the install referrer and reports the installation once.
 */
public class Reporter {

	private static final String TAG = Reporter.class.getSimpleName();

	// InstallationCheckActivity.goToGooglePlay reads the referrer from here.
	private static final String UTM_PREFS = "utm_prefs_theme";
	private static final String REFERRER_KEY = "referrer_data";
	/**
	 * Once true, reportInstallation does nothing for the rest of the installation.
	 */
	private static final String INSTALL_REPORTED_KEY = "isInstallationReported";
	private static final String INSTALL = "Install";

	private static Reporter sInstance;

	public static synchronized Reporter getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Reporter();
		}
		return sInstance;
	}

	/**
	 * Keeps the referrer of the install-referrer broadcast, URL-encoded as goToGooglePlay appends
	 * it.
	 */
	public void reportUtm(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Log.i("REPORTING", "referrer: " + referrer);
		if (referrer != null) {
			// An intent without a referrer extra leaves any stored value alone; commit writes
			// synchronously before returning.
			context.getSharedPreferences(UTM_PREFS, Activity.MODE_PRIVATE).edit()
					.putString(REFERRER_KEY, Uri.encode(referrer))
					.commit();
		}
	}

	/** Sends the install report broadcast once per installation. */
	public void reportInstallation(Context context, String themeName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag defaults to false, so the very first call reports.
		if (!prefs.getBoolean(INSTALL_REPORTED_KEY, false)) {
			String referrer = context.getSharedPreferences(UTM_PREFS, Activity.MODE_PRIVATE)
					.getString(REFERRER_KEY, "");
			Log.d(TAG, "reportInstallation: theme=" + themeName + " referrer=" + referrer);
			ReportUtils.reportThemeEvent(context, ReportUtils.THEME_CATEGORY, INSTALL, themeName, referrer, "", "");
			// The flag is set only after the report call returns, so if that call throws, the next
			// call reports again.
			prefs.edit().putBoolean(INSTALL_REPORTED_KEY, true).apply();
		}
	}
}
