package com.evririo.lockscreen.viewbinding.animations;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.evririo.lockscreen.viewbinding.LockScreenDelegate;
import com.evririo.lockscreen.viewbinding.Renderable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A view that holds the bodies of an animation and draws them through render. Bodies may be added
 * and removed while the list is being walked, from the render loop itself.
 */
public class AnimationSpace extends View {

    /** True while a space is shown. */
    public static boolean mScreenOn = false;

    /** Left for the subclass's render loop to keep. */
    protected boolean mScreenWasOn = false;

    protected final CopyOnWriteArrayList<Renderable> mRenderables = new CopyOnWriteArrayList<Renderable>();

    private boolean mShown = false;

    public AnimationSpace(Context context, LockScreenDelegate delegate) {
        super(context);
    }

    public CopyOnWriteArrayList<Renderable> getRenderables() {
        return mRenderables;
    }

    public void addAnimations(Renderable renderable) {
        mRenderables.addIfAbsent(renderable);
    }

    public void removeAnimations(Renderable renderable) {
        mRenderables.remove(renderable);
    }

    public void render(Canvas canvas) {
        for (Renderable renderable : mRenderables) {
            renderable.render(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        render(canvas);
    }

    // Shown and hidden with its window and its parents: attached to a visible window, the host
    // hiding it, or its removal.
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible != mShown) {
            mShown = isVisible;
            if (isVisible) {
                onResume();
            } else {
                onPause();
            }
        }
    }

    public void onResume() {
        mScreenOn = true;
        invalidate();
    }

    /** A render without canvas lets a loop that ran stop what it started. */
    public void onPause() {
        mScreenOn = false;
        if (mScreenWasOn) {
            render(null);
        }
    }
}
