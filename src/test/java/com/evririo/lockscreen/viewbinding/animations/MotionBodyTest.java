/*
 * Tests MotionBody with sprites that record which atlas cell each render picks. One test plays a
 * gesture twice and checks the frame timing, the return to rest and the unchanged position; the
 * other checks signed speeds and movement over elapsed time.
 */
package com.evririo.lockscreen.viewbinding.animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Canvas;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MotionBodyTest {

    /** Records the atlas cell of each frame it draws. */
    private static class RecordingSprite extends AnimationSprite {

        final List<Integer> cells = new ArrayList<>();

        RecordingSprite(int across, int down, boolean once) {
            // A null bitmap makes draw return before it touches the canvas, so render works with a
            // null canvas; each frame lasts 50 ms.
            super(new BitmapResource(null), 50, across, down, new Point(0, 0), 0, 0.1f, once);
        }

        @Override
        public void render(Canvas canvas, long now) {
            super.render(canvas, now);
            cells.add(mFrameRow * mAtlasWidth + mFrameColomn);
        }
    }

    @Test
    public void aGesturePlaysItsSpriteOnceAFramePerDurationThenTheBodyRests() {
        RecordingSprite rest = new RecordingSprite(1, 1, false);
        RecordingSprite gesture = new RecordingSprite(3, 2, true);
        int[] done = {0};
        // Index 3 holds the sprite of gesture 0, and the same rest sprite fills indexes 0 to 2.
        // The override counts gestureDone calls, which reach it because the constructor sets each
        // sprite's body to this instance.
        MotionBody body = new MotionBody(null, 5, 6, new AnimationSprite[] {rest, rest, rest, gesture}) {
            @Override
            public void gestureDone() {
                done[0]++;
                super.gestureDone();
            }
        };

        for (int play = 0; play < 2; play++) {
            gesture.cells.clear();
            body.startGuesture(0);
            // Rendering every 25 ms against 50 ms frames shows each cell twice. The loop ends when
            // the 3×2 atlas reaches its last cell, 5, and gestureDone switches the body back to
            // rest.
            for (long now = 1000; body.getSprite() == gesture; now += 25) {
                body.getSprite().render(null, now);
            }
            // Both plays give the same list because startGuesture restarts the sprite's frame
            // clock.
            assertEquals(Arrays.asList(0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5), gesture.cells);
        }
        assertEquals(2, done[0]);
        assertSame(rest, body.getSprite());
        // setPosition gave every sprite the same point, so the rest sprite still reports the start
        // position.
        assertEquals(new Point(5, 6), body.getPosition());
    }

    @Test
    public void aBodyMovesBySignedSpeedsTimesTheTimePassed() {
        RecordingSprite rest = new RecordingSprite(1, 1, false);
        MotionBody body = new MotionBody(null, 100, 100, new AnimationSprite[] {rest, rest, rest}) {
            {
                // The initializer runs after the constructor's refresh, replacing the wall-clock
                // start time with 0 so that the moves below have known durations.
                mPreviousTime = 0;
            }
        };
        body.setSpeed(-30, 40);
        assertEquals(30, body.getHorizontalSpeed(), 0);
        assertEquals(-1, body.getHorizontalDirection());
        assertEquals(1, body.getVerticalDirection());

        body.moveInSpace(500);
        // After 0.5 s, x = 100 − 30·0.5 = 85 and y = 100 + 40·0.5 = 120.
        assertEquals(new Point(85, 120), body.getPosition());
        body.setHorizontalDirection(1);
        body.setVerticalDirection(-1);
        body.moveInSpace(1000);
        // Another 0.5 s with both directions flipped moves back by 15 and 20, to the start.
        assertEquals(new Point(100, 100), body.getPosition());
    }
}
