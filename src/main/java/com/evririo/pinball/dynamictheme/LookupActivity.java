package com.evririo.pinball.dynamictheme;

import android.app.Activity;

/**
 * Activity whose enabled state reflects whether the theme has been purchased.
 *
 */
public class LookupActivity extends Activity {
}
