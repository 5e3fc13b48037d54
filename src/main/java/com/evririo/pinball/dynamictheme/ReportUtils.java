/*
 * Sends theme events as report broadcasts. Each public report method fixes the category and event
 * and fills the fourth, fifth and seventh level slots. It then passes them to reportThemeEvent,
 * which packs every value into a Bundle under the fixed keys below and broadcasts an Intent with
 * the REPORT_ACTION_PREFIX action. The methods are all static and share no state, so they can be
 * called in any order from any context.
 */
package com.evririo.pinball.dynamictheme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ReportUtils {

    public static final String TAG = ReportUtils.class.getSimpleName();

    /**
     * Set as the whole action string, with nothing appended to it, so a receiver must match
     * exactly this value.
     */
    public static final String REPORT_ACTION_PREFIX = "com.evririo.lockscreen.report.action";
    // parameters keys
    public static final String CATEGORY_KEY = "category_key";
    public static final String EVENT_KEY = "event_key";
    public static final String PACKAGE_NAME_KEY = "package_name";

    /**
     * Slots for event details, for example Free or Paid in the fourth level for an Open report.
     */
    public static final String FOURTH_LEVEL_VALUE = "fourth_level_value";
    public static final String FIFTH_LEVEL_VALUE = "fifth_level_value";
    public static final String SEVENTH_LEVEL_VALUE = "seventh_level_value";

    // report event values
    public static final String THEME_CATEGORY = "Themes actions";

    public static final String IMPRESSION = "Impression";
    public static final String OPEN = "Open";
    public static final String CLICK = "Click";
    public static final String ACTIVATE = "Activate";

    public static final String ACTIVATE_BUTTON = "Theme Activate";
    public static final String THEME_PAYMENT = "Theme Payment";


    public static final String PAYMENT_SELECTION = "payment_selection";

    /**
     * Picked by reportActivityOpened from its isFree flag.
     */
    public static final String FREE_PAYMENT_TYPE = "Free";
    public static final String PAID_PAYMENT_TYPE = "Paid";
    public static final String GOOGLE_PLAY_CREDIT_PAYMENT = "Google Play";
    public static final String SUPER_SONIC_OFFER_WALL_PAYMENT = "SuperSonic apps";
    public static final String SUPER_SONIC_VIDEO_PAYMENT = "SuperSonic Video";

    /**
     * Any value, including null or empty, is stored as given. The intent names no component or
     * package, so it goes to every receiver registered for the action.
     */
    public static void reportThemeEvent(final Context context, final String category, final String event,
            final String pckgName, final String fourthLevelValue, final String fifthLevelValue, final String seventhLevelValue) {

        Log.d(TAG, "ReportUtils.reportThemeEvent() - send report event!");
        Bundle bundle;
        Intent intent = new Intent();
        // putExtras copies the bundle's entries into the intent, so the extras are in place before
        // sendBroadcast.
        bundle = createReportParamsBundle(category, event, pckgName, fourthLevelValue, fifthLevelValue, seventhLevelValue);
        intent.putExtras(bundle);
        intent.setAction(REPORT_ACTION_PREFIX);
        context.sendBroadcast(intent);
    }

    /**
     * Writes all six values under their keys in one pass and returns a new Bundle each call.
     */
    private static Bundle createReportParamsBundle(final String category, final String event, final String pckgName,
            final String fourthLevelValue, final String fifthLevelValue, final String seventhLevelValue) {

        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_KEY, category);
        bundle.putString(EVENT_KEY, event);
        bundle.putString(PACKAGE_NAME_KEY, pckgName);
        bundle.putString(FOURTH_LEVEL_VALUE, fourthLevelValue);
        bundle.putString(FIFTH_LEVEL_VALUE, fifthLevelValue);
        bundle.putString(SEVENTH_LEVEL_VALUE, seventhLevelValue);
        return bundle;
    }

    /**
     * Example: isFree true gives category Themes actions, event Open, fourth level Free, and empty
     * fifth and seventh levels.
     */
    public static void reportActivityOpened(final Context context, final String apkPackage, boolean isFree){
        Log.d(TAG, "ReportUtils.reportActivityOpened() - send report!");
        String typeOfPayment= isFree ? FREE_PAYMENT_TYPE : PAID_PAYMENT_TYPE;
        reportThemeEvent(context, THEME_CATEGORY, OPEN, apkPackage, typeOfPayment, "", "");
    }

    public static void reportActiveButtonClicked(final Context context, final String apkPackage) {
        Log.d(TAG, "ReportUtils.reportActiveButtonClicked() - send report!");
        reportThemeEvent(context, THEME_CATEGORY, CLICK, apkPackage, ACTIVATE_BUTTON, "", "");
    }

    /**
     * The caller's payment method goes in the fifth level, with Theme Payment in the fourth.
     */
    public static void reportPaymentMethod(final Context context, final String apkPackage, final String paymentMethodParam) {
        Log.d(TAG, "ReportUtils.reportPaymentMethod() - send report!");
        reportThemeEvent(context, THEME_CATEGORY, CLICK, apkPackage, THEME_PAYMENT, paymentMethodParam, "");

    }

    /**
     * Sends Activate with all three level slots as empty strings.
     */
    public static void reportActivation(final Context context, final String apkPackage) {
        Log.d(TAG, "ReportUtils.reportActivation() - send report!");
        reportThemeEvent(context, THEME_CATEGORY, ACTIVATE, apkPackage, "", "", "");
    }

}
