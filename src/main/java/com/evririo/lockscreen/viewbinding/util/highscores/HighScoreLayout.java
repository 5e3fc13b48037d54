/*
 * Builds the hall-of-fame panel as one vertical column inside a RelativeLayout: a close button
 * aligned to the end, the player's own entry, a list of the best scores on a translucent
 * background, and a Share button. The subclass supplies the drawables, the list color and opacity,
 * and what the two buttons do. build makes a fresh layout on each call and keeps the last one for
 * getLayout, which is null before the first build.
 */
package com.evririo.lockscreen.viewbinding.util.highscores;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The hall of fame: the best scores in a list, the player's own rank, a close button and a share
 * button. The subclass gives the look and handles the buttons.
 */
public abstract class HighScoreLayout {

    private final Context mContext;
    private final int mWidth;
    private final int mHeight;
    private RelativeLayout mLayout;

    public HighScoreLayout(Context context, String apkPackage, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
    }

    protected abstract Drawable getBackground();

    /** The list's color; its alpha comes from getListViewOpacity. */
    protected abstract int getListViewColor();

    protected abstract float getListViewOpacity();

    protected abstract Drawable getCloseButtonDrawable();

    protected abstract void onCloseButtonClicked();

    protected abstract void onShareButtonClicked();

    /**
     * @param scores the best scores, may be null
     * @param userRank the player's own entry, may be null
     */
    public RelativeLayout build(HallOfFameResponse.Entry[] scores, HallOfFameResponse.Entry userRank) {
        mLayout = new RelativeLayout(mContext);
        mLayout.setBackground(getBackground());
        // mHeight only sets the panel's minimum height; the column below is as tall as its
        // content.
        mLayout.setMinimumHeight(mHeight);

        LinearLayout column = new LinearLayout(mContext);
        column.setOrientation(LinearLayout.VERTICAL);
        mLayout.addView(column, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // The close button is a square of 12% of the width, truncated: a width of 1000 gives 120
        // pixels a side.
        int buttonSize = (int) (mWidth * 0.12f);
        ImageView close = new ImageView(mContext);
        close.setImageDrawable(getCloseButtonDrawable());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClicked();
            }
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        // Gravity END puts the button at the right of the column in left-to-right layouts and at
        // the left in right-to-left ones.
        closeParams.gravity = Gravity.END;
        column.addView(close, closeParams);

        TextView user = new TextView(mContext);
        // With no entry of the player's own the text view is still added, just with empty text.
        user.setText(userRank == null ? "" : userRank.toString());
        user.setGravity(Gravity.CENTER);
        column.addView(user);

        ListView list = new ListView(mContext);
        // ArrayAdapter shows each entry through its toString, so a row reads like "1. name  500";
        // a null array becomes an empty list instead of a null passed to the adapter.
        list.setAdapter(new ArrayAdapter<HallOfFameResponse.Entry>(mContext, android.R.layout.simple_list_item_1,
                scores == null ? new HallOfFameResponse.Entry[0] : scores));
        // The opacity is scaled to 0–255 and truncated, and it replaces the color's own alpha:
        // color 0xFF336699 with opacity 0.5 gives alpha 127, so the background is 0x7F336699.
        int alpha = (int) (getListViewOpacity() * 255);
        list.setBackgroundColor((alpha << 24) | (getListViewColor() & 0xFFFFFF));
        column.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button share = new Button(mContext);
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareButtonClicked();
            }
        });
        LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        shareParams.gravity = Gravity.CENTER_HORIZONTAL;
        column.addView(share, shareParams);
        // The whole panel is returned for the caller to place; it is also kept for getLayout.
        return mLayout;
    }

    /** @return the layout that build made last */
    public RelativeLayout getLayout() {
        return mLayout;
    }
}
