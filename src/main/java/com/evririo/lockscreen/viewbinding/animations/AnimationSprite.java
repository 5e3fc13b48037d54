package com.evririo.lockscreen.viewbinding.animations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * An animation from an atlas of frames across by frames down, drawn centred on its position and
 * as wide as a fraction of the canvas. A sprite that plays once tells its body when it has drawn
 * its last frame.
 */
public class AnimationSprite {

    public static class BitmapResource {

        private final Bitmap mBitmap;

        /** @param bitmap the atlas; may be null, and then nothing is drawn */
        public BitmapResource(Bitmap bitmap) {
            mBitmap = bitmap;
        }
    }

    protected int mCurrentFrame = 0;
    protected int mFrameRow = 0;
    protected int mFrameColomn = 0;
    protected final int mAtlasWidth;
    protected final int mAtlasHeight;

    private final BitmapResource mResource;
    private final long mFrameDuration;
    private final float mRotation;
    private final float mWidth;
    private final boolean mPlayOnce;
    private Point mPosition;
    /** When the current frame was first drawn; 0 before the first frame. */
    private long mFrameTime = 0;

    MotionBody mBody;

    public AnimationSprite(BitmapResource resource, int frameDuration, int atlasWidth, int atlasHeight,
            Point position, float rotation, float width, boolean playOnce) {
        mResource = resource;
        mFrameDuration = frameDuration;
        mAtlasWidth = atlasWidth;
        mAtlasHeight = atlasHeight;
        mPosition = position;
        mRotation = rotation;
        mWidth = width;
        mPlayOnce = playOnce;
    }

    public Point getPosition() {
        return mPosition;
    }

    public void setPosition(Point position) {
        mPosition = new Point(position);
    }

    /** Starts again from frame 0. */
    void restart() {
        mCurrentFrame = 0;
        mFrameTime = 0;
    }

    public void render(Canvas canvas, long now) {
        if (mFrameTime == 0) {
            mFrameTime = now;
            calculateFrame();
        } else if (now - mFrameTime >= mFrameDuration) {
            mFrameTime = now;
            mCurrentFrame++;
            calculateFrame();
        }
        draw(canvas);
        if (mPlayOnce && mCurrentFrame >= mAtlasWidth * mAtlasHeight - 1 && mBody != null) {
            mBody.gestureDone();
        }
    }

    /** Turns mCurrentFrame into the atlas cell to draw, row by row. */
    protected void calculateFrame() {
        mCurrentFrame = mCurrentFrame % (mAtlasWidth * mAtlasHeight);
        mFrameColomn = mCurrentFrame % mAtlasWidth;
        mFrameRow = mCurrentFrame / mAtlasWidth;
    }

    private void draw(Canvas canvas) {
        Bitmap atlas = mResource.mBitmap;
        if (atlas == null || atlas.isRecycled()) {
            return;
        }
        int cellWidth = atlas.getWidth() / mAtlasWidth;
        int cellHeight = atlas.getHeight() / mAtlasHeight;
        float width = mWidth * canvas.getWidth();
        float height = width * cellHeight / cellWidth;
        Rect cell = new Rect(mFrameColomn * cellWidth, mFrameRow * cellHeight,
                (mFrameColomn + 1) * cellWidth, (mFrameRow + 1) * cellHeight);
        RectF place = new RectF(mPosition.x - width / 2, mPosition.y - height / 2,
                mPosition.x + width / 2, mPosition.y + height / 2);
        canvas.save();
        canvas.rotate(mRotation, mPosition.x, mPosition.y);
        canvas.drawBitmap(atlas, cell, place, null);
        canvas.restore();
    }
}
