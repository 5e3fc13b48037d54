/*
 * Supplies the themed artwork and close behaviour for a high-score error message. The constructor
 * resolves two named bitmaps through the resource resolver and wraps them as drawables, and the
 * base class later fetches them through the getter overrides. A close-button click is forwarded to
 * the callback given at construction.
 */
package com.evririo.pinball.dynamictheme.xpb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.viewbinding.ResourceResolverInterface;
import com.evririo.lockscreen.viewbinding.util.highscores.HighScoreErrorMessage;
import com.evririo.lockscreen.viewbinding.util.highscores.IHighScoreButtonsCallback;

public class PinballHighScoreErrorMessageDialog extends HighScoreErrorMessage {

	/** The drawable for the background */
	private BitmapDrawable mBackgroundDrawable;

	/** The drawable for the close button */
	private BitmapDrawable mCloseButtonDrawable;

	private IHighScoreButtonsCallback mActiveThemeCallback;

	public PinballHighScoreErrorMessageDialog(Context context, String apkPackageName,
	        int width, int height, IHighScoreButtonsCallback wrapper, ResourceResolverInterface resourceResolverInterface) {
		super(context, apkPackageName, width, height);
		
		Bitmap bitMap = resourceResolverInterface.resolveBitmap("pinball_empty_background");

		mBackgroundDrawable = new BitmapDrawable(context.getResources(),
		        bitMap);

		// The same local is reused for the close-button bitmap once the background drawable has
		// been built from the first one.
		bitMap = resourceResolverInterface.resolveBitmap("x_button");
		mCloseButtonDrawable = new BitmapDrawable(context.getResources(),
		        bitMap);

		mActiveThemeCallback = wrapper;
	}

	@Override
	protected Drawable getBackground() {
		return mBackgroundDrawable;
	}

	@Override
	protected void onCloseButtonClicked() {
		// Closing is handed to the callback, and this class keeps no dialog state of its own.
		mActiveThemeCallback.onCloseErrorMessage();
	}

	@Override
	protected Drawable getCloseButtonDrawable() {
		return mCloseButtonDrawable;
	}

}
