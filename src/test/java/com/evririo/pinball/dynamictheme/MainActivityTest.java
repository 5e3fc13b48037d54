/*
 * Checks MainActivity with the lockscreen package installed. A paid theme not yet bought stays
 * open, offers a payment selection and reports its clicks. The credits method buys the theme on
 * the next resume, and a bought or free theme enables LookupActivity, reports activation and hands
 * over to the lockscreen app. Purchase state lives in default preferences through PurchasedItem,
 * and report events are read back as broadcasts through Reports. Tests that involve the payment
 * helper wait for the AsyncTask pool before asserting.
 */
package com.evririo.pinball.dynamictheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.lockscreen.purchase.IabHelper;
import com.evririo.lockscreen.purchase.PurchaseState;
import com.evririo.lockscreen.purchase.PurchasedItem;
import com.evririo.lockscreen.ui.ChoiceDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Launching and buying the theme, with the lockscreen app installed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PACKAGE = "com.evririo.pinball.dynamictheme";

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void installTheLockscreenApp() {
        PackageInfo lockscreen = new PackageInfo();
        lockscreen.packageName = "com.evririo.lockscreen";
        shadowOf(app.getPackageManager()).installPackage(lockscreen);
    }

    /**
     * Starts from the package's launcher intent, as a tap on the home screen icon would.
     */
    private ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(PACKAGE)).setup();
    }

    /**
     * LookupActivity is disabled while the theme is unpaid and enabled once it is bought.
     */
    private int lookupState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, LookupActivity.class));
    }

    /**
     * Presses the main button, then returns RESULT_OK with the chosen string resource id to the
     * selection it started, as PaymentSelection does after a tap.
     */
    private void choose(MainActivity activity, int method) {
        activity.findViewById(R.id.button).performClick();
        Intent selection = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(selection, Activity.RESULT_OK,
                new Intent().putExtra(ChoiceDialogActivity.EXTRA_SELECTED_ID, method));
    }

    /**
     * A redirect finishes the activity and starts the STARTLOCKER action, naming this package as
     * origin and DYNAMIC_THEME as the type.
     */
    private void assertRedirected(MainActivity activity) {
        assertTrue(activity.isFinishing());
        Intent locker = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.evririo.lockscreen.STARTLOCKER", locker.getAction());
        assertEquals(PACKAGE, locker.getStringExtra("origin"));
        assertEquals("DYNAMIC_THEME", locker.getStringExtra("apk_type"));
    }

    @Test
    public void aPaidThemeNotBoughtStaysAndItsButtonOpensThePaymentSelection() throws Exception {
        MainActivity activity = launch().get();
        // Waits until the AsyncTask pool, which the payment helper uses, has finished every task
        // it was given, so the purchase check has decided.
        Reports.waitForPaymentHelper();
        assertFalse(activity.isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, lookupState());

        activity.findViewById(R.id.button).performClick();
        // Each entry is event, fourth level and fifth level joined by slashes; the click report
        // comes after the install and the paid open.
        assertEquals(Arrays.asList("Install//", "Open/Paid/", "Click/Theme Activate/"), Reports.sent());
        assertEquals(PaymentSelection.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void thePaymentSelectionListsBothMethodsAndReturnsTheChosenStringId() {
        PaymentSelection dialog = Robolectric.buildActivity(PaymentSelection.class).setup().get();
        assertEquals("Choose how to pay", ((TextView) dialog.findViewById(R.id.choices_dialog_title)).getText().toString());
        ListView list = dialog.findViewById(R.id.choicesList);
        assertEquals("Google Play", list.getAdapter().getItem(0).toString());
        TextView superSonic = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("SuperSonic apps", superSonic.getText().toString());
        // Index 0 of the compound drawables is the left one, so the second entry shows an icon
        // before its label.
        assertNotNull(superSonic.getCompoundDrawables()[0]);

        list.performItemClick(superSonic, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The result carries the string resource id of the chosen label, not its position in the
        // list.
        assertEquals(R.string.payment_method_ss, shadowOf(dialog).getResultIntent().getIntExtra(ChoiceDialogActivity.EXTRA_SELECTED_ID, -1));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void googlePlayStartsTheBillingFlowWhichTheStandInLeavesUnpaid() throws Exception {
        MainActivity activity = launch().get();
        choose(activity, R.string.payment_method_gp);
        Reports.waitForPaymentHelper();
        assertTrue(Reports.sent().contains("Click/Theme Payment/Google Play"));
        assertFalse(activity.isFinishing());
        // Choosing Google Play on its own stores no purchase, and the activity stays open.
        assertNull(PurchasedItem.load(PACKAGE, prefs));
    }

    @Test
    public void superSonicCreditsOfAtLeastThePriceBuyTheThemeOnTheNextResume() throws Exception {
        ActivityController<MainActivity> main = launch();
        choose(main.get(), R.string.payment_method_ss);
        assertTrue(Reports.sent().contains("Click/Theme Payment/SuperSonic apps"));
        // Credits are written after the choice, so they are read only when the activity resumes.
        prefs.edit().putInt("total_credits", 3).commit();

        main.pause().resume();
        Reports.waitForPaymentHelper();
        // Three credits less a price of one leave two.
        assertEquals(2, prefs.getInt("total_credits", 0));
        assertEquals(PurchaseState.PURCHASED, PurchasedItem.load(PACKAGE, prefs).getPurchaseState());
        assertEquals("Theme purchased", ShadowToast.getTextOfLatestToast());
        assertRedirected(main.get());
    }

    @Test
    public void aPurchaseOnRecordIsStoredAndRedirectsToTheLockscreen() throws Exception {
        // A purchase recorded through IabHelper before launch is found at start and copied into
        // preferences as PURCHASED.
        IabHelper.recordPurchase(app, PACKAGE);
        MainActivity activity = launch().get();
        Reports.waitForPaymentHelper();
        assertEquals(PurchaseState.PURCHASED, PurchasedItem.load(PACKAGE, prefs).getPurchaseState());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, lookupState());
        assertTrue(Reports.sent().contains("Activate//"));
        assertRedirected(activity);
    }

    @Test
    public void aFreeThemeReportsItsActivationAndRedirects() {
        // Storing the item as purchased before launch takes the free path, with no wait for the
        // payment helper.
        new PurchasedItem(PACKAGE, 0, PurchaseState.PURCHASED).store(prefs);
        MainActivity activity = launch().get();
        // Only the first three reports are compared, since later ones may follow.
        assertEquals(Arrays.asList("Install//", "Open/Free/", "Activate//"), Reports.sent().subList(0, 3));
        assertRedirected(activity);
    }
}
