/*
 * Builds a fixed error panel: a background, a square close button in the top right corner and a
 * centred message, with the look and the close handling left to the subclass's abstract methods.
 * buildErrorMessage makes a new layout on each call and keeps it for getOuterLayout, so
 * getOuterLayout returns null until the first build.
 */
package com.evririo.lockscreen.viewbinding.util.highscores;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shown in place of the hall of fame when there are no scores to show. The subclass gives the look
 * and handles the close button.
 */
public abstract class HighScoreErrorMessage {

    private static final String MESSAGE = "The hall of fame can't be shown right now.";

    private final Context mContext;
    private final int mWidth;
    private final int mHeight;
    private RelativeLayout mOuterLayout;

    public HighScoreErrorMessage(Context context, String apkPackageName, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
    }

    protected abstract Drawable getBackground();

    protected abstract Drawable getCloseButtonDrawable();

    protected abstract void onCloseButtonClicked();

    public RelativeLayout buildErrorMessage() {
        mOuterLayout = new RelativeLayout(mContext);
        mOuterLayout.setBackground(getBackground());
        // mHeight is only a minimum, so the panel can grow taller with its content.
        mOuterLayout.setMinimumHeight(mHeight);

        // The close button is a square of 12% of the width, truncated: a width of 1000 gives 120
        // pixels a side.
        int buttonSize = (int) (mWidth * 0.12f);
        ImageView close = new ImageView(mContext);
        close.setImageDrawable(getCloseButtonDrawable());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener only forwards to the subclass; removing or hiding the panel is up
                // to that handler.
                onCloseButtonClicked();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mOuterLayout.addView(close, closeParams);

        TextView message = new TextView(mContext);
        message.setText(MESSAGE);
        message.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centring the full-width view vertically in the panel, together with the text's own
        // centre gravity, puts the message in the middle both ways.
        messageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mOuterLayout.addView(message, messageParams);
        return mOuterLayout;
    }

    /** @return the layout that buildErrorMessage made last */
    public RelativeLayout getOuterLayout() {
        return mOuterLayout;
    }
}
