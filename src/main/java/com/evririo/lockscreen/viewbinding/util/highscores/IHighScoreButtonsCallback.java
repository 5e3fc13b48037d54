/*
 * Receives presses of the hall of fame's share and close buttons, and the closing of the error
 * message.
 */
package com.evririo.lockscreen.viewbinding.util.highscores;

public interface IHighScoreButtonsCallback {

    void onShareButtonPressed();

    void onCloseButtonPressed();

    void onCloseErrorMessage();
}
