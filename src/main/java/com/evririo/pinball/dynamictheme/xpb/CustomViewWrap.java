/*
 * Runs a tilt game inside a lock-screen theme view. The gravity sensor (or the accelerometer)
 * speeds a ball across a scaled board: steering it into the hole scores a point and deals a new
 * board, while touching a mine ends the turn. getView builds the layered layout once. The
 * AnimationSpace subclass then moves and draws the ball, hole, mines and flame every 25 ms while
 * the screen is on. The touch listeners, the body callbacks and the Handler messages all share
 * game state in mScore, mLevel, mCurPlay, mGameIsOn and mGameBreak, and they run on the main
 * looper; the one exception is the inactivity watchdog thread, which posts back through mHandler.
 * Records go to SharedPreferences together with a JPEG screenshot, and the hall of fame and the
 * share popup are reached through mDelegate calls and callbacks.
 */
package com.evririo.pinball.dynamictheme.xpb;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.evririo.lockscreen.viewbinding.BaseViewWrap;
import com.evririo.lockscreen.viewbinding.CleanableLayout;
import com.evririo.lockscreen.viewbinding.GenericCallbackInterface;
import com.evririo.lockscreen.viewbinding.LockScreenDelegate;
import com.evririo.lockscreen.viewbinding.Renderable;
import com.evririo.lockscreen.viewbinding.ResourceResolverInterface;
import com.evririo.lockscreen.viewbinding.animations.AnimationBackground;
import com.evririo.lockscreen.viewbinding.animations.AnimationSpace;
import com.evririo.lockscreen.viewbinding.animations.AnimationSprite;
import com.evririo.lockscreen.viewbinding.animations.MotionBody;
import com.evririo.lockscreen.viewbinding.util.highscores.HallOfFameResponse;
import com.evririo.lockscreen.viewbinding.util.highscores.HighScoreErrorMessage;
import com.evririo.lockscreen.viewbinding.util.highscores.HighScoreLayout;
import com.evririo.lockscreen.viewbinding.util.highscores.IHighScoreButtonsCallback;
import com.evririo.lockscreen.viewbinding.util.highscores.IHighScoreCallback;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance is the target of the hall-of-fame callbacks, the delegate's generic event callback
 * used for the back key, and its own Handler messages.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class CustomViewWrap extends BaseViewWrap implements IHighScoreCallback, IHighScoreButtonsCallback, GenericCallbackInterface, Handler.Callback {
    private static final String TAG = "PINBALL";

    // What codes for mHandler, handled in handleMessage; the flame code reschedules itself every
    // FLAME_FIRE_PERIOD ms, and the others run once after the delay given where they are sent.
    private static final int FLAME_FIRE_MESSAGE_WHAT = 1;
    private static final int SAVE_NEW_RECORD_MESSAGE_WHAT = 2;
    private static final int END_OF_TURN_BREAK_MESSAGE_WHAT = 3;
    private static final int SEND_RECORD_AND_IMAGE_MESSAGE_WHAT = 4;
    private static final int FLAME_FIRE_PERIOD = 8000;
    // Length in ms of the NEW RECORD or GAME OVER pause before handleMessage resets the board.
    private static final long END_OF_TURN_BREAK = 2000L;
    // Idle time before the watchdog stops a running game: 3 * 60 * 1000 = 180000 ms. It is pushed
    // forward each time the ball drops into a hole.
    private static final long INACTIVITY_TIMEOUT = 3 * 60 * 1000L;

    // Package name cut before ".xpb", so com.evririo.pinball.dynamictheme.xpb gives
    // com.evririo.pinball.dynamictheme. It prefixes every preference key and is the package passed
    // to the delegate and to the launch in checkInstallReport.
    private final String APK_PACKAGE = getClass().getPackage().getName().split(".xpb")[0];
    // Preference key for the score kept while the share popup is up; onResume restores a value
    // above 0 and then writes 0 back.
    private final String SAVED_SCORE_BEFORE_SHARE = APK_PACKAGE + ".saved_score";
    // Board measures are pixel values for a 540-wide screen and are scaled by mScreenWidth / 540,
    // so a 36 becomes 72 on a 1080-wide screen.
    private final float ORIG_SCREEN_WIDTH = 540.0f;
    // Set in getView from the display metrics and used by smoothSensor to turn sensor units into
    // pixels.
    private float PIXEL_PER_MM = 0;

    private Random mRand = new Random(System.currentTimeMillis());
    private CleanableLayout mLayout;
    private AnimationSpace mSpace;
    private Handler mHandler;
    private SensorManager mSensorManager;
    private Sensor mGravitySensor;
    private SensorEventListener mSensorListener;
    // mLevel is the number of mines per board (capped at MAX_MINES), and mCurPlay is the number of
    // boards cleared at that level; see loadNewGame.
    private int mScore = 0;
    private int mLevel = 1;
    private int mCurPlay = 0;
    // mGameBreak is true during the pause after a mine blast. While it is set, the ball ignores
    // holes and mines, and the share button opens the stored record instead of saving the current
    // score.
    private boolean mGameBreak = false;
    private boolean mGameIsOn = false;
    // Tracks the full-screen mode last requested from the delegate and picks the expand or
    // minimize icon.
    private boolean mIsExpended = false;
    private boolean mPausedForShare = false;
    private boolean mIsHallOfFameDisplayed = false;
    private boolean mIsHallOfFameErrorMessageDisplayed = false;

    // Minefield grid indexed [column][row], with MATRIX_W columns and MATRIX_H rows; true marks a
    // mine. loadMinefield rebuilds it for each board.
    boolean mMatrix[][];
    private final int MATRIX_W = 4;
    private final int MATRIX_H = 5;

    private AnimationBackground mBack;
    private RelativeLayout mScoreBoard, mScoreBoardLayout, mCenterScoreBoard;
    private ImageView mStartStopTouch, mExpandTouch, mHighScoreButton;
    private MotionBody mBall, mHole, mMines[], mFlame;

    private HighScoreLayout mHallOfFameLayout;
    private HighScoreErrorMessage mHallOfFameErrorDialog;

    // Set while a hall-of-fame request is outstanding so that repeated taps send only one;
    // onFinishedLoading clears it.
    private final AtomicBoolean mIsGetBestScoresCalled = new AtomicBoolean(false);
    // Watchdog thread and its deadline in epoch ms; a deadline of 0 lets the thread finish at its
    // next wake-up.
    private Thread inactivityTimer;
    private long timeToTurnOff = 0L;

    // Both points are set on the first render from the real canvas size, not in getView.
    private Point flamePos, mBallCenterRelativeToImage;
    // Radii in pixels, scaled from the 540 reference on the first render.
    private int mBallRadius, mHoleRadius, mMineRadious;
    // Ball acceleration in pixels per second squared; the sensor listener writes it and
    // stopGravitySense zeroes it.
    private float mXAcceleration, mYAcceleration;

    // Board meassure are relative to specific image dimentions.
    private final int GAME_OVER = 10;
    // GAME_OVER and NEW_RECCORD are extra keys for getNumber, beyond the digits 0 to 9.
    private final int NEW_RECCORD = 11;
    // Cache from getNumber key to bitmap; clean recycles its entries.
    private SparseArray<Bitmap> mNumbersMap = new SparseArray<Bitmap>();
    private Bitmap expand = null, minimize = null, plyBmp = null, stpBmp = null;

    // EMA state of the two axes after quantizing and before pixel scaling.
    private float rawXaccel;
    private float rawYaxcel;
    // Each new reading weighs 0.33 and the previous average weighs 0.67.
    private static final float EMA_FACTOR = 0.33f;

    // Multiplies filtered sensor units times pixels per mm into pixels per second squared; at 10
    // px per mm, a filtered 1.0 gives 160.
    private static float ACCELERATIN_FACTOR = 16.0f;
    // Fraction of speed lost per second of frame time; at 25 ms per frame the speed keeps 1 - 0.2
    // * 0.025 = 0.995 of itself.
    private static final float FRICTION_FACTOR = 0.2f;
    private static final float MILLISC_IN_SEC = 1000.0f;
    // Gesture indexes passed to startGuesture on the ball, the mines and the hole.
    private static final int BALL_FALL_INDX = 0;
    private static final int BLAST_INDX = 0;
    private static final int HOLE_CLOSE_INDX = 0;
    private static final int HOLE_OPEN_INDX = 1;
    private static final int MAX_MINES = 10;

    // Body ids; moveInSpace treats any body whose id is MINE_ID as a mine.
    private static final int BALL_ID = 234;
    private static final int MINE_ID = 235;
    private static final int HOLE_ID = 236;

    // Records whether the view was already full screen when the hall of fame was opened; closing
    // it returns to normal mode only when this is false.
    private boolean isFullScreenOnStartHOF;

    // checkInstallReport runs on every construction, after the base constructor.
    public CustomViewWrap(Context context, LockScreenDelegate delegate, ResourceResolverInterface resolver) throws InstantiationException {
        super(context, delegate, resolver);
        checkInstallReport(context);
    }

    // Acts only when the host context's package differs from APK_PACKAGE and the NOT_INSTALLED
    // flag, which defaults to true, is still set; it then tries to start that package's
    // MainActivity. The finally block stores whether startActivity threw. After one success the
    // flag is false and no further launch is tried, while a failure leaves it true so the next
    // construction tries again.
    private void checkInstallReport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(!context.getPackageName().equals(APK_PACKAGE)){
            if(prefs.getBoolean(APK_PACKAGE + ".NOT_INSTALLED", true)) {
                boolean notInstalled = false;
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(APK_PACKAGE, APK_PACKAGE + ".MainActivity"));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    notInstalled = true;
                } finally {
                    prefs.edit().putBoolean(APK_PACKAGE + ".NOT_INSTALLED", notInstalled).commit();
                }
            }
        }
    }

    @Override
    public void clean() {
        // The sensor is stopped first so that no reading changes the ball during teardown. After
        // that, the cached digit, banner and play/stop bitmaps are recycled, skipping null or
        // already recycled ones.
        stopGravitySense();
        // Recycle all Bitmaps at View destruction.
        for(int i = 0; i < mNumbersMap.size(); i++) {
            Bitmap bmp = mNumbersMap.valueAt(i);
            if(bmp != null && !bmp.isRecycled())
                bmp.recycle();
        }
        if(plyBmp != null && !plyBmp.isRecycled()) plyBmp.recycle();
        if(stpBmp != null && !stpBmp.isRecycled()) stpBmp.recycle();
        mLayout.clean();
        // Removes the pending flame message, which would otherwise keep rescheduling itself.
        mHandler.removeMessages(FLAME_FIRE_MESSAGE_WHAT);
        super.clean();
    }

    // Builds the whole view once. It measures the screen and then adds children in drawing order
    // (background, start/stop control, animation space, score overlay, bottom buttons), because a
    // RelativeLayout draws later children on top. The bodies are built after buildAnimationSpace
    // because their constructors take mSpace.
    @Override
    public View getView() {
        // Get display density and calculate screen.
        calculateScreenMeasures();
        // Pixels in one millimetre on this display; smoothSensor multiplies by it, so the same
        // tilt gives the same physical acceleration at any density.
        PIXEL_PER_MM = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, mContext.getResources().getDisplayMetrics());

        mLayout = new CleanableLayout(mContext);
        // A Handler on the main looper with this object as callback, so handleMessage and every
        // posted runnable run on the UI thread, including those posted from the watchdog thread.
        mHandler = new Handler(mLayout.getContext().getMainLooper(), this);

        // Load Space background first (draw at the bottom of the All)
        loadSpaceBackground();

        // Load Start/Stop control.
        addOnOffTouch();

        // Build Animation space - Measures here.
        buildAnimationSpace();

        // Load Score indicators and place them on the top.
        loadScoreBoard();
        addControls();

        //Loading objects
        loadFlame();
        // Only the flame is added to the space here; the ball, hole and mines enter per board
        // through loadNewGame and loadMinefield.
        loadBall();
        loadMines();
        loadHole();

        // Set non stop animation - of the flame.
        mHandler.sendEmptyMessageDelayed(FLAME_FIRE_MESSAGE_WHAT, FLAME_FIRE_PERIOD);

        // init Hall Of Fame Views.
        mHallOfFameLayout = new PinballHighScoreLayout(mContext, APK_PACKAGE, mScreenWidth, mScreenHeight, this, mResourceResolver);
        // Both hall-of-fame views take this object as their callback; the layouts they build are
        // added to mLayout when shown.
        mHallOfFameErrorDialog = new PinballHighScoreErrorMessageDialog(mContext, APK_PACKAGE, mScreenWidth, mScreenHeight, this, mResourceResolver);

        // dereference context.
        this.mContext = null;

        // All done.
        System.gc();

        // Software rendering for the whole view.
        mLayout.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
        // mContext was set to null just above, so every later step gets a Context through
        // mLayout.getContext().
        return mLayout;
    }

    // Pushes the deadline 180 s ahead, then starts a watchdog unless one is alive.
    private void startInactivityTimeout() {
        resetInactivityTimeout();
        // A running watchdog simply sees the new deadline. It wakes every 20 s, so an idle game
        // stops between 180 and 200 s after the last reset.
        if(inactivityTimer == null || !inactivityTimer.isAlive()) {
            inactivityTimer = new Thread() {
                @Override
                public void run() {
                    // When the deadline passes, or is set to 0, the loop ends and stopGame(true)
                    // is posted to the main looper, for a game that is still on when it runs.
                    while(System.currentTimeMillis() < timeToTurnOff) {
                        SystemClock.sleep(20000L);  // three times per minute
                    }
                    // stopGame changes views, so the watchdog posts it to the main looper instead
                    // of calling it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mGameIsOn) stopGame(true);
                        }
                    });
                }
            };
            inactivityTimer.start();
        }
    }

    private void stopInactivityTimeout() {
        // The watchdog leaves its loop at its next wake-up, within 20 s, and the stopGame(true) that
        // it then posts skips a game that is off.
        timeToTurnOff = 0L;
    }

    // Called when a game starts and on each scored board; a reset at t = 1000 ms sets the deadline
    // to 181000.
    private void resetInactivityTimeout() {
        timeToTurnOff = System.currentTimeMillis() + INACTIVITY_TIMEOUT;
    }

    // Builds the flame body from the "flame" atlas and adds it to the space at once, so it can
    // play between games. A missing atlas leaves mFlame null, which handleMessage checks before
    // firing.
    private void loadFlame() {
        Bitmap atlasBmp = mResourceResolver.resolveBitmap("flame");
        if(atlasBmp == null) {
            Log.e(TAG, "loadFlame(): failed to load flame atlas");
            return;
        }

        // Define Sprites
        AnimationSprite[] sprites = new AnimationSprite[4];
        // The first three slots share one sprite with no bitmap, so the flame is invisible outside
        // its gesture. Its start point uses getView's screen size: 1080 by 1920 gives (540 - 22,
        // 960 + 336) = (518, 1296).
        final AnimationSprite flameResetSprite = new AnimationSprite(new AnimationSprite.BitmapResource(null), 50,
                1, 1,
                new Point((int)((mScreenWidth / 2) - ((11.0f/ORIG_SCREEN_WIDTH) * mScreenWidth)), (int) ((mScreenHeight / 2) + ((168.0f/ORIG_SCREEN_WIDTH) * mScreenWidth))),
                0, 0.166666666666f, false) {
            // posFlag makes the move to flamePos happen once, on the first render, after the space
            // has computed flamePos from the canvas.
            boolean posFlag = false;
            @Override
            public void render(Canvas canvas, long now) {
                // Only places the flame, draws nothing.
                if(!posFlag) { setPosition(flamePos); posFlag = true;}
            }

            @Override
            public Point getPosition() {
                // Reports flamePos, so the body's position follows the canvas-based value.
                return flamePos;
            }
        };
        sprites[0] = flameResetSprite;
        sprites[1] = flameResetSprite;
        sprites[2] = flameResetSprite;
        // Slot 3 plays the 8 by 4 atlas when the flame gesture starts, and repositions itself the
        // same way on its first render.
        sprites[3] = new AnimationSprite(new AnimationSprite.BitmapResource(atlasBmp), 50, 8, 4,
                new Point((int)((mScreenWidth / 2) - ((11.0f/ORIG_SCREEN_WIDTH) * mScreenWidth)), (int) ((mScreenHeight / 2) + ((168.0f/ORIG_SCREEN_WIDTH) * mScreenWidth))),
                0, 0.255555556f, true) {
            boolean posFlag = false;
            @Override
            public void render(Canvas canvas, long now) {
                if(!posFlag) { setPosition(flamePos); posFlag = true;}
                super.render(canvas, now);
            }
        };
        // Constructed with the four sprites; the gestureDone override adds nothing to the base
        // behaviour.
        mFlame = new MotionBody(mSpace, 0, 0, sprites) {
            @Override
            public void gestureDone() {
                super.gestureDone();
            }
        };
        mSpace.addAnimations(mFlame);
    }

    // Turns a raw sensor vector into ball acceleration. X is negated, both axes are rounded to
    // steps of 0.5, and each is then averaged with EMA_FACTOR and rounded to steps of 0.001 so
    // that tiny residues become zero. From an average of 0, a reading of 1.3 becomes 1.5, and the
    // average becomes 0.33 * 1.5 = 0.495. Only axes 0 and 1 are used, and event.values is changed
    // in place.
    private void smoothSensor(float[] axes) {
        axes[0] *= -1;
        axes[0] = thresholdFilter(axes[0], 0.5f);
        axes[1] = thresholdFilter(axes[1], 0.5f);

        // EMA filter
        rawXaccel = (axes[0] * EMA_FACTOR) + (rawXaccel * (1.0f - EMA_FACTOR));
        rawXaccel = thresholdFilter(rawXaccel, 0.001f);
        rawYaxcel = (axes[1] * EMA_FACTOR) + (rawYaxcel * (1.0f - EMA_FACTOR));
        rawYaxcel = thresholdFilter(rawYaxcel, 0.001f);

        mXAcceleration = rawXaccel;
        mYAcceleration = rawYaxcel;

        // Scaling comes last, so the EMA state stays in sensor units and only mXAcceleration and
        // mYAcceleration are in pixels per second squared.
        mXAcceleration *= (PIXEL_PER_MM * ACCELERATIN_FACTOR);
        mYAcceleration *= (PIXEL_PER_MM * ACCELERATIN_FACTOR);
    }

    // Rounds val to the nearest multiple of threshold: 0.74 with 0.5 gives round(1.48) = 1, so
    // 0.5, and 0.2 gives 0.
    private float thresholdFilter(float val, float threshold) {
        return Math.round(val / threshold) * threshold;
    }

    // Creates the manager, sensor and listener once, and registers at the fastest rate on every
    // call. A gravity sensor is preferred, with the accelerometer as fallback; when neither exists
    // a toast says so.
    private void startGravitySense() {
        if(mSensorManager == null) {
            mSensorManager= (SensorManager) mLayout.getContext().getSystemService(Context.SENSOR_SERVICE);
            mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if(mGravitySensor == null)
                mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if(mGravitySensor==null) {
                // There's no Gravity sensor in this device. Let's pretend nothing happened.
                Toast.makeText(mLayout.getContext(), "Gravity sensors on this device are not active", Toast.LENGTH_LONG).show();
            }
            mSensorListener = new SensorEventListener () {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    smoothSensor(event.values);
                }

                @Override
                public void onAccuracyChanged (Sensor sensor, int accuracy) {
                }
            };
        }
        mSensorManager.registerListener(mSensorListener, mGravitySensor, SensorManager.SENSOR_DELAY_FASTEST);
    }
    // With both accelerations at zero, friction alone slows the ball until readings arrive again.
    private void stopGravitySense() {
        if(mSensorListener != null && mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        mXAcceleration = 0;
        mYAcceleration = 0;
    }

    // Builds the ball body without adding it to the space, since loadNewGame does that per board.
    // A missing "ball" or "ball_fall" atlas leaves mBall null.
    private void loadBall() {
        Bitmap atlasBmp = mResourceResolver.resolveBitmap("ball");
        if(atlasBmp == null) {
            Log.e(TAG, "loadBall(): failed to load ball atlas");
            return;
        }
        Bitmap ballFallAtlasBmp = mResourceResolver.resolveBitmap("ball_fall");
        if(ballFallAtlasBmp == null) {
            Log.e(TAG, "loadBall(): failed to load ball_fall atlas");
            return;
        }

        // Define sprites
        AnimationSprite[] sprites = new AnimationSprite[4];
        // Slots 0 to 2 show the still ball; slot 3 plays the fall from a 2 by 1 atlas in its own
        // frame order.
        final AnimationSprite ballResetSprite = new AnimationSprite(new AnimationSprite.BitmapResource(atlasBmp), 50,
                1, 1,
                new Point(0, 0),
                0, 0.16666666666666666666f, false);
        sprites[0] = ballResetSprite;
        sprites[1] = ballResetSprite;
        sprites[2] = ballResetSprite;
        sprites[3] = new AnimationSprite(new AnimationSprite.BitmapResource(ballFallAtlasBmp), 50, 2, 1,
                new Point(0, 0),
                0, 0.16666666666666666666f, true) {

            // Each frame, internalFrame 0, 1, 2, 3 maps to column 0, 0, 1, 1 and to frame number
            // 0, 0, 0, 1, then wraps back to 0.
            int internalFrame = 0;
            @Override
            protected void calculateFrame() {
                mFrameRow = 0;
                mFrameColomn = internalFrame / 2;
                mCurrentFrame = internalFrame >= 3 ? 1 : 0;     // NOTE: This is frame number in grid not an index
                internalFrame = (++internalFrame) % 4;
            }
        };

        // Build MOtion Body
        mBall = new MotionBody(mSpace, 0, 0, sprites) {
            @Override
            public void moveInSpace(long now) {
                // Hits are tested on the ball's center, which is the sprite's top-left position
                // plus mBallCenterRelativeToImage.
                Point ballCenter = sum(getPosition(), mBallCenterRelativeToImage);

                // Check if ball is in any hole.
                if(mGameIsOn && !mGameBreak) {
                    // Hole and mine tests run only during a game and outside the end-of-turn
                    // pause; otherwise the ball just rolls.
                    for(Renderable renderable : CustomViewWrap.this.mSpace.getRenderables()) {
                        if(renderable instanceof MotionBody && renderable != this) {
                            MotionBody asBody = (MotionBody) renderable;
                            if(asBody.getId() == MINE_ID) { // it's a mine.
                                // A hit counts within 36 + 64 * 0.66 reference pixels, which on a
                                // 1080-wide screen is 72 + 84.48 = 156.48 px between centers. The
                                // mine starts its blast, and its gestureDone calls gameOver; the
                                // ball leaves the space at once.
                                if (distance(ballCenter, asBody.getPosition()) <= mBallRadius + (mMineRadious * 0.66) ){
                                    asBody.startGuesture(BLAST_INDX);
                                    CustomViewWrap.this.mSpace.removeAnimations(this);
                                    return;
                                }
                            } else if(asBody == mHole && !inGuestureAnimation) {    // If Hole didn't close yet.
                                // inGuestureAnimation is the ball's own flag, so the hole test
                                // stops once the fall has started.
                                if (distance(ballCenter, asBody.getPosition()) < mHoleRadius) {
                                    Point holeCenter = mHole.getPosition();
                                    // The ball snaps onto the hole and stops before the fall
                                    // plays; its gestureDone then scores the board.
                                    setPosition(holeCenter);
                                    setSpeed(0, 0);
                                    startGuesture(BALL_FALL_INDX);
                                    return;
                                }
                            }
                        }
                    }
                }

                // Not in any hole check sides.
                if (ballCenter.x - mBallRadius <= 0) {
                    // Clamps the center to one radius from the edge and points the velocity back
                    // inward; the speed magnitude is kept.
                    ballCenter.x = mBallRadius;
                    setHorizontalDirection(1);
                } else if (ballCenter.x + mBallRadius >= CustomViewWrap.this.mScreenWidth) {
                    ballCenter.x = CustomViewWrap.this.mScreenWidth - mBallRadius;
                    setHorizontalDirection(-1);
                }
                if (ballCenter.y - mBallRadius <= 0) {
                    ballCenter.y = mBallRadius;
                    setVerticalDirection(1);
                } else if (ballCenter.y + mBallRadius >= CustomViewWrap.this.mScreenHeight) {
                    ballCenter.y = CustomViewWrap.this.mScreenHeight - mBallRadius;
                    setVerticalDirection(-1);
                }

                // Sum acceleration to speed.
                float speedXCopy = getHorizontalSpeed() * getHorizontalDirection();
                // Signed velocity is the stored speed times the direction sign.
                float speedYCopy = getVerticalSpeed() * getVerticalDirection();

                // Get Time passed since las render.
                long passedTimeMilisec = (now - mPreviousTime);
                mPreviousTime = now;
                // Frame time in seconds, so 25 ms gives 0.025.
                float timePassedInSec = passedTimeMilisec / MILLISC_IN_SEC;

                //Slow down untill friction stop it.
                speedXCopy = speedXCopy * (Math.max(1.0f - (FRICTION_FACTOR * timePassedInSec) , 0));
                // The friction factor is clamped at 0, so a gap longer than 5 s stops the ball
                // instead of reversing it.
                speedYCopy = speedYCopy * (Math.max(1.0f - (FRICTION_FACTOR * timePassedInSec), 0));

                // Calculate move
                int xmove = (int) ((speedXCopy) * timePassedInSec);
                // The move is truncated to whole pixels: 100 px/s over 0.025 s moves 2 px, not
                // 2.5.
                int ymove = (int) ((speedYCopy) * timePassedInSec);

                // Assign - Move
                ballCenter.x += xmove;
                // The new center is turned back into a top-left position below, and acceleration
                // is added only after the move, so it takes effect from the next frame.
                ballCenter.y += ymove;

                // Assign - New position
                setPosition(sub(ballCenter, mBallCenterRelativeToImage));

                // Since we have positive acceleration - this is to prevent spped of 0 - forever.
                setSpeed((mXAcceleration * timePassedInSec) + speedXCopy, (mYAcceleration * timePassedInSec) + speedYCopy);
            }

            @Override
            public void render(Canvas canvas) {
                // Draws only the current sprite, using the wall-clock time.
                long now = System.currentTimeMillis();
                getSprite().render(canvas, now);
            }

            @Override
            public void gestureDone() {
                // Ends the fall: the ball leaves the space, the hole closes, the flame fires,
                // gameSuccess scores and deals the next board, and the idle deadline moves ahead.
                super.gestureDone();
                CustomViewWrap.this.mSpace.removeAnimations(this);
                mHole.startGuesture(HOLE_CLOSE_INDX);
                mFlame.startGuesture(0);
                gameSuccess();
                resetInactivityTimeout();
            }

            @Override
            public void startGuesture(int guestureNum) {
                // A new gesture is ignored while one plays, so a repeated hole or mine hit cannot
                // restart it.
                if(!inGuestureAnimation) {
                    super.startGuesture(guestureNum);
                }
            }
        };
    }

    // Builds MAX_MINES mine bodies, each with its own sprite objects over the shared bitmaps;
    // loadMinefield adds as many as a board needs. A missing atlas leaves mMines null.
    private void loadMines() {
        // Load Bitmap.
        Bitmap atlasBmp = mResourceResolver.resolveBitmap("bomb");
        if(atlasBmp == null) {
            Log.e(TAG, "loadMine(): failed to load mine atlas");
            return;
        }
        Bitmap blastAtlasBmp = mResourceResolver.resolveBitmap("blast");
        if(blastAtlasBmp == null) {
            Log.e(TAG, "loadMine(): failed to load blast atlas");
            return;
        }
        // Build motion Bodies
        mMines = new MotionBody[MAX_MINES];
        // All MAX_MINES bodies are built up front; loadMinefield uses them from index 0.
        for(int i=0; i < mMines.length; i++) {
            // Define sprites.
            AnimationSprite[] sprites = new AnimationSprite[4];
            AnimationSprite mineResetSprite = new AnimationSprite(new AnimationSprite.BitmapResource(atlasBmp), 50, 1, 1, new Point(0, 0), 0, 0.237037037037f, false);
            sprites[0] = sprites[1] = sprites[2] = mineResetSprite;
            sprites[3] = new AnimationSprite(new AnimationSprite.BitmapResource(blastAtlasBmp), 50, 4, 4, new Point(0, 0), 0, 0.4074074074f, true);

            mMines[i] = new MotionBody(mSpace, 0, 0, sprites) {
                @Override
                public void render(Canvas canvas) {
                    long now = System.currentTimeMillis();
                    getSprite().render(canvas, now);
                }

                @Override
                public void gestureDone() {
                    // gameOver runs before the base gestureDone, so the end-of-turn pause is in
                    // place as the blast ends.
                    gameOver(true);
                    super.gestureDone();
                }
            };
            mMines[i].setId(MINE_ID);
        }
    }

    // Builds the hole body from one 3 by 3 atlas in three forms: a still first cell in slots 0 to
    // 2, a forward play in slot 3 and a backward play in slot 4.
    private void loadHole() {
        // Load Bitmap
        Bitmap atlasBmp = mResourceResolver.resolveBitmap("hole_close");
        if(atlasBmp == null) {
            Log.e(TAG, "loadHole(): failed to load atlas");
            return;
        }
        // Build Sprites
        AnimationSprite[] sprites = new AnimationSprite[5];
        AnimationSprite holeResetCloseSprite = new AnimationSprite(new AnimationSprite.BitmapResource(atlasBmp), 50, 3, 3, new Point(0, 0), 0, 0.229629629630f, false) {
            @Override
            protected void calculateFrame() {
                // Pins the still sprite to the first cell on every frame.
                mFrameRow = 0;
                mFrameColomn = 0;
                mCurrentFrame = 0;
            }
        };
        sprites[0] = sprites[1] = sprites[2] = holeResetCloseSprite;
        sprites[3] = new AnimationSprite(new AnimationSprite.BitmapResource(atlasBmp), 50, 3, 3, new Point(0, 0), 0, 0.229629629630f, true);
        sprites[4] = new AnimationSprite(new AnimationSprite.BitmapResource(atlasBmp), 50, 3, 3, new Point(0, 0), 0, 0.229629629630f, true) {
            @Override
            protected void calculateFrame() {
                // Plays the atlas backwards.
                mCurrentFrame = mCurrentFrame % (mAtlasHeight * mAtlasWidth);
                int opposite = (mAtlasHeight * mAtlasWidth) - 1 - mCurrentFrame;
                mFrameColomn = opposite % mAtlasWidth;
                mFrameRow = (opposite - mFrameColomn) / mAtlasWidth;
            }
        };

        // Build MOtion Body.
        mHole = new MotionBody(mSpace, 0, 0, sprites) {
            @Override
            public void render(Canvas canvas) {
                long now = System.currentTimeMillis();
                getSprite().render(canvas, now);
            }

            @Override
            public void gestureDone() {
                // Only the gesture numbered 3 takes the hole off the board; after the others it
                // stays.
                if(curentGuesture == 3) { // Hole closed and finished.
                    CustomViewWrap.this.mSpace.removeAnimations(this);
                }
                super.gestureDone();
            }
        };
        mHole.setId(HOLE_ID);
    }

    // Subclasses AnimationSpace to tie its life cycle and draw loop to the game: onResume and
    // onPause begin and end sessions, and render moves and draws all bodies. The space fills
    // mLayout, above the background and the start/stop control.
    private void buildAnimationSpace() {
        mSpace = new AnimationSpace(mContext, mDelegate) {
            // needTodrawRecordImage asks for one still frame when a record is saved as the screen
            // goes off; dimentionAdjusted guards the one-time scaling in render.
            boolean needTodrawRecordImage = false;
            private boolean dimentionAdjusted = false;
            @Override
            public void onResume() {
                // Any game is dropped on resume: the flag goes off before terminateGame clears the
                // bodies.
                mGameIsOn = false;
                // initialize game.
                terminateGame();

                // A score above 0 under SAVED_SCORE_BEFORE_SHARE marks a return from sharing, and
                // the game is put back on with a new board. A stored score of 0 resumes as no game.
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mLayout.getContext());
                mScore= prefs.getInt(SAVED_SCORE_BEFORE_SHARE, 0);
                if(mScore > 0) { // Coming back from share.
                    mGameIsOn = true;
                    // keep screen ON
                    mLayout.setKeepScreenOn(true);
                    // Start pooling gravity sensor.
                    startGravitySense();
                    // The restored score is kept, but mLevel and mCurPlay are not reset here, so
                    // the new board uses their current values.
                    loadNewGame();
                    startInactivityTimeout();
                }
                // set dafult board - with current score==0 or restored score.
                adjustScore();

                // Remove Hall Of Fame if displayed.
                if (mIsHallOfFameDisplayed) {
                    Log.d(TAG, "onResume() - Hall of fame is displayed! Remove it from layout!");
                    removeHallOfFameLayout();
                }

                // Remove Hall Of Fame error dialog if displayed.
                if(mIsHallOfFameErrorMessageDisplayed) {
                    Log.d(TAG, "onResume() - Hall of fame error message is displayed! Remove it from layout!");
                    onCloseErrorMessage();
                }

                // Restore normal state.
                try {
                    CustomViewWrap.this.mDelegate.themeToNormalScreenMode();    // Initialze with Normal.
                    mIsExpended = false;
                    setExpandSign();    // Chamge the sign!
                } catch (Throwable t) { /* Nothing to do here - old version of Start! */ }

                // play/stop Sign depend on game state.
                setSign();  // Change the sign!

                // Only after restore of the score.
                final SharedPreferences.Editor editor = prefs.edit();
                // Cleared after the restore, so a later resume without sharing starts with no
                // game.
                editor.putInt(SAVED_SCORE_BEFORE_SHARE, 0);
                editor.apply();

                // Registers for back-key events, which onEvent handles.
                CustomViewWrap.this.mDelegate.setGenericCallback("keyPressedEvent", CustomViewWrap.this);

                // Set non stop animation - of the flame.
                mHandler.sendEmptyMessageDelayed(FLAME_FIRE_MESSAGE_WHAT, FLAME_FIRE_PERIOD);

                super.onResume();
            }

            @Override
            public void onPause() {
                // A running game is stopped with gameOver true, which also saves a beaten record
                // and returns the screen to normal size.
                if(mGameIsOn) stopGame(true);
                mHandler.removeMessages(FLAME_FIRE_MESSAGE_WHAT);
                super.onPause();
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                Log.d(TAG, "onTouch()");
                // Returning false leaves the touch unconsumed, so it can reach the controls
                // beneath the space.
                return false;
            }

            /**
             * Render all animations.
             */
            public void render(Canvas canvas) {
                // Adjust all animations due to screen dimentions
                if(!dimentionAdjusted) {
                    // Measures are taken once from the first canvas and override getView's values.
                    // A 1080-wide canvas gives mine, ball and hole radii of 128, 72 and 94 px and
                    // a ball center offset of (14, 22).
                    CustomViewWrap.this.mScreenHeight = canvas.getHeight();
                    CustomViewWrap.this.mScreenWidth = canvas.getWidth();

                    mBallCenterRelativeToImage = new Point((int)(CustomViewWrap.this.mScreenWidth * (7.0f/ORIG_SCREEN_WIDTH)), (int)(CustomViewWrap.this.mScreenWidth * (11.0f/ORIG_SCREEN_WIDTH)));
                    mMineRadious = (int)(CustomViewWrap.this.mScreenWidth * (64.0f/ORIG_SCREEN_WIDTH));
                    mBallRadius = (int) (CustomViewWrap.this.mScreenWidth * (36.0f/ORIG_SCREEN_WIDTH));
                    mHoleRadius = (int) (CustomViewWrap.this.mScreenWidth * (47.0f/ORIG_SCREEN_WIDTH));
                    flamePos = new Point((int)((CustomViewWrap.this.mScreenWidth / 2) - (CustomViewWrap.this.mScreenWidth * (11.0f/ORIG_SCREEN_WIDTH))), (int) ((CustomViewWrap.this.mScreenHeight / 2) + (CustomViewWrap.this.mScreenWidth * (168.0f/ORIG_SCREEN_WIDTH))));

                    dimentionAdjusted = true;
                }

                // A requested record frame is drawn once, without moving any body.
                if(needTodrawRecordImage) {
                    for (Renderable sprite : mRenderables) {
                        if(sprite != null) sprite.render(canvas);
                    }
                    needTodrawRecordImage = false;
                } else if(mScreenOn && canvas != null) {
                    long now = System.currentTimeMillis();

                    // First - Move All animations in Space.
                    synchronized (mRenderables) {
                        // Every body moves before any is drawn, both passes under the lock on
                        // mRenderables; the cast means every renderable in this space must be a
                        // MotionBody.
                        for (Renderable sprite : mRenderables) {
                            if (sprite != null) {
                                ((MotionBody) sprite).moveInSpace(now);
                            }
                        }
                        // Second - RenderAnimations.
                        for (Renderable sprite : mRenderables) {
                            if (sprite != null) {
                                sprite.render(canvas);
                            }
                        }
                    }

                    // Re-start gravity listener in case this is first rendering after restart screen.
                    if(!mScreenWasOn && mGameIsOn) startGravitySense();
                    // mScreenWasOn flags the first frame after the screen comes back, when a
                    // running game registers the sensor again. The 25 ms delayed invalidate below
                    // keeps about 40 frames per second, and only while the screen is on.
                    mScreenWasOn = true;

                    // Re-update after defined period of time - to avoid excessive calls.
                    postInvalidateDelayed(25L);

                } else {
                    // Loop is reset and - Stop all events.
                    if(mScreenWasOn) {
                        // On the first frame with the screen off, the sensor stops, a beaten
                        // record is saved, and keep-screen-on is dropped.
                        stopGravitySense();

                        // Check new Reccord!!!
                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mLayout.getContext());
                        int gameReccord = prefs.getInt(APK_PACKAGE + ".RECCORD", 0);

                        // The flag is set before saveNewReccord, so the layout draw it makes comes
                        // back through the first branch and paints the bodies into the screenshot.
                        if(mScore > gameReccord) {
                            needTodrawRecordImage = true;
                            saveNewReccord();
                        }
                        mLayout.setKeepScreenOn(false); // default
                    }
                    mScreenWasOn = false;
                }
            }
        };
        mLayout.addView(mSpace, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    // Draws the "background" bitmap centered and scaled to cover the whole canvas, cropping the
    // overflow; the scale is worked out on the first draw only.
    private void loadSpaceBackground() {
        Bitmap bmp = mResourceResolver.resolveBitmap("background");
        mBack = new AnimationBackground(mContext, bmp) {
            @Override
            protected void renderBackGround(Canvas canvas) {
                // A null or recycled bitmap draws nothing and leaves the scale unset.
                if (mBackgroundImage != null && !mBackgroundImage.isRecycled()) {
                    adjustBackgroundSize(canvas);
                    Rect display = new Rect((int) ((canvas.getWidth() / 2) - ((mBackgroundImage.getWidth() * mBackgroundImageResize) / 2.0f)),
                            (int) ((canvas.getHeight() / 2) - ((mBackgroundImage.getHeight() * mBackgroundImageResize) / 2.0f)),
                            (int) ((canvas.getWidth() / 2) + ((mBackgroundImage.getWidth() * mBackgroundImageResize) / 2.0f)),
                            (int) ((canvas.getHeight() / 2) + ((mBackgroundImage.getHeight() * mBackgroundImageResize) / 2.0f)));
                    Rect txt = new Rect(0, 0, mBackgroundImage.getWidth(), mBackgroundImage.getHeight());
                    canvas.drawBitmap(mBackgroundImage, txt, display, null);
                }
            }

            private void adjustBackgroundSize(Canvas canvas) {
                // A scale above 0 means it was already worked out, so the value must be 0 or less
                // before the first draw.
                if(mBackgroundImageResize > 0.0f) { // already adjusted.
                    return;
                }
                float canvasWidth = canvas.getWidth();
                float canvasHeight = canvas.getHeight();
                float imageWidth = mBackgroundImage.getWidth();
                float imageHeight = mBackgroundImage.getHeight();
                // Cover scale: a 1080 by 1920 canvas and a 540 by 800 image give max(2, 2.4) =
                // 2.4, an image of 1296 by 1920 centered with 108 px cut off each side. The
                // branches below then multiply by 1920 / 1920 = 1 in that case.
                mBackgroundImageResize = Math.max(canvasWidth / imageWidth, canvasHeight / imageHeight);

                imageWidth *= mBackgroundImageResize;
                imageHeight *= mBackgroundImageResize;
                if(imageHeight / imageWidth > canvasHeight / canvasWidth) { // height adjusted
                    mBackgroundImageResize *= canvasWidth / imageWidth;
                } else if(imageHeight / imageWidth < canvasHeight / canvasWidth) {  // width adjusted.
                    mBackgroundImageResize *= canvasHeight / imageHeight;
                }
            }
        };
        mLayout.addView(mBack, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // Creates the digit row, the center panel used by gameOver and the full-size overlay that
    // holds them; the overlay is added over the space.
    private void loadScoreBoard() {
        mScoreBoard = new RelativeLayout(mContext);
        mCenterScoreBoard = new RelativeLayout(mLayout.getContext());

        mScoreBoardLayout = new RelativeLayout(mContext);
        mLayout.addView(mScoreBoardLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        placeScoreBoardInTheTop();
    }

    // Puts the overlay back in its in-game form: a spacer 27 and a digit row 81 reference pixels
    // high at the top, 54 and 162 px on a 1080-wide screen.
    private void placeScoreBoardInTheTop() {
        // Both containers are emptied first because a view can have only one parent, and gameOver
        // may have moved mScoreBoard into the center panel.
        mScoreBoardLayout.removeAllViews();
        mCenterScoreBoard.removeAllViews();

        LayoutParams rlp = new LayoutParams
                (LayoutParams.MATCH_PARENT, (int) (mScreenWidth * (27.0f/ORIG_SCREEN_WIDTH)));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        View top = new View(mLayout.getContext());
        top.setId(2301);
        mScoreBoardLayout.addView(top, rlp);

        rlp = new LayoutParams
                (LayoutParams.MATCH_PARENT, (int) (mScreenWidth * (81.0f/ORIG_SCREEN_WIDTH)));
        Log.i("SCORE", rlp.height + " ");
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.BELOW, top.getId());
        mScoreBoardLayout.addView(mScoreBoard, rlp);
    }

    private void gameOver(boolean showScore) {
        // Stop new falls
        mGameBreak = true;

        // convert to Board only
        mScoreBoardLayout.removeAllViews();
        mCenterScoreBoard.removeAllViews();

        // The top spacer is 378 and the bottom one 162 reference pixels, 756 and 324 px on a
        // 1080-wide screen; the center panel fills the rest between them.
        RelativeLayout.LayoutParams rlp = new LayoutParams
                (LayoutParams.MATCH_PARENT, (int) (mScreenWidth * (378.0f/ORIG_SCREEN_WIDTH)));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        View top = new View(mLayout.getContext());
        top.setId(71);
        mScoreBoardLayout.addView(top, rlp);

        rlp = new LayoutParams
                (LayoutParams.MATCH_PARENT, (int) (mScreenWidth * (162.0f/ORIG_SCREEN_WIDTH)));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        View bottom = new View(mLayout.getContext());
        bottom.setId(top.getId() + 1);
        mScoreBoardLayout.addView(bottom, rlp);

        rlp = new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.BELOW, top.getId());
        rlp.addRule(RelativeLayout.ABOVE, bottom.getId());

        mScoreBoardLayout.addView(mCenterScoreBoard, rlp);

        rlp = new LayoutParams(1, 1);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

        View centerDelim = new View(mLayout.getContext());
        centerDelim.setId(736);
        mCenterScoreBoard.addView(centerDelim, rlp);

        AutoResizeTextView iv = new AutoResizeTextView(mLayout.getContext());
        iv.setTypeface(Typeface.createFromAsset(mLayout.getContext().getAssets(), String.format("font/%s.otf", "Whitney-Bold")));
        iv.setTextSize(10);
        iv.setShadowLayer(20.0f, 0.0f, 0.0f, mResourceResolver.resolveColor("game_shadow_color"));
        iv.setTextColor(mResourceResolver.resolveColor("game_text_color"));
        iv.setGravity(Gravity.CENTER);

        // update if needed!
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mLayout.getContext());
        int gameReccord = prefs.getInt(APK_PACKAGE + ".RECCORD", 0);

        // A beaten record shows NEW RECORD, and the save runs 75 ms later from handleMessage
        // rather than inside this call. The string falls back to fixed text if the resolver
        // throws.
        if(mScore > gameReccord) {
            try {
                iv.setText(mResourceResolver.resolveString("new_record"));
            } catch(Exception e) {e.printStackTrace(); iv.setText("NEW RECORD");}
            mHandler.sendEmptyMessageDelayed(SAVE_NEW_RECORD_MESSAGE_WHAT, 75);// DO non thread bloking IO
        }
        else
            try {
                iv.setText(mResourceResolver.resolveString("game_over"));
            } catch(Exception e) {e.printStackTrace(); iv.setText("GAME OVER");}

        // Schedule end of the game
        mHandler.sendEmptyMessageDelayed(END_OF_TURN_BREAK_MESSAGE_WHAT, END_OF_TURN_BREAK);

        // With showScore, the text sits above a 1 by 1 center marker and the digit row below it,
        // both 378 reference pixels wide.
        if(showScore) {
            rlp = new LayoutParams
                    ((int) (mScreenWidth * (378.0f/ORIG_SCREEN_WIDTH)), LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.ABOVE, centerDelim.getId());
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mCenterScoreBoard.addView(iv, rlp);

            rlp = new LayoutParams
                    ((int) (mScreenWidth * (378.0f/ORIG_SCREEN_WIDTH)), (int) (mScreenWidth * (81.0f/ORIG_SCREEN_WIDTH)));
            rlp.addRule(RelativeLayout.BELOW, centerDelim.getId());
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mCenterScoreBoard.addView(mScoreBoard, rlp);
        }
        mLayout.invalidate();
    }

    // Called on every score change; the overlay and the digit views are rebuilt from scratch each
    // time.
    private void adjustScore() {
        placeScoreBoardInTheTop();
        mScoreBoard.removeAllViews();
        ImageView iv;
        // With no game running, the digit row stays empty after the reset above.
        if(mGameIsOn) {
            if (mScore >= 0 && mScore < 10) {

                LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

                iv = new ImageView(mLayout.getContext());
                iv.setImageBitmap(getNumber(mScore));
                mScoreBoard.addView(iv, rlp);

            } else if (mScore > 9 && mScore < 100) {
                // Two digits sit left and right of a 1 by 1 marker at the center, so 42 straddles
                // the middle.
                LayoutParams rlp = new LayoutParams(1, 1);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                View delim = new View(mLayout.getContext());
                delim.setId(332);
                mScoreBoard.addView(delim, rlp);

                rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                rlp.addRule(RelativeLayout.LEFT_OF, delim.getId());
                iv = new ImageView(mLayout.getContext());
                iv.setImageBitmap(getNumber(mScore / 10));
                mScoreBoard.addView(iv, rlp);

                rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                rlp.addRule(RelativeLayout.RIGHT_OF, delim.getId());
                iv = new ImageView(mLayout.getContext());
                iv.setImageBitmap(getNumber(mScore % 10));
                mScoreBoard.addView(iv, rlp);
            } else if (mScore > 99 && mScore < 1000) {
                // With three digits, the tens digit is centered and the others hang off it, so 254
                // shows 2, 5, 4 with the 5 in the middle.
                LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

                ImageView d1 = new ImageView(mLayout.getContext());
                d1.setImageBitmap(getNumber((mScore % 100) / 10));
                d1.setId(57);
                mScoreBoard.addView(d1, rlp);

                rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                rlp.addRule(RelativeLayout.LEFT_OF, d1.getId());

                ImageView d2 = new ImageView(mLayout.getContext());
                d2.setImageBitmap(getNumber(mScore / 100));
                mScoreBoard.addView(d2, rlp);

                rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                rlp.addRule(RelativeLayout.RIGHT_OF, d1.getId());

                iv = new ImageView(mLayout.getContext());
                iv.setImageBitmap(getNumber(mScore % 10));
                mScoreBoard.addView(iv, rlp);
            } else if (mScore > 999) {
                mScoreBoard.removeAllViews();
                mScore %= 1000;
            }
        }
    }

    /**
     * @param n
     *      number to create image
     *
     * @return bitmap of the number, loaded from resources and cached
     */
    private Bitmap getNumber(int n) {
        // Keys 0 to 9 are digits and GAME_OVER and NEW_RECCORD are the two banners; any other key
        // returns null and is not cached. A null from the resolver is cached as null and resolved
        // again on the next lookup.
        Bitmap rv = mNumbersMap.get(n);
        if(rv == null) {
            switch (n) {
                case 0:
                    rv = mResourceResolver.resolveBitmap("zero");
                    break;
                case 1:
                    rv = mResourceResolver.resolveBitmap("one");
                    break;
                case 2:
                    rv = mResourceResolver.resolveBitmap("two");
                    break;
                case 3:
                    rv = mResourceResolver.resolveBitmap("three");
                    break;
                case 4:
                    rv = mResourceResolver.resolveBitmap("four");
                    break;
                case 5:
                    rv = mResourceResolver.resolveBitmap("five");
                    break;
                case 6:
                    rv = mResourceResolver.resolveBitmap("six");
                    break;
                case 7:
                    rv = mResourceResolver.resolveBitmap("seven");
                    break;
                case 8:
                    rv = mResourceResolver.resolveBitmap("eight");
                    break;
                case 9:
                    rv = mResourceResolver.resolveBitmap("nine");
                    break;
                case GAME_OVER:
                    rv = mResourceResolver.resolveBitmap("gameover");
                    break;
                case NEW_RECCORD:
                    rv = mResourceResolver.resolveBitmap("newrecord");
                    break;
                default:
                    return null;
            }
            mNumbersMap.put(n, rv);
        }
        return rv;
    }

    // Shows the minimize icon when expanded and the expand icon otherwise, loading each only once.
    private void setExpandSign() {
        Bitmap bmp;
        if(mIsExpended) { // Show Minimize
            if(minimize == null)
                minimize = mResourceResolver.resolveBitmap("to_normal_button");
            bmp = minimize;
        } else {  // Show Expand.
            if(expand == null)
                expand = mResourceResolver.resolveBitmap("expand_button");
            bmp = expand;
        }
        mExpandTouch.setImageBitmap(bmp);
        mLayout.invalidate();
    }

    // Shows the stop icon during a game and the play icon otherwise; both are loaded once and
    // recycled in clean.
    private void setSign() {
        Bitmap bmp;
        if(mGameIsOn) { // Show Stop
            if(stpBmp == null)
                stpBmp = mResourceResolver.resolveBitmap("stop");
            bmp = stpBmp;
        } else {        // Show Play
            if(plyBmp == null)
                plyBmp = mResourceResolver.resolveBitmap("play");
            bmp = plyBmp;
        }
        mStartStopTouch.setImageBitmap(bmp);
        mLayout.invalidate();
    }

    private void addOnOffTouch() {
        mStartStopTouch = new ImageView(mContext);

        // The control is 69 reference pixels square, 0.81 of the width from the left; on 1080 by
        // 1920 that is a 138 px square, 874 px from the left and 960 + 97 = 1057 px above the
        // bottom.
        LayoutParams rlp = new LayoutParams(
                (int)(mScreenWidth * 69.0f/ORIG_SCREEN_WIDTH),
                (int)(mScreenWidth * 69.0f/ORIG_SCREEN_WIDTH)
        );
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.leftMargin = (int)(0.81f * mScreenWidth);
        rlp.bottomMargin = (int)((mScreenHeight / 2)+(0.09f * mScreenWidth));
        mLayout.addView(mStartStopTouch, rlp);
        mStartStopTouch.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean rv = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ACTION_DOWN toggles the game and falls through, so down, up, move and
                        // cancel are all reported as handled; other actions return false.
                        rv = true;
                        if(mGameIsOn) stopGame(true);
                        else startGame();
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL: {
                        rv = true;
                    }
                    break;
                }
                return rv;
            }
        });
        setSign();
    }

    // Adds three buttons, each 0.12 of the width, along the bottom right: expand, share and hall
    // of fame, at right margins of 0.0296, 0.1792 and 0.3288 of the width. Each step is one button
    // plus the 0.0296 gap, so on a 1080-wide screen these are 129 px buttons at 31, 193 and 355
    // px.
    private void addControls() {
        // Expand action
        mExpandTouch = new ImageView(mContext);
        LayoutParams rlp = new LayoutParams(
        		(int) (mScreenWidth * 0.12f),
                (int) (mScreenWidth * 0.12f)
        );
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.rightMargin = (int)(mScreenWidth * 0.0296f);
        rlp.bottomMargin = (int)(mScreenWidth * 0.0296f);
        mLayout.addView(mExpandTouch, rlp);

    	mExpandTouch.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean rv = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rv = true;
                        try {
                            // If the delegate throws, a toast appears and mIsExpended and the icon
                            // stay as they were.
                            if (mIsExpended) { // Need to go back to Normal state.
                                mDelegate.themeToNormalScreenMode();
                                mIsExpended = false;
                                setExpandSign();    // Chamge the sign!
                            } else {
                                mDelegate.themeToFullScreenMode();
                                mIsExpended = true;
                                setExpandSign();    // Chamge the sign!
                            }
                        } catch (Throwable t) {Toast.makeText(mLayout.getContext(), WRONG_VERSION_MESSAGE, Toast.LENGTH_LONG).show();}
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL: {
                        rv = true;
                    }
                    break;

                }
                return rv;
            }
        });

        // Share action
        ImageView shareView = new ImageView(mContext);

        // Needs mExpandTouch, created above.
        setExpandSign();

        int width = (int)(mScreenWidth * 0.12f);
        int height = (int)(mScreenWidth * 0.12f);
        rlp = new LayoutParams(width, height);
        Bitmap bmp = mResourceResolver.resolveBitmap("share_button");
        shareView.setImageBitmap(bmp);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.rightMargin = (int)(0.1792f * mScreenWidth);
        rlp.bottomMargin = (int)(mScreenWidth * 0.0296f);
        mLayout.addView(shareView, rlp);
        shareView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean rv = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rv = true;
                        try {
                            // Outside the end-of-turn pause, the score is stored under
                            // SAVED_SCORE_BEFORE_SHARE for onResume, a beaten record is saved, and
                            // the popup opens 400 ms later. During the pause the popup opens at
                            // once with the stored record.
                            if (!mGameBreak) {
                                // store intermediate score - in a SharedPreference
                                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mLayout.getContext());
                                final SharedPreferences.Editor editor = prefs.edit();

                                editor.putInt(SAVED_SCORE_BEFORE_SHARE, mScore);
                                editor.apply();

                                int gameReccord = prefs.getInt(APK_PACKAGE + ".RECCORD", 0);
                                if (mScore > gameReccord) {
                                    saveNewReccord();
                                }

                                // show share UI!
                                mHandler.sendEmptyMessageDelayed(SEND_RECORD_AND_IMAGE_MESSAGE_WHAT, 400);
                            } else {    // Game completed!

                                sendRecordAndImage();
                            }
                        } catch (Throwable t) {/*Start version not suported!*/Toast.makeText(mLayout.getContext(), WRONG_VERSION_MESSAGE, Toast.LENGTH_LONG).show();}
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL: {
                        rv = true;
                    }
                    break;
                }
                return rv;
            }
        });

        // Hall of Fame button.
        mHighScoreButton = new ImageView(mContext);
        initHallOfFameButton((int) (mScreenWidth * 0.12f), (int) (mScreenWidth * 0.12f), "hall_of_fame_button", 0.3288f, 0.0296f);
    }

    // Places mHighScoreButton with its size and margins given as fractions of the screen width. On
    // ACTION_DOWN it remembers the full-screen state, stops a running game without leaving full
    // screen, and requests scores; if that throws, it shows the error message instead. Down, up,
    // move and cancel are consumed; other actions are not.
    private void initHallOfFameButton(int width, int height, String bitmapId, float marginRight, float marginBottom) {
        LayoutParams rlp;
        rlp = new LayoutParams(width, height);

        Bitmap hsBitmap = mResourceResolver.resolveBitmap(bitmapId);
        mHighScoreButton.setImageBitmap(hsBitmap);

        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rlp.rightMargin = (int) ((mScreenWidth * marginRight) );
        rlp.bottomMargin = (int) (mScreenWidth * marginBottom);
        mLayout.addView(mHighScoreButton, rlp);
        mHighScoreButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                            // Display Hall Of Fame
                            try {
                                if (!mIsHallOfFameDisplayed) {
                                    isFullScreenOnStartHOF = mIsExpended;
                                    Log.d(TAG, "initHallOfFameButton() - Calling Hall Of Fame from server!/n Game on is: " + String.valueOf(mGameIsOn));
                                    // Passing false leaves the screen size as it is.
                                    if(mGameIsOn) stopGame(false); // Stop Game if on.
                                    getBestScores();
                                }
                            } catch (Exception ex) {
                                Log.d(TAG, "initHallOfFameButton() - Exception occured! " + ex + "\n dispaly Eroor message!");
                                displayHighScoreErrorMessgae();
                            }
                            return true;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                    default: return false;
                }
            }
        });
    }

    protected void getBestScores() {
        // compareAndSet lets only the first call through until onFinishedLoading resets the flag.
        if(mIsGetBestScoresCalled.compareAndSet(false, true)) {
            mDelegate.getBestScores(APK_PACKAGE, this);
        }
    }

    // Toast text shown when a delegate call throws.
    protected static final CharSequence WRONG_VERSION_MESSAGE = "This feature requires newer version of Start";

    @Override
    public void onFinishedLoading(final HallOfFameResponse hallOfFameResponse) {

        // The flag is cleared first, so a new request can go out whatever this response holds.
        mIsGetBestScoresCalled.set(false);
        // check validity of the data.
        if(checkValidity(hallOfFameResponse)) {
            // Data is valid, show to user.
            Log.d(TAG, "onFinishedLoading() - Display Hall Of Fame for " + hallOfFameResponse.getGameName());
            // The view work is posted to mHandler, so it runs on the main looper whichever thread
            // delivers this callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout layout = mHallOfFameLayout.build(hallOfFameResponse.getScores(),
                            hallOfFameResponse.getUserRank());
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    mDelegate.themeToFullScreenMode();
                    mIsExpended = true;
                    setExpandSign();    // Chamge the sign!
                    mIsHallOfFameDisplayed = true;
                    addHallOfFameLayout(layout, params);
                }
            });
        } else {
            // Data is missing or not valid. show error message to user.
            Log.d(TAG, "onFinishedLoading() - High Score bad data - display error message!");
            displayHighScoreErrorMessgae();
        }
    }

    /**
     * Checks if data is valid.
     */
    private boolean checkValidity(HallOfFameResponse data) {
        // Valid when there is a user rank or at least one score; null data, or an empty or null
        // score list without a rank, is invalid.
        return data != null && (data.getUserRank() != null ||
                (data.getScores() != null && data.getScores().length != 0));
    }

    /**
     * Builds the error message layout and adds it to the view.
     */
    private void displayHighScoreErrorMessgae() {
        if (mIsHallOfFameErrorMessageDisplayed) {
            Log.d(TAG, "displayHighScoreErrorMessgae() - Error message is already displayed! No need to show again!");
        } else {
            // Posted to the main looper, where it goes full screen, removes any hall-of-fame
            // layout and adds the error layout.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "displayHighScoreErrorMessgae() - Hall Of Fame: Display Error Message to client!");
                    RelativeLayout errorMessageLayout = mHallOfFameErrorDialog.buildErrorMessage();
                    mDelegate.themeToFullScreenMode();
                    mIsExpended = true;
                    setExpandSign();    // Chamge the sign!
                    mIsHallOfFameErrorMessageDisplayed = true;
                    Log.d(TAG, "displayHighScoreErrorMessgae() - remove hall of fame layout and set ERROR message!");
                    removeHallOfFameLayout();
                    RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    mLayout.addView(errorMessageLayout, layoutParams);
                }
            });
        }
    }

    @Override
    public void onShareButtonPressed() {
        // Closes the hall of fame, then takes the same steps as sendRecordAndImage.
        removeHallOfFameLayout();
        // Just like for the content share button.
        String themeName = "Dragon Pinball";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mLayout.getContext());
        int gameReccord = prefs.getInt(APK_PACKAGE + ".RECCORD", 0);
        Bitmap recordImage = null;
        if(!prefs.getString(APK_PACKAGE + ".RECCORD_IMG", "").equalsIgnoreCase(""))
            recordImage = mResourceResolver.resolveBitmap("previouslyEncodedImage");
        if(recordImage == null)
            recordImage = mResourceResolver.resolveBitmap("theme_thumbnail");
        mDelegate.loadThemeSharePopup(themeName, gameReccord, recordImage);
    }

    @Override
    public void onCloseButtonPressed() {
        removeHallOfFameLayout();
        // Returns to normal mode only if the view was not full screen when the hall of fame
        // opened.
        if(!isFullScreenOnStartHOF) {
            mDelegate.themeToNormalScreenMode();
            mIsExpended = false;
            setExpandSign();
        }
    }

    // Clears the flag and removes the layout; removing a view that is not attached changes
    // nothing.
    private void removeHallOfFameLayout() {
        if (mHallOfFameLayout != null && mLayout != null) {
            mIsHallOfFameDisplayed = false;
            mLayout.removeView(mHallOfFameLayout.getLayout());
        }
    }

    @Override
    public void onCloseErrorMessage() {
        Log.d(TAG, "onCloseErrorMessage() - Starts..");
        // Removes the error layout and restores normal mode under the same rule as
        // onCloseButtonPressed.
        if (mHallOfFameErrorDialog != null && mLayout != null) {
            mIsHallOfFameErrorMessageDisplayed = false;
            mLayout.removeView(mHallOfFameErrorDialog.getOuterLayout());
            // set Deligate to NORMAL screen
            if(!isFullScreenOnStartHOF) {
                mDelegate.themeToNormalScreenMode();
                mIsExpended = false;
                setExpandSign();
            }
        }
    }

    // Refused while the hall of fame is shown. Otherwise the game turns on, the screen stays
    // awake, the sensor starts, score, level and boards go to 0, 1 and 0, the first board is dealt
    // and the watchdog starts.
    private void startGame() {
        if (mIsHallOfFameDisplayed) {
            Log.d(TAG, "startGame() - Hall of Fame is displayed! will NOT enable to start game!");
        } else {
            // mGameIsOn is set before resetGame so that its adjustScore shows the 0, and resetGame
            // comes before loadNewGame, which reads mLevel.
            mGameIsOn = true;
            mLayout.setKeepScreenOn(true);
            setSign();
            try {
                mDelegate.dynamicThemeGameOn(true);
            } catch( Throwable t) { /* Do nothing here!!!*/ }
            // Start pooling gravity sensor.
            startGravitySense();
            resetGame();
            loadNewGame();
            // Start inactivity watchdog thread.
            startInactivityTimeout();
        }
    }
    private void stopGame(boolean gameOver) {
        Log.d(TAG, "Stop Game");
        // A beaten record is saved before anything else, because resetGame below sets mScore to 0.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mLayout.getContext());
        int gameReccord = prefs.getInt(APK_PACKAGE + ".RECCORD", 0);
        if(mScore > gameReccord) {
            saveNewReccord();
        }
        // indicate game stopped.
        mGameIsOn = false;
        mLayout.setKeepScreenOn(false);
        // With mGameIsOn now false, adjustScore leaves the digit row empty.
        adjustScore();
        setSign();
        try {
            mDelegate.dynamicThemeGameOn(false);
        } catch( Throwable t) { /* Do nothing here!!!*/ }
        // Set screen to normal size.
        try {
            if(gameOver && !mIsHallOfFameDisplayed) {
                // return screen to normal only if requested and hall of fame not displayed
                Log.d(TAG, "stopGame() - Setting screen to normal mode!");
                mIsExpended = false;
                mDelegate.themeToNormalScreenMode();
                setExpandSign();    // Chamge the sign!
            }
        } catch (Throwable t) {
            Toast.makeText(mLayout.getContext(), WRONG_VERSION_MESSAGE, Toast.LENGTH_LONG).show();
        }
        // Stop pooling gravity sensor.
        stopGravitySense();
        // gameOver true also returns the screen to normal unless the hall of fame is up; the board
        // is cleared here and the watchdog is told to finish.
        resetGame();
        terminateGame();
        // Stop inactivity watchdog thread.
        stopInactivityTimeout();
    }

    private void loadNewGame() {
        // mCurPlay counts the boards cleared at this level, and each board has mLevel mines, at
        // most MAX_MINES. Level n lasts n boards, so level 2 starts after 1 board and level 4 after
        // 1 + 2 + 3 = 6.
        if(mCurPlay >= mLevel) { // level up
            mLevel++;
            mCurPlay = 0;
        }

        // Place and run animation of the hole.
        mSpace.addAnimations(mHole);
        // The hole sits near the bottom and the ball near the top, both centered; on 1080 by 1920
        // with a 128 px mine radius, the hole is at y = 1920 - 288 = 1632 and the ball at y = 192.
        mHole.setPosition(new Point(mScreenWidth / 2, (int) (mScreenHeight - (2.25 * mMineRadious))));
        mHole.startGuesture(HOLE_OPEN_INDX);

        // Run loop
        mSpace.addAnimations(mBall);
        mBall.setPosition(new Point(mScreenWidth / 2, (int) (1.5 * mMineRadious)));
        mBall.setSpeed(0, 0);
        mBall.refresh();

        // The mine count is the level, capped at 10.
        loadMinefield(Math.min(mLevel, MAX_MINES));
    }

    // Draws random layouts until some top cell has a mine-free path down, then maps each mine cell
    // to a screen position.
    private void loadMinefield(int minesCount) {
        boolean success = false;
        // Each retry clears the grid and places all mines again.
        while(!success) {
            clearMatrix();
            for (int k = 0; k < minesCount; k++)
                randomPlace();  // put mines randomly
            // check if there is path - at least from one of the top points to the bottom
            for (int i = 0; i < MATRIX_W; i++) {
                if (minefieldPath(i, 0)) {
                    success = true;
                    break;
                }
            }
        }

        // Place mines in mScreen, recover coordinates, set position.
        int mine_index = 0;
        // Mines are placed column by column, filling mMines from index 0; minesCount must stay
        // within MAX_MINES for mine_index to stay in range.
        for(int i=0; i< MATRIX_W; i++) {
            for(int j=0; j< MATRIX_H; j++)
                if(mMatrix[i][j]) {
                    mSpace.addAnimations(mMines[mine_index]);
                    // Cell (i, j) sits at x = w/2 - 3r + 2ri and y = h/2 - 4r + 2rj; on 1080 by
                    // 1920 with r = 128, the columns are at 156, 412, 668 and 924 and the rows run
                    // from 448 to 1472.
                    mMines[mine_index].setPosition(new Point((mScreenWidth / 2) - (3 * mMineRadious) + (i * 2 * mMineRadious), (mScreenHeight / 2) - (4 * mMineRadious) + (j * 2 * mMineRadious)));
                    mine_index++;
                }
        }
    }

    /**
     * Removes the ball, the hole and the mines from the space.
     */
    private void terminateGame() {
        // The ball's speed is zeroed so that it carries no momentum into the next board.
        mSpace.removeAnimations(mBall);
        mBall.setSpeed(0, 0);
        mSpace.removeAnimations(mHole);
        for(MotionBody b : mMines)
            mSpace.removeAnimations(b);
    }

    // Back to score 0 at level 1; adjustScore shows the 0 only when a game is on.
    private void resetGame() {
        mScore = 0;
        mLevel = 1;
        mCurPlay = 0;
        adjustScore();
    }

    // Stores mScore as the record and reports it to the delegate at once, then snapshots the
    // layout on the calling thread. mLayout must already be laid out, because a zero width or
    // height makes createBitmap throw.
    private void saveNewReccord() {
        final long sTime = System.currentTimeMillis();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mLayout.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(APK_PACKAGE + ".RECCORD", mScore);
        editor.apply();
        mDelegate.updateHighScore(APK_PACKAGE, String.valueOf(mScore));

        // Draw the current screen into a bitmap.
        final Bitmap screenBmp = Bitmap.createBitmap(mLayout.getWidth(), mLayout.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing views belongs on the UI thread, so only the JPEG encoding at quality 100 and the
        // Base64 step go to the AsyncTask, which commits the string under the RECCORD_IMG key.
        Canvas b = new Canvas(screenBmp);
        mLayout.draw(b);
        Log.d(TAG, "saveNewReccord - onPreExecute: execTime=" + (System.currentTimeMillis() - sTime));

        // Save the bitmap into Shared Preferences
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //encode the Bitmap
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                screenBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                final SharedPreferences.Editor edit = prefs.edit();
                edit.putString(APK_PACKAGE + ".RECCORD_IMG", encodedImage != null ? encodedImage : "");
                edit.commit();
                Log.d(TAG, "saveNewReccord - doInBackground: execTime=" + (System.currentTimeMillis() - sTime));
                return null;
            }
        }.execute();
    }

    // Opens the share popup with the stored record. The image is the resolver's
    // "previouslyEncodedImage" when a record image string is stored, and "theme_thumbnail" when
    // none is stored or the resolver returns null.
    private void sendRecordAndImage() {

        String themeName = "Dragon Pinball";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mLayout.getContext());
        int gameReccord = prefs.getInt(APK_PACKAGE + ".RECCORD", 0);
        Bitmap recordImage = null;
        if(!prefs.getString(APK_PACKAGE + ".RECCORD_IMG", "").equalsIgnoreCase(""))
            recordImage = mResourceResolver.resolveBitmap("previouslyEncodedImage");
        if(recordImage == null)
            recordImage = mResourceResolver.resolveBitmap("theme_thumbnail");
        mDelegate.loadThemeSharePopup(themeName, gameReccord, recordImage);
    }

    // Counts the board toward score and level, clears it, and deals the next one only if the game
    // is still on; if the watchdog stopped the game during the fall, no new board appears.
    private void gameSuccess() {
        mScore++;
        mCurPlay++;
        terminateGame();
        if(mGameIsOn) {
            adjustScore();
            loadNewGame();
        }
    }

    // Euclidean distance: (0, 0) to (3, 4) is 5.
    private static double distance(Point one, Point two) {
        return Math.sqrt(Math.pow(one.x - two.x, 2) + Math.pow(one.y - two.y, 2));
    }
    // sum and sub return new Points, so the body's own position object is left unchanged.
    private static Point sum(Point one, Point two) {
        return new Point(one.x + two.x, one.y + two.y);
    }
    private static Point sub(Point one, Point two) {
        return new Point(one.x - two.x, one.y - two.y);
    }

    // Following logic is operations on Matrix used to create minefield

    private void randomPlace() {
        // Places one mine in a free cell, retrying until it finds one. The four cells in columns 1
        // and 2 of the top and bottom rows are never used, so 16 of the 20 cells are open;
        // loadMinefield places at most 10, so a free cell always remains.
        boolean success = false;
        while(!success) {
            // Column and row come from two separate nanoTime reads.
            int i = (int) (System.nanoTime() % MATRIX_W);
            int j = (int) (System.nanoTime() % MATRIX_H);
            if(((i == 1 || i == 2) && (j == 0 || j == (MATRIX_H - 1))) || mMatrix[i][j])
                continue;     // no mines in the middle of the first and last rows, and one mine per cell
            mMatrix[i][j] = true;
            success = true;
        }
    }

    /**
     *
     * @return true if there is a path from this point down to the bottom row
     */
    private boolean minefieldPath(int i, int j) {
        // Depth-first search down the grid. From a free cell it may step to the cell below or to
        // either diagonal below, and it succeeds on reaching a free cell in the bottom row; a mine
        // ends that branch. With mines at (0,1) and (1,1), a search from (0,0) fails, but one from
        // (1,0) can step to (2,1).
        boolean success = false;
        if(!mMatrix[i][j]) {
            if(j == MATRIX_H - 1) {  // this is it
                success = !mMatrix[i][j];
            } else if(( i > 0              && minefieldPath(i-1, j+1))         ||
                    minefieldPath(i, j+1)                                ||
                    (i < (MATRIX_W - 1) && minefieldPath(i+1, j+1))) {
                success = true;
            }
        }
        return success;
    }

    private void clearMatrix() {
        // The grid is created on first use and cleared in place after that.
        if(mMatrix == null) mMatrix = new boolean[MATRIX_W][MATRIX_H];
        for(int i=0; i< MATRIX_W; i++) {
            for(int j=0; j< MATRIX_H; j++) {
                mMatrix[i][j] = false;
            }
        }
    }
    // End of logic in charge for mines placements

    @Override
    public void onEvent(String key, Bundle eventExtras) {
        // The back key closes, in order of priority, the hall of fame, the error message, or
        // full-screen mode, one of them per press.
        if("keyPressedEvent".equals(key)) {
            String keyPressed = eventExtras.getString("keyPressedExtra");
            if("backKey".equals(keyPressed)) {
                if (mIsHallOfFameDisplayed) {
                    removeHallOfFameLayout();
                    if (mDelegate != null && !isFullScreenOnStartHOF) {
                        mDelegate.themeToNormalScreenMode();
                        mIsExpended = false;
                        setExpandSign();    // Chamge the sign!
                    }
                } else if(mIsHallOfFameErrorMessageDisplayed) {
                    onCloseErrorMessage();
                    if (mDelegate != null && !isFullScreenOnStartHOF) {
                        mDelegate.themeToNormalScreenMode();
                        mIsExpended = false;
                        setExpandSign();    // Chamge the sign!
                    }
                } else if (mIsExpended) {  // Need to go back to Normal state.
                    mDelegate.themeToNormalScreenMode();
                    mIsExpended = false;
                    setExpandSign();    // Chamge the sign!
                }
            }
        }
    }

    private void addHallOfFameLayout(RelativeLayout layout, LayoutParams params) {
        if (mLayout != null) {
            // Any error layout is removed first, so the hall of fame and the error message are
            // never shown together.
            removeHallOfFameError(); // just in case
            mLayout.addView(layout, params);
        }
    }

    private void removeHallOfFameError() {
        if (mHallOfFameErrorDialog != null && mLayout != null) {
            mIsHallOfFameErrorMessageDisplayed = false;
            mLayout.removeView(mHallOfFameErrorDialog.getOuterLayout());
        }
    }

    // Accepts framework version 1 and above.
    @Override
    public boolean isFrameworkVersionSupported(int frameworkVersion) {
        return frameworkVersion >= 1;
    }

    /** Callback for the Messages with "what" codes.
     * @param msg
     *      - object holding operational information.
     * @return
     * always false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean repeat = false;
        switch (msg.what) {
            case FLAME_FIRE_MESSAGE_WHAT:
                // no need in msg.obj since we schedule next run internally by time.
                if(AnimationSpace.mScreenOn && !mGameIsOn && mFlame != null) {
                    // The flame fires only while the screen is on and no game is running, but the
                    // message is rescheduled every 8 s regardless, so the loop runs until clean or
                    // onPause removes it.
                    mFlame.startGuesture(0);   // START gesture
                }
                mHandler.sendEmptyMessageDelayed(FLAME_FIRE_MESSAGE_WHAT, FLAME_FIRE_PERIOD);
                break;
            case SAVE_NEW_RECORD_MESSAGE_WHAT:
                saveNewReccord();   // save as JPG to preferences;
                break;
            case END_OF_TURN_BREAK_MESSAGE_WHAT:
                // Acts only if the break is still set. It moves the score board back to the top,
                // clears the bodies and resets to level 1.
                if(mGameBreak) {
                    // override previous iteration of the board
                    mGameBreak = false;
                    mCenterScoreBoard.removeAllViews();
                    placeScoreBoardInTheTop();
                    terminateGame();
                    resetGame();
                    // A board is dealt only if the game is still on; after a stop, the board stays
                    // empty.
                    if(mGameIsOn) {
                        loadNewGame();
                    }
                }
                break;
            case SEND_RECORD_AND_IMAGE_MESSAGE_WHAT:
                sendRecordAndImage();
                break;
        }
        return repeat;
    }
}
