package com.evririo.lockscreen.viewbinding;

import android.graphics.Bitmap;

import com.evririo.lockscreen.viewbinding.util.highscores.IHighScoreCallback;

/**
 * What the host of a theme's view (the lockscreen app, or TestActivity) does for the view.
 */
public interface LockScreenDelegate {

    /** The version of the framework that the host runs; BaseViewWrap refuses one it doesn't support. */
    int getFrameworkVersion();

    void dynamicThemeGameOn(boolean gameOn);

    void loadThemeSharePopup(String gameName, int score, Bitmap image);

    void themeToFullScreenMode();

    void themeToNormalScreenMode();

    void updateHighScore(String theme, String jsonScores);

    /** The host answers through callback.onFinishedLoading. */
    void getBestScores(String theme, IHighScoreCallback callback);

    /** The host calls callback.onEvent for the events named by tag, such as "keyPressedEvent". */
    void setGenericCallback(String tag, GenericCallbackInterface callback);
}
