package com.evririo.lockscreen.viewbinding.animations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A view that draws a background image through renderBackGround.
 */
public abstract class AnimationBackground extends View {

    protected Bitmap mBackgroundImage;
    /** The scale of the image; 0 until the subclass computes it. */
    protected float mBackgroundImageResize = 0.0f;

    public AnimationBackground(Context context, Bitmap backgroundImage) {
        super(context);
        mBackgroundImage = backgroundImage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderBackGround(canvas);
    }

    protected abstract void renderBackGround(Canvas canvas);
}
