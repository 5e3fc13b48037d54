/*
 * Checks ResourceResolver under Robolectric against the package named by PACKAGE. Named drawables,
 * colors and strings must resolve, an unknown drawable must give null, and the reserved record
 * image name must decode a Base64 JPEG stored in the default preferences.
 */
package com.evririo.lockscreen.viewbinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/**
 * Native graphics mode makes BitmapFactory decode real image data, so widths such as 90 and 7 are
 * the images' true sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceResolverTest {

    private static final String PACKAGE = "com.evririo.pinball.dynamictheme";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ResourceResolver resolver = new ResourceResolver(context, PACKAGE);

    @Test
    public void resourcesAreResolvedByNameFromThePackage() {
        assertEquals(90, resolver.resolveBitmap("ball").getWidth());
        // No drawable of this name exists in the package, so the id-0 path must give null.
        assertNull(resolver.resolveBitmap("gameover"));
        assertEquals(Color.WHITE, resolver.resolveColor("game_text_color"));
        assertEquals("GAME OVER", resolver.resolveString("game_over"));
    }

    @Test
    public void thePreviouslyEncodedImageIsTheStoredRecordImage() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PACKAGE + ".RECCORD_IMG", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT)).commit();
        // A width of 7 shows that the stored JPEG survived the encode and decode round trip.
        assertEquals(7, resolver.resolveBitmap("previouslyEncodedImage").getWidth());
    }
}
