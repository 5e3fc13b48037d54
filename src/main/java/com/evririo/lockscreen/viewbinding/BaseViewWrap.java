package com.evririo.lockscreen.viewbinding;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Base of a theme's view: the host makes it with itself as delegate and shows getView().
 */
public abstract class BaseViewWrap {

    protected Context mContext;
    protected final LockScreenDelegate mDelegate;
    protected final ResourceResolverInterface mResourceResolver;
    protected int mScreenWidth;
    protected int mScreenHeight;

    public BaseViewWrap(Context context, LockScreenDelegate delegate, ResourceResolverInterface resolver)
            throws InstantiationException {
        if (!isFrameworkVersionSupported(delegate.getFrameworkVersion())) {
            throw new InstantiationException("Framework version " + delegate.getFrameworkVersion() + " is not supported");
        }
        mContext = context;
        mDelegate = delegate;
        mResourceResolver = resolver;
    }

    protected void calculateScreenMeasures() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    public abstract View getView();

    public abstract boolean isFrameworkVersionSupported(int frameworkVersion);

    /** Called by the host when the view is gone for good. */
    public void clean() {
        mContext = null;
    }
}
