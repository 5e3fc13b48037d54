package com.evririo.lockscreen.viewbinding.animations;

import android.graphics.Canvas;
import android.graphics.Point;

import com.evririo.lockscreen.viewbinding.Renderable;

/**
 * A body that moves in an AnimationSpace. Sprites 0 to 2 are its resting sprites; gesture n plays
 * sprite 3 + n once and then comes back to rest. Its position is that of its sprites.
 */
public class MotionBody implements Renderable {

    private static final int REST_SPRITE = 0;
    private static final int FIRST_GESTURE_SPRITE = 3;

    protected final AnimationSprite[] mSprites;
    /** The index of the sprite shown. */
    protected int curentGuesture = REST_SPRITE;
    protected boolean inGuestureAnimation = false;
    protected long mPreviousTime;

    // Speeds are sizes; the directions are +1 or -1.
    private float mHorizontalSpeed = 0;
    private float mVerticalSpeed = 0;
    private int mHorizontalDirection = 1;
    private int mVerticalDirection = 1;
    private int mId;

    public MotionBody(AnimationSpace space, int x, int y, AnimationSprite[] sprites) {
        mSprites = sprites;
        for (AnimationSprite sprite : sprites) {
            sprite.mBody = this;
        }
        setPosition(new Point(x, y));
        refresh();
    }

    public AnimationSprite getSprite() {
        return mSprites[curentGuesture];
    }

    public void startGuesture(int guestureNum) {
        curentGuesture = FIRST_GESTURE_SPRITE + guestureNum;
        inGuestureAnimation = true;
        mSprites[curentGuesture].restart();
    }

    /** Called by the gesture's sprite when it has played. */
    public void gestureDone() {
        inGuestureAnimation = false;
        curentGuesture = REST_SPRITE;
    }

    public Point getPosition() {
        return getSprite().getPosition();
    }

    public void setPosition(Point position) {
        for (AnimationSprite sprite : mSprites) {
            sprite.setPosition(position);
        }
    }

    public void setSpeed(float horizontalSpeed, float verticalSpeed) {
        mHorizontalSpeed = Math.abs(horizontalSpeed);
        mHorizontalDirection = horizontalSpeed < 0 ? -1 : 1;
        mVerticalSpeed = Math.abs(verticalSpeed);
        mVerticalDirection = verticalSpeed < 0 ? -1 : 1;
    }

    public float getHorizontalSpeed() {
        return mHorizontalSpeed;
    }

    public float getVerticalSpeed() {
        return mVerticalSpeed;
    }

    public int getHorizontalDirection() {
        return mHorizontalDirection;
    }

    public int getVerticalDirection() {
        return mVerticalDirection;
    }

    public void setHorizontalDirection(int direction) {
        mHorizontalDirection = direction;
    }

    public void setVerticalDirection(int direction) {
        mVerticalDirection = direction;
    }

    /** Times the next move from now. */
    public void refresh() {
        mPreviousTime = System.currentTimeMillis();
    }

    /** Moves by the speeds times the time since the last move. */
    public void moveInSpace(long now) {
        float seconds = (now - mPreviousTime) / 1000.0f;
        mPreviousTime = now;
        if (mHorizontalSpeed != 0 || mVerticalSpeed != 0) {
            Point position = getPosition();
            setPosition(new Point(position.x + (int) (mHorizontalSpeed * mHorizontalDirection * seconds),
                    position.y + (int) (mVerticalSpeed * mVerticalDirection * seconds)));
        }
    }

    @Override
    public void render(Canvas canvas) {
        getSprite().render(canvas, System.currentTimeMillis());
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }
}
