package com.evririo.lockscreen.viewbinding.util.highscores;

/**
 * How the host answers LockScreenDelegate.getBestScores.
 */
public interface IHighScoreCallback {

    void onFinishedLoading(HallOfFameResponse hallOfFameResponse);
}
