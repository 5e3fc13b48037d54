/*
 * Drives the app the way a host would. It fakes the device id and, optionally, the lockscreen
 * package, then walks a chain of activities. Each activity is built through its full start-up,
 * given one second of looper and wall-clock time, dumped, and then followed to the next activity
 * it started. The chain stops at an activity that starts nothing, or one that starts an activity
 * outside this app.
 */
package com.evririo.pinball.dynamictheme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, with Robolectric as the host: the README runs it as
 * mvn -q test -Dtest=AppStart [-Dactivity=TestActivity] [-Dlockscreen=installed]
 * It launches the activity, runs the main looper, prints the texts on screen and saves the window
 * as target/screen-NAME.png; an activity of this app that it starts is shown the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The telephony shadow hands this fixed id to code in the app that reads the device id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        if ("installed".equals(System.getProperty("lockscreen"))) {
            PackageInfo lockscreen = new PackageInfo();
            lockscreen.packageName = "com.evririo.lockscreen";
            // Registering the package with the shadow package manager makes it look installed to
            // the app.
            shadowOf(app.getPackageManager()).installPackage(lockscreen);
        }
        Intent intent = "TestActivity".equals(System.getProperty("activity"))
                ? new Intent(app, TestActivity.class)
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // setup creates, starts, resumes and shows the activity, so its views are attached
            // before the frames run.
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            for (int frame = 0; frame < 40; frame++) {
                // Forty steps of 25 ms make one second. Idling advances the looper clock and runs
                // the posted work, and the sleep lets System.currentTimeMillis, which MotionBody
                // reads, advance as well.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(25);
            }
            show(activity);
            // Takes the next activity this one started, if any, as the next step of the chain.
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, or one for another package, can't be built here, so it
            // is printed and ends the chain.
            if (intent != null && activityClass(intent) == null) {
                System.out.println("starts " + intent);
                intent = null;
            }
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // A null component or a foreign package yields null; a class in this package that is not
        // an Activity makes asSubclass throw ClassCastException.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(root);
        // This is the latest toast of the whole run, so one shown under an earlier activity is
        // printed again.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The bitmap takes the decor view's laid-out size. The PNG path is relative to the working
        // directory, so a target directory must exist there.
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            window.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen-" + name + ".png");
    }

    private static void printTexts(View view) {
        // Only shown, non-empty TextViews print, and that includes buttons, which are TextView
        // subclasses. The walk goes depth first in child order.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
