/*
 * Hosts a theme view in a plain Activity by acting as its LockScreenDelegate. onCreate builds a
 * CustomViewWrap, passing this activity twice plus a ResourceResolver for this package, and shows
 * the returned view. Most delegate methods are empty or return fixed values, and unlockScreen only
 * shows a toast. loadThemeSharePopup starts ShareScreenAsyncTask, which writes the bitmap as a
 * JPEG on a worker thread, then opens a share chooser on the main thread.
 */
package com.evririo.pinball.dynamictheme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evririo.lockscreen.viewbinding.GenericCallbackInterface;
import com.evririo.lockscreen.viewbinding.LockScreenDelegate;
import com.evririo.lockscreen.viewbinding.ResourceResolver;
import com.evririo.lockscreen.viewbinding.util.highscores.IHighScoreCallback;
import com.evririo.pinball.dynamictheme.xpb.CustomViewWrap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class TestActivity extends Activity implements LockScreenDelegate {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		CustomViewWrap cvw = null;
		// A construction failure is rethrown unchecked, so the activity fails to start rather than
		// run without a view; past the catch, cvw is never null.
		try {
			// This activity is passed both as the Context and as the delegate, and the resolver is
			// given this app's own package name.
			cvw = new CustomViewWrap(this, this, new ResourceResolver(this,
					"com.evririo.pinball.dynamictheme"));
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		}
		View customView = cvw.getView();
		setContentView(customView);
	}

	public void setSlidingEnabled(boolean enabled) {

	}

	/**
	 * Fixed values, a ring at (300, 300) with radius 200, stand in place of a real lock screen
	 * layout.
	 */
	public Point getRingLocation() {
		return new Point(300, 300);
	}

	public float getRingRadius() {
		return 200;
	}

	/**
	 * Shows a long toast only; the activity stays open.
	 */
	public void unlockScreen() {
		Toast.makeText(this, "SCREEN UNLOCKED", Toast.LENGTH_LONG).show();
	}

	public void enableScreenWidgets(boolean enabled) {

	}

	@Override
	public void dynamicThemeGameOn(boolean gameOn) {
		
	}

	@Override
	public void loadThemeSharePopup(String gameName, int score, Bitmap bitmap) {
		// The bitmap is saved on a background thread, and the share chooser opens on the main
		// thread once the save is done. A failed save opens no chooser.
		new ShareScreenAsyncTask(this, score, gameName, bitmap).execute();
	}

	@Override
	public void themeToFullScreenMode() {
		
	}

	@Override
	public void themeToNormalScreenMode() {
		
	}

	@Override
	public void updateHighScore(String theme, String jsonScores) {
		
	}

	@Override
	public void getBestScores(String theme, IHighScoreCallback iHighScoreCallback) {
		
	}

	public void updateBlurredBackground() {
	}

	@Override
	public void setGenericCallback(String tag, GenericCallbackInterface callback) {
		
	}

	public int getFrameworkVersion() {
		return 1;
	}
	
	/**
	 * Static, so it holds no hidden reference to an enclosing instance; it reaches the activity
	 * only through its own field.
	 */
	private static final class ShareScreenAsyncTask extends AsyncTask<Void, Void, File> {

        private static final String TAG = ShareScreenAsyncTask.class.getSimpleName();

        private final Activity activity;
        private final int score;
        private final Bitmap bitmap;
        private final String gameName;

        private ShareScreenAsyncTask(final Activity activity, final int score, final String gameName, final Bitmap bitmap) {
            this.activity = activity;
            this.score = score;
            this.bitmap = bitmap;
            this.gameName = gameName;
        }

        @Override
        protected File doInBackground(Void... params) {
            // Runs off the main thread; a null result means the save failed.
            return saveScreenCapture(bitmap);
        }

        @Override
        protected void onPostExecute(final File file) {
            super.onPostExecute(file);
            // On a failed save, nothing is shown to the user.
            if (file == null) {
                return;
            }
            final Uri uri = Uri.fromFile(file);

            final Intent intent = createShareScreenIntent(score, uri);
            // The chooser wraps the send intent so the user picks the target app; its title is the
            // literal "title".
            activity.startActivity(Intent.createChooser(intent, "title"));

        }

        private static File saveScreenCapture(final Bitmap bitmap) {
            // Always the same path in external storage, so each share overwrites the last capture;
            // the delete result is ignored.
            final File file = new File(Environment.getExternalStorageDirectory() + "/screengrab.jpg");
            file.delete();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // Quality 85 on the 0 to 100 scale; if compress reports false, the method returns
                // null and the finally block closes the stream.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream)) {
                    return null;
                }
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (final Exception e) {
                Log.w(TAG, e);
                return null;
            } finally {
                // This closes the stream if the try block threw or returned before its own close. A
                // second close after success has no effect on FileOutputStream.
                if(fileOutputStream != null){
                    try {
                        fileOutputStream.close();
                    } catch (final IOException e) {
                        Log.w(TAG, e);
                    }
                }
            }
            return file;
        }

        private Intent createShareScreenIntent(final int score, final Uri uri) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            // Locale.US keeps the digits in the subject in ASCII whatever the device locale.
            final String subject = String.format(Locale.US, "I scored %d with %s", score, gameName);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            final String text = String.format("score=%s gameName=%s", score, gameName);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // The image goes as EXTRA_STREAM, while subject and text carry the score for apps that
            // use them.
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            return intent;
        }
    }
	

}
