/*
 * Looks up bitmaps, colors and strings by resource name in the resources of the package given at
 * construction, fetching those resources anew through the package manager on every call. One
 * reserved bitmap name skips the package entirely and decodes a Base64 image from this app's
 * default shared preferences instead.
 */
package com.evririo.lockscreen.viewbinding;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

/**
 * Resolves the drawables, colors and strings of an installed theme package by name.
 */
public class ResourceResolver implements ResourceResolverInterface {

    /** The record image that a game keeps Base64-encoded under packageName + RECORD_IMAGE_SUFFIX. */
    private static final String PREVIOUSLY_ENCODED_IMAGE = "previouslyEncodedImage";
    /**
     * Appended to the package name to form the preference key of the record image;
     * ResourceResolverTest writes the same key.
     */
    private static final String RECORD_IMAGE_SUFFIX = ".RECCORD_IMG";

    private final Context mContext;
    private final String mPackageName;

    public ResourceResolver(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    @Override
    public Bitmap resolveBitmap(String name) {
        // The reserved name is checked before any package lookup, so it works even when the
        // package has no drawable of that name.
        if (PREVIOUSLY_ENCODED_IMAGE.equals(name)) {
            byte[] image = Base64.decode(PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString(mPackageName + RECORD_IMAGE_SUFFIX, ""), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        Resources res = getResources();
        // getIdentifier returns 0 for a name the package lacks, which becomes a null bitmap
        // instead of a decode call.
        int id = res.getIdentifier(name, "drawable", mPackageName);
        return id == 0 ? null : BitmapFactory.decodeResource(res, id);
    }

    @Override
    public int resolveColor(String name) {
        Resources res = getResources();
        return res.getColor(res.getIdentifier(name, "color", mPackageName));
    }

    @Override
    public String resolveString(String name) {
        Resources res = getResources();
        return res.getString(res.getIdentifier(name, "string", mPackageName));
    }

    private Resources getResources() {
        try {
            // Called on every lookup; an uninstalled package surfaces as the unchecked
            // Resources.NotFoundException carrying the package name, so callers need not declare
            // it.
            return mContext.getPackageManager().getResourcesForApplication(mPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new Resources.NotFoundException(mPackageName);
        }
    }
}
