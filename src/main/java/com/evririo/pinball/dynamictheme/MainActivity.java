/*
 * Entry screen for the theme. It checks whether the lockscreen app is installed and whether the
 * theme is free or bought, then either hands off to the lockscreen app and closes, or offers a
 * purchase button. Purchase state is kept in shared preferences through PurchasedItem and reread
 * on every check, so onCreate, onResume and the payment callbacks all decide through
 * openRedirectOrPurchase. A purchase runs PaymentSelection to pick a method, then PaymentHelper,
 * which reports back through onFinished or onError. If the lockscreen app is missing,
 * InstallationCheckActivity runs and its result decides whether this screen stays open.
 */
package com.evririo.pinball.dynamictheme;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evririo.lockscreen.purchase.PaymentHelper;
import com.evririo.lockscreen.purchase.PurchaseState;
import com.evririo.lockscreen.purchase.PurchasedItem;
import com.evririo.lockscreen.ui.ChoiceDialogActivity;
import com.evririo.lockscreen.ui.Typefaces;

import java.net.URLEncoder;
import java.text.MessageFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity implements PaymentHelper.Callback, View.OnClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * These request codes separate results in onActivityResult. Any other code goes to
	 * PaymentHelper, so these two must not equal codes that PaymentHelper uses.
	 */
	private static final int CHOICE_ACT_REQ_CODE = 1121;
	private static final int CHK_INSTALL_REQ_CODE = 1122;

	private PaymentHelper paymentHelper;

	private Button startPurchaseButton;
	private View rootView;

	/**
	 * Set from the stored price by setPaidOrFree, which has to run before openRedirectOrPurchase
	 * reads this field.
	 */
	private boolean isThemeFree;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Report theme installation
		Reporter.getInstance(this).reportInstallation(this, getThemeName());

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// A default of true means the install has not been reported yet. The key includes the
		// theme name, so each theme keeps its own flag. The flag changes to false only after the
		// server answers with a non-empty body, so a failed attempt is tried again on a later
		// launch.
		if (sharedPreferences.getBoolean("isNotInstallReported" + getThemeName(), true)) {
			// An empty device identifier skips the report entirely.
			final String imei = getImei();
			Log.i("REPORTING", imei);
			if (!imei.isEmpty()) {
				Runnable deviceUtilityRunnable = new Runnable() {
					@Override
					public void run() {
						Log.i("REPORTING", "  reporting on download - starts..");

						// The URL is the server base string, then the URL-encoded theme name and a
						// slash, then the device identifier. If encoding throws, "theme" is used
						// as the name.
						StringBuilder sb = new StringBuilder(getString(R.string.theme_reporting_server));
						String encode = "theme";
						try {
							encode = URLEncoder.encode(getThemeName(), "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						sb.append(encode+"/");
						sb.append(imei);
						Log.i("REPORTING", "Send to server: " + sb.toString());

						String serverResponse = makeServiceCall(new HttpGet(sb.toString()));
						if (null != serverResponse && !serverResponse.isEmpty()) {
							sharedPreferences.edit().putBoolean("isNotInstallReported" + getThemeName(), false).apply();
						}

						Log.i("REPORTING", "  serverResponse: " + serverResponse);
					}
				};
				// The network call runs on its own thread because Android forbids network I/O on
				// the main thread.
				new Thread(deviceUtilityRunnable).start();
			}
		}

		setPaidOrFree();
		ReportUtils.reportActivityOpened(this, getThemeName(), isThemeFree);
		// This call may call finish, but the rest of onCreate still runs, so the layout and fields
		// get set up even while the activity is closing.
		openRedirectOrPurchase();
		paymentHelper = new PaymentHelper(this);

		setContentView(R.layout.activity_install);

		rootView = findViewById(R.id.root);
		startPurchaseButton = rootView.findViewById(R.id.button);
		startPurchaseButton.setTypeface(Typefaces.WhitneyMedium.getInstance(this));
	}

	private void setPaidOrFree() {
		PurchasedItem purchasedItem = getPurchasedItem();
		// A price of 0 means free; the default item for a theme that is not free has price 1.
		isThemeFree = purchasedItem.getPriceSupersonic() == 0;
	}

	/**
	 *
	 * @return true if Locksreen app is installed and false on other way round
	 */
	private boolean openRedirectOrPurchase() {
		PurchasedItem purchasedItem = getPurchasedItem();
		boolean isStartPresent = InstallationCheckActivity.isInstallationOk(this);
		PurchaseState purchaseState = purchasedItem.getPurchaseState();
		Log.d(TAG, MessageFormat.format(
				"openRedirectOrPurchase: isStartPresent={0} isThemeFree={1} purchaseState={2}",
				isStartPresent, isThemeFree, purchaseState));

		// The lookup activity is enabled only for PURCHASED, which is also the default state of a
		// free theme with no saved item.
		setDiscoverable(purchaseState == PurchaseState.PURCHASED);
		if (isStartPresent) {
			// A free theme hands off at once, and a paid theme hands off only once PURCHASED;
			// NOT_PURCHASED keeps this screen open for the button.
			if (isThemeFree) {
				ReportUtils.reportActivation(this, getThemeName());
				InstallationCheckActivity.startLockscreenActivity(this);
				finish();
			} else {
				switch (purchaseState) {
					case NOT_PURCHASED:
						break;
					case PURCHASED:
						ReportUtils.reportActivation(this, getThemeName());
						InstallationCheckActivity.startLockscreenActivity(this);
						finish();
						break;
					default:
						// Java assertions are off unless explicitly enabled, so any other state
						// usually falls through with no effect.
						assert false;
				}
			}
		}
		// Returns whether the app is installed even after calling finish, so onResume still
		// continues its work.
		return isStartPresent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		rootView.setBackgroundResource(R.drawable.install_background2);
		paymentHelper.onResume();
		boolean isInstallationOk = openRedirectOrPurchase();
		// The button is wired up only when the lockscreen app is present; otherwise a click does
		// nothing.
		startPurchaseButton.setOnClickListener(isInstallationOk ? this : null);
		if (isInstallationOk) {
			paymentHelper.checkPurchaseStatus(getPurchasedItem(), this);
		} else {
			// The check's result comes back under CHK_INSTALL_REQ_CODE, where a negative or
			// cancelled result closes this screen.
			startActivityForResult(new Intent(this, InstallationCheckActivity.class), CHK_INSTALL_REQ_CODE);
		}
	}

	private void onPaymentMethodChosen(int chosen) {
		Log.d(TAG, "onChosen: chosen="+chosen);
		// chosen is the string resource id that ChoiceDialogActivity returned. A missing extra
		// arrives as -1 and reaches the AssertionError.
		switch (chosen) {
		case R.string.payment_method_gp:
			ReportUtils.reportPaymentMethod(this, getThemeName(), ReportUtils.GOOGLE_PLAY_CREDIT_PAYMENT);
			paymentHelper.startPaymentTransactionIab(getPurchasedItem(), this);
			break;
		case R.string.payment_method_ss:
			ReportUtils.reportPaymentMethod(this, getThemeName(), ReportUtils.SUPER_SONIC_OFFER_WALL_PAYMENT);
			paymentHelper.startPaymentTransactionSS(getPurchasedItem(), this);
			break;
		default:
			throw new AssertionError();
		}
	}

	private PurchasedItem getPurchasedItem() {
		PurchasedItem purchasedItem = PurchasedItem.load(getItemId(), sharedPreferences);
		// With nothing saved, the is_theme_free resource picks the default: price 0 and PURCHASED,
		// or price 1 and NOT_PURCHASED.
		if (null == purchasedItem) {
			if (getResources().getBoolean(R.bool.is_theme_free)) {
				purchasedItem = new PurchasedItem(getItemId(), 0, PurchaseState.PURCHASED);
			} else {
				purchasedItem = new PurchasedItem(getItemId(), 1, PurchaseState.NOT_PURCHASED);
			}
		}
		return purchasedItem;
	}

	private String getItemId() {
		// The application's package name doubles as the purchase item id.
		return getApplicationContext().getPackageName();
	}

	@Override
	protected void onPause() {
		super.onPause();
		rootView.setBackgroundResource(R.drawable.install_background);
		paymentHelper.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHOICE_ACT_REQ_CODE:
			if (resultCode == RESULT_OK) {
				onPaymentMethodChosen(data.getIntExtra(ChoiceDialogActivity.EXTRA_SELECTED_ID, -1));
			}
			break;
		case CHK_INSTALL_REQ_CODE:
			// Because || short-circuits, data is read only when the result is RESULT_OK. A
			// cancelled check or a false flag closes this screen.
			if (resultCode != RESULT_OK || !data.getBooleanExtra(InstallationCheckActivity.IS_INSTALLATION_OK, false)) {
				finish();
			}
			break;
		default:
			// Every other request code is passed to PaymentHelper to handle.
			paymentHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * (Dis/En)ables the lookup activity
	 *
	 * @param discoverable whether the lookup activity is enabled
	 */
	private void setDiscoverable(boolean discoverable) {
		final PackageManager packageManager = getPackageManager();
		// DONT_KILL_APP keeps this process running while the component's enabled state changes.
		packageManager.setComponentEnabledSetting(new ComponentName(this, LookupActivity.class),
				discoverable
					? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onFinished(PurchasedItem item) {
		if (item.getPurchaseState() == PurchaseState.PURCHASED) {
			// The toast is posted through runOnUiThread, so this callback works from any thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, R.string.theme_acquire_completed, Toast.LENGTH_SHORT).show();
				}
			});
		}
		// Rechecking after every finished purchase check hands off to the lockscreen app as soon
		// as the theme is bought.
		openRedirectOrPurchase();
	}

	@Override
	public void startActivity(Intent intent) {
		if (intent.getComponent() != null
				&& "com.supersonicads.sdk.controller.ControllerActivity".equals(intent.getComponent().getClassName())) {
		}
		super.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent: intent=" + intent);
		setIntent(intent); // probably not needed as we don't use .getIntent() method...
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivity(Intent intent, Bundle options) {
		super.startActivity(intent, options);
	}

	@Override
	public void onError(String msg) {
		Log.e(TAG, "onError: msg=" + msg);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, R.string.onerror_message, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void startPurchase() {
		startActivityForResult(new Intent(this, PaymentSelection.class), CHOICE_ACT_REQ_CODE);
	}

	public void onActiveButtonClicked(View view) {
		Log.d(TAG, "Active button has clicked!!!");
		startPurchase();
	}

	@Override
	public void onClick(View v) {
		ReportUtils.reportActiveButtonClicked(this, getThemeName());
		startPurchase();
	}

	/** Get package name and find theme name. */
	private String getThemeName() {
		// Finds theme_name in this package's resources by looking its identifier up by name, and
		// returns an empty string if the package is not found.
		final String APK_PACKAGE = getClass().getPackage().getName();
		String themeName = "";

		try {
			Resources res = getPackageManager().getResourcesForApplication(APK_PACKAGE);
			themeName = res.getString(
					res.getIdentifier("theme_name", "string", APK_PACKAGE));

		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "getThemeName() - Exception occured!"+e);
		}
		return themeName;
	}

	private String getImei() {
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String generalId;
		if (mTelephonyManager != null) {
			generalId = mTelephonyManager.getDeviceId();
			// getDeviceId can return null, and null is turned into an empty string, which the
			// caller treats as having no identifier.
			if (null == generalId) {
				generalId = "";
			}
		} else {
			generalId = "";
		}
		return generalId;
	}

	/**
	 * Returns the response body, or null on any exception. A new client is created for each call
	 * and shut down after it.
	 */
	private String makeServiceCall(HttpUriRequest request) {
		String response = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(request);
			response = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			Log.d(TAG, "Exception !!!" + e);
		} finally {
			// Runs after both success and failure, so each call's client is always shut down.
			httpClient.getConnectionManager().shutdown();
		}
		return response;
	}
}
