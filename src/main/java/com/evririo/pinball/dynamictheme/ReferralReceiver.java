package com.evririo.pinball.dynamictheme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each broadcast gets its own single-thread executor, so reporting runs off the main thread and
 * onReceive returns at once. The executor is shut down, so its thread ends after the report.
 */
public class ReferralReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
	    Log.i("REPORTING", "Receive referrer");

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Reporter.getInstance(context).reportUtm(context, intent);
            }
        });
        executor.shutdown();
	}

}
