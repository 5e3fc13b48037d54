package com.evririo.lockscreen.viewbinding;

import android.graphics.Bitmap;

/**
 * Resolves a theme's resources by name.
 */
public interface ResourceResolverInterface {

    /** @return the bitmap, or null when there is none of that name */
    Bitmap resolveBitmap(String name);

    int resolveColor(String name);

    String resolveString(String name);
}
