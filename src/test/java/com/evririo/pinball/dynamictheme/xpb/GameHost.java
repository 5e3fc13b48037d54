package com.evririo.pinball.dynamictheme.xpb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.lockscreen.viewbinding.CleanableLayout;
import com.evririo.lockscreen.viewbinding.GenericCallbackInterface;
import com.evririo.lockscreen.viewbinding.LockScreenDelegate;
import com.evririo.lockscreen.viewbinding.Renderable;
import com.evririo.lockscreen.viewbinding.ResourceResolver;
import com.evririo.lockscreen.viewbinding.animations.AnimationSpace;
import com.evririo.lockscreen.viewbinding.animations.MotionBody;
import com.evririo.lockscreen.viewbinding.util.highscores.IHighScoreCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: hosts the game in an activity, as the lockscreen app does, records what the game
 * asks of its host, and runs its render loop one frame at a time.
 */
class GameHost implements LockScreenDelegate {

    // The game's children, in the order CustomViewWrap.getView adds them.
    static final int PLAY = 1, SPACE = 2, EXPAND = 4, SHARE = 5, BEST = 6;
    static final int MINE = 235, HOLE = 236;
    static final String PACKAGE = "com.evririo.pinball.dynamictheme";

    final List<String> calls = new ArrayList<>();
    IHighScoreCallback scoresCallback;
    GenericCallbackInterface keyCallback;
    Bitmap sharedImage;

    final CleanableLayout layout;
    final AnimationSpace space;
    private final Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
    private final SensorManager sensors;
    private final Canvas canvas;

    GameHost() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(gravity);
        layout = (CleanableLayout) new CustomViewWrap(activity, this, new ResourceResolver(activity, PACKAGE)).getView();
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        space = (AnimationSpace) layout.getChildAt(SPACE);
        canvas = new Canvas(Bitmap.createBitmap(space.getWidth(), space.getHeight(), Bitmap.Config.ARGB_8888));
        frames(1);
        calls.clear();
    }

    /** Runs the looper and the render loop, 25 ms of both a frame. */
    void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
            space.draw(canvas);
        }
    }

    void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            frames(1);
        }
        fail("condition not reached");
    }

    void touch(int child) {
        layout.getChildAt(child).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stops a game that is on (bodies beside the flame), which also ends its inactivity watchdog:
     * under Robolectric that thread's SystemClock.sleep moves the clock on at once, and runs on.
     */
    void endGame() {
        if (space.getRenderables().size() > 1) {
            touch(PLAY);
        }
    }

    void backKey() {
        Bundle extras = new Bundle();
        extras.putString("keyPressedExtra", "backKey");
        keyCallback.onEvent("keyPressedEvent", extras);
    }

    /** Sends the same gravity reading a number of times, so that the smoothing takes it in. */
    void tilt(float x, float y, int times) {
        for (int i = 0; i < times; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(gravity).setValues(new float[] {x, y, 9.8f}).build());
        }
    }

    /** The bodies with that id; the flame, first in the space, is left out. */
    List<MotionBody> bodies(int id) {
        List<MotionBody> bodies = new ArrayList<>();
        List<Renderable> all = space.getRenderables();
        for (Renderable body : all.subList(1, all.size())) {
            if (((MotionBody) body).getId() == id) {
                bodies.add((MotionBody) body);
            }
        }
        return bodies;
    }

    MotionBody ball() {
        List<MotionBody> balls = bodies(0);
        return balls.isEmpty() ? null : balls.get(0);
    }

    MotionBody flame() {
        return (MotionBody) space.getRenderables().get(0);
    }

    /** The last view added over the game, such as the hall of fame. */
    ViewGroup top() {
        return (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
    }

    /** The text over the score at the end of a turn, or null. */
    String boardText() {
        View text = find(layout, AutoResizeTextView.class);
        return text == null ? null : ((AutoResizeTextView) text).getText().toString();
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public int getFrameworkVersion() {
        return 1;
    }

    @Override
    public void dynamicThemeGameOn(boolean gameOn) {
        calls.add("gameOn " + gameOn);
    }

    @Override
    public void loadThemeSharePopup(String gameName, int score, Bitmap image) {
        calls.add("share " + gameName + " " + score);
        sharedImage = image;
    }

    @Override
    public void themeToFullScreenMode() {
        calls.add("full");
    }

    @Override
    public void themeToNormalScreenMode() {
        calls.add("normal");
    }

    @Override
    public void updateHighScore(String theme, String jsonScores) {
        calls.add("record " + jsonScores);
    }

    @Override
    public void getBestScores(String theme, IHighScoreCallback callback) {
        calls.add("scores " + theme);
        scoresCallback = callback;
    }

    @Override
    public void setGenericCallback(String tag, GenericCallbackInterface callback) {
        keyCallback = callback;
    }
}
