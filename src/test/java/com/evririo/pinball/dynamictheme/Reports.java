package com.evririo.pinball.dynamictheme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Test helper: the report broadcasts sent so far, and waits for the app's background work. */
final class Reports {

    /** Each report as "event/fourth level/fifth level". */
    static List<String> sent() {
        List<String> reports = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (ReportUtils.REPORT_ACTION_PREFIX.equals(intent.getAction())) {
                reports.add(intent.getStringExtra(ReportUtils.EVENT_KEY) + "/" + intent.getStringExtra(ReportUtils.FOURTH_LEVEL_VALUE)
                        + "/" + intent.getStringExtra(ReportUtils.FIFTH_LEVEL_VALUE));
            }
        }
        return reports;
    }

    /** Waits until PaymentHelper's executor has run all it was given. */
    static void waitForPaymentHelper() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Poll.until(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
    }

    static void setDeviceId(String id) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(id);
    }
}
