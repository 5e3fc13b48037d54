/*
 * Something that draws itself onto the canvas it is handed.
 */
package com.evririo.lockscreen.viewbinding;

import android.graphics.Canvas;

public interface Renderable {

    void render(Canvas canvas);
}
