/*
 * Asks the user to install the lockscreen app and tells the caller whether that app is present. On
 * each resume it looks the package up, sets a result carrying the answer under IS_INSTALLATION_OK,
 * and closes itself once the package is found. The yes button opens the store page for the app
 * with a referrer attached. Static helpers let other activities run the same check and launch the
 * lockscreen app with extras that name this package as the origin.
 */
package com.evririo.pinball.dynamictheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evririo.lockscreen.ui.Typefaces;

public class InstallationCheckActivity extends Activity {

	public static final String IS_INSTALLATION_OK = "isInstallationOk";

	private static final String LOCKSCREEN_APP_APP_ID = "com.evririo.lockscreen";

	public static boolean isInstallationOk(final Context context) {
		boolean result;
		try {
			// Only whether the lookup succeeds matters; NameNotFoundException means the package is
			// absent.
			context.getPackageManager().getApplicationInfo(LOCKSCREEN_APP_APP_ID, 0);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		}

		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.go_to_gp_dialog_layout);

		TextView title = findViewById(R.id.go_to_gp_dialog_title);
		title.setText(getString(R.string.go_to_gp_dialog_message, getString(R.string.theme_name)));

		TextView yesBtn = findViewById(R.id.go_to_gp_dialog_btn_yes);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToGooglePlay(v.getContext());
			}
		});
		yesBtn.setTypeface(Typefaces.WhitneyLight.getInstance(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean result = isInstallationOk(InstallationCheckActivity.this);
		// The result is set again on every resume, so coming back from the store after installing
		// changes it to true just before finish.
		setResult(RESULT_OK, new Intent().putExtra(IS_INSTALLATION_OK, result));
		if (result) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private static void goToGooglePlay(Context context) {
		final String utmSourceReferrerUri = context.getSharedPreferences("utm_prefs_theme", Activity.MODE_PRIVATE)
				.getString("referrer_data", "");

		// A stored referrer is appended exactly as stored. Otherwise a built referrer is
		// URL-encoded, so its & and = characters stay inside the single referrer parameter.
		String referrer = "&referrer=" + (utmSourceReferrerUri.length() == 0
				? Uri.encode(makeNAReferrers(context))
				: utmSourceReferrerUri);

		try {
			// The market: scheme targets the store app. If no activity handles it, startActivity
			// throws and the catch retries with the web URL.
			Uri playMarket = Uri.parse("market://details?id=" + LOCKSCREEN_APP_APP_ID + referrer);
			Intent intentPlayMarket = new Intent(Intent.ACTION_VIEW, playMarket);
			intentPlayMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentPlayMarket);
		}
		catch (Exception e) {
			Uri playMarket = Uri.parse("https://play.google.com/store/apps/details?id=" + LOCKSCREEN_APP_APP_ID+referrer);
			Intent intentPlayMarket = new Intent(Intent.ACTION_VIEW, playMarket);
			intentPlayMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentPlayMarket);
		}
	}

	private static String makeNAReferrers(Context context) {
		String pn = context.getPackageName();
		// The package name fills both the campaign and content fields, and NA fills medium and
		// term.
		return "utm_source=Theme&utm_medium=NA&utm_campaign=" + pn + "&utm_term=NA&utm_content=" + pn;
	}

	/**
	 * Launches (or brings to front) the activity for the lockscreen application.
	 *
	 */
	public static void startLockscreenActivity(Activity ctx) {
		try {
			// Tries the lockscreen app's custom action first. If nothing handles that action, the
			// catch falls back to the app's launch intent, with the same extras added.
			final String locker = "com.evririo.lockscreen.STARTLOCKER";
			final Intent intent = new Intent(locker);
			final Intent selectThemeIntent = makeSelectThemeIntent(intent, ctx);
			ctx.startActivity(selectThemeIntent);
		}
		catch (Exception e) {
			Intent selectThemeIntent = makeSelectThemeIntent(
					ctx.getPackageManager().getLaunchIntentForPackage(LOCKSCREEN_APP_APP_ID), ctx);
			ctx.startActivity(selectThemeIntent);
		}
	}


	private static Intent makeSelectThemeIntent(Intent intent, Activity ctx) {
		// NEW_TASK runs the target in its own task, and TASK_ON_HOME places that task over the
		// home screen, so pressing back returns home.
		intent
		.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		// These extras tell the receiver which package launched it and that the launcher is a
		// dynamic theme.
		intent.putExtra("origin", ctx.getPackageName());
		intent.putExtra("apk_type", "DYNAMIC_THEME");
		return intent;
	}
}
