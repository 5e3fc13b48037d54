/*
 * A handler the host calls with an event key and extras.
 */
package com.evririo.lockscreen.viewbinding;

import android.os.Bundle;

public interface GenericCallbackInterface {

    void onEvent(String key, Bundle extras);
}
