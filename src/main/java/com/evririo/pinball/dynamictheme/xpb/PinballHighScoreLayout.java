/*
 * Supplies pinball artwork, list styling and button handling to the base high-score layout. The
 * constructor resolves the background and close-button bitmaps by name through the resource
 * resolver. The base class then pulls these drawables, plus the list colour and opacity, through
 * protected getters. Share and close clicks are logged and then passed to the callback given at
 * construction.
 */
package com.evririo.pinball.dynamictheme.xpb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evririo.lockscreen.viewbinding.ResourceResolverInterface;
import com.evririo.lockscreen.viewbinding.util.highscores.HighScoreLayout;
import com.evririo.lockscreen.viewbinding.util.highscores.IHighScoreButtonsCallback;

public class PinballHighScoreLayout extends HighScoreLayout {

	private static final String TAG = PinballHighScoreLayout.class.getName();
	
	/** The drawable for the background */
	private BitmapDrawable mBackgroundDrawable;

	/** The drawable for the close button */
	private Drawable mCloseButtonDrawable;
	
	private IHighScoreButtonsCallback mActiveThemeCallback;

	/**
	 * Handed to the base class by getListViewColor, while its transparency comes separately from
	 * getListViewOpacity.
	 */
	private static final int LIST_VIEW_COLOR = 0x8F8065;

	public PinballHighScoreLayout(Context context, String apkPackge, 
			int width, int height, IHighScoreButtonsCallback wrapper, ResourceResolverInterface resourceResolverInterface) {
		super(context, apkPackge,width,height);

		Bitmap bitmap = resourceResolverInterface.resolveBitmap("pinball_background");

		mBackgroundDrawable = new BitmapDrawable(context.getResources(),
				bitmap);

		// The local is reused for the close-button bitmap, so both drawables are built once, here
		// in the constructor.
		bitmap = resourceResolverInterface.resolveBitmap("x_button");

		mCloseButtonDrawable = new BitmapDrawable(context.getResources(),
				bitmap);

		mActiveThemeCallback = wrapper;
	}

	@Override
	protected Drawable getBackground() {
		return mBackgroundDrawable;
	}


	@Override
	protected int getListViewColor() {
		return LIST_VIEW_COLOR;
	}


	protected Drawable getCloseButtonDrawable() {
		// Logs the drawable on every call, so each lookup by the base class shows up in the debug
		// log.
		Log.d(TAG, "PinballHighScoreLayout.getCloseButtonDrawable() - return " + mCloseButtonDrawable);
		return mCloseButtonDrawable;
	}

	@Override
	protected float getListViewOpacity() {
		return 0.17f;
	}

	protected void onShareButtonClicked() {
		Log.d(TAG, "PinballHighScoreLayout.onShareButtonClicked() - starts..");
		mActiveThemeCallback.onShareButtonPressed();
	}

	@Override
	protected void onCloseButtonClicked() {
		Log.d(TAG, "PinballHighScoreLayout.onCloseButtonClicked() - starts..");
		// Close and share clicks reach different callback methods, so the callback can tell the
		// two apart.
		mActiveThemeCallback.onCloseButtonPressed();
	}
}
