/*
 * Checks, under Robolectric, what the theme does when the lockscreen app is absent. It reports the
 * install once to a local report server and once as a broadcast, builds the store link from a
 * stored or default referrer, and shows the install dialog that MainActivity opens. Each test
 * launches activities afresh, and the install flag in default preferences is the state that
 * carries over between launches. The server is started only in the tests that need it and is
 * stopped after each test.
 */
package com.evririo.pinball.dynamictheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import reportserver.ThemeReportServer;

/** The install report, the referral and the install dialog, without the lockscreen app. */
@RunWith(RobolectricTestRunner.class)
public class InstallReportTest {

    /**
     * Theme name that keys both the install flag and the server's install count.
     */
    private static final String THEME = "Dragon Pinball";

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ThemeReportServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void startServer() throws Exception {
        server = new ThemeReportServer(ThemeReportServer.DEFAULT_PORT);
        server.start();
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The flag defaults to true, so a missing key also counts as not reported.
     */
    private boolean installNotReported() {
        return prefs.getBoolean("isNotInstallReported" + THEME, true);
    }

    /**
     * Opens the install dialog, presses its yes button and returns the data URI of the activity
     * that the click starts.
     */
    private String storeLink() {
        InstallationCheckActivity dialog = Robolectric.buildActivity(InstallationCheckActivity.class).setup().get();
        dialog.findViewById(R.id.go_to_gp_dialog_btn_yes).performClick();
        return shadowOf(dialog).getNextStartedActivity().getDataString();
    }

    @Test
    public void theFirstLaunchReportsTheInstallToTheServerAndLaterOnesSendNone() throws Exception {
        startServer();
        Reports.setDeviceId("356938035643809");
        launch();
        // The report goes out on another thread, so the looper is run until the flag flips rather
        // than checked once.
        Poll.until(() -> !installNotReported());
        assertEquals(1, server.installs(THEME));

        // A second device id would make a second report distinct at the server, so the count
        // staying at 1 shows that the stored flag alone stops it.
        Reports.setDeviceId("490154203237518");
        launch();
        // Gives any stray report time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(1, server.installs(THEME));
    }

    @Test
    public void withTheServerDownTheNextLaunchTriesAgain() throws Exception {
        Reports.setDeviceId("356938035643809");
        launch();
        // With nothing listening the report fails, and the flag must stay set so that a later
        // launch retries.
        Thread.sleep(500);
        assertTrue(installNotReported());

        startServer();
        launch();
        Poll.until(() -> !installNotReported());
        assertEquals(1, server.installs(THEME));
    }

    @Test
    public void theInstallBroadcastGoesOutOnce() {
        launch();
        launch();
        // Two launches must give only one Install event among all broadcasts.
        assertEquals(1, Collections.frequency(Reports.sent(), "Install//"));
    }

    @Test
    public void theReferrerBroadcastEndsUpInTheStoreLink() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=ad&utm_medium=cpc"));
        Poll.until(() -> app.getSharedPreferences("utm_prefs_theme", 0).contains("referrer_data"));
        // The referrer is URL-encoded inside the link: "=" becomes %3D and "&" becomes %26.
        assertEquals("market://details?id=com.evririo.lockscreen&referrer=utm_source%3Dad%26utm_medium%3Dcpc", storeLink());
    }

    @Test
    public void withoutAReferrerTheStoreLinkCarriesTheNaReferrer() {
        assertEquals("market://details?id=com.evririo.lockscreen&referrer=" + Uri.encode("utm_source=Theme&utm_medium=NA"
                + "&utm_campaign=com.evririo.pinball.dynamictheme&utm_term=NA&utm_content=com.evririo.pinball.dynamictheme"),
                storeLink());
    }

    @Test
    public void withoutTheLockscreenAppTheDialogOpensAndClosesOnceTheAppIsInstalled() {
        MainActivity main = launch();
        // MainActivity starts the check activity itself, and that same intent is replayed into a
        // real controller.
        Intent check = shadowOf(main).getNextStartedActivity();
        ActivityController<InstallationCheckActivity> dialog = Robolectric.buildActivity(InstallationCheckActivity.class, check).setup();
        assertEquals("Dragon Pinball needs the lockscreen app. Install it from Google Play?",
                ((TextView) dialog.get().findViewById(R.id.go_to_gp_dialog_title)).getText().toString());
        assertFalse(dialog.get().isFinishing());
        // Handing the dialog's result back as RESULT_OK makes MainActivity finish.
        shadowOf(main).receiveResult(check, Activity.RESULT_OK, shadowOf(dialog.get()).getResultIntent());
        assertTrue(main.isFinishing());

        PackageInfo lockscreen = new PackageInfo();
        lockscreen.packageName = "com.evririo.lockscreen";
        shadowOf(app.getPackageManager()).installPackage(lockscreen);
        // The dialog checks for the package on resume, so a pause and resume with the package now
        // installed closes it.
        dialog.pause().resume();
        assertTrue(dialog.get().isFinishing());
    }
}
