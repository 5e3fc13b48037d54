/*
 * Drives the pinball game under Robolectric with native graphics, so drawing produces real pixels.
 * Most tests build a GameHost, press its buttons and move the ball by hand onto a hole or a mine.
 * They then run frames until the board changes and check the bodies in the animation space, the
 * board text and the calls the game made on its host. TestActivity is checked on its own for the
 * board's drawing, the flame's timing and sharing a JPEG. Any game left running is stopped after
 * each test.
 */
package com.evririo.pinball.dynamictheme.xpb;

import static com.evririo.pinball.dynamictheme.xpb.GameHost.BEST;
import static com.evririo.pinball.dynamictheme.xpb.GameHost.EXPAND;
import static com.evririo.pinball.dynamictheme.xpb.GameHost.HOLE;
import static com.evririo.pinball.dynamictheme.xpb.GameHost.MINE;
import static com.evririo.pinball.dynamictheme.xpb.GameHost.PLAY;
import static com.evririo.pinball.dynamictheme.xpb.GameHost.SHARE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evririo.lockscreen.viewbinding.animations.AnimationSpace;
import com.evririo.lockscreen.viewbinding.animations.AnimationSprite;
import com.evririo.lockscreen.viewbinding.animations.MotionBody;
import com.evririo.pinball.dynamictheme.Poll;
import com.evririo.pinball.dynamictheme.TestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    private GameHost game;

    @After
    public void endGame() {
        if (game != null) {
            game.endGame();
        }
    }

    @Test
    public void testActivityDrawsTheBoardAndTheFlameFiresEveryEightSeconds() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The game layout is the first child of the content frame.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap screen = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(screen));
        // A pixel near the top-left corner of the board must carry the background colour.
        assertEquals(Color.rgb(16, 32, 64), screen.getPixel(5, 5));
        for (int button : new int[] {PLAY, EXPAND, SHARE, BEST}) {
            assertNotNull(((ImageView) layout.getChildAt(button)).getDrawable());
        }

        // The flame is always first among the space's renderables.
        MotionBody flame = (MotionBody) ((AnimationSpace) layout.getChildAt(GameHost.SPACE)).getRenderables().get(0);
        AnimationSprite resting = flame.getSprite();
        // At 7.9 s the flame still rests, and by 8 s its sprite has changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertSame(resting, flame.getSprite());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotSame(resting, flame.getSprite());
        // Drawing advances the flame's animation, so the layout is redrawn until the resting
        // sprite returns.
        Poll.until(() -> {
            layout.draw(new Canvas(screen));
            return flame.getSprite() == resting;
        });
    }

    @Test
    public void playStartsAGameOfBallHoleAndOneMineAndStopEndsIt() throws Exception {
        game = new GameHost();
        game.touch(PLAY);
        assertNotNull(game.ball());
        assertEquals(1, game.bodies(HOLE).size());
        assertEquals(1, game.bodies(MINE).size());

        game.touch(PLAY);
        // Stopping removes every body except the flame.
        assertEquals(1, game.space.getRenderables().size());
        // Only the first three calls are compared: stopping reports game off, then puts the board
        // back in normal mode.
        assertEquals(Arrays.asList("gameOn true", "gameOn false", "normal"), game.calls.subList(0, 3));
    }

    @Test
    public void hidingTheGameEndsItAndShowingItAgainPutsTheBoardBackInNormalMode() throws Exception {
        game = new GameHost();
        game.touch(PLAY);
        game.layout.setVisibility(View.INVISIBLE);
        // Hiding the layout clears the bodies and reports game off, just as pressing play does.
        assertEquals(1, game.space.getRenderables().size());
        assertTrue(game.calls.contains("gameOn false"));

        game.calls.clear();
        game.layout.setVisibility(View.VISIBLE);
        // Showing the layout again calls only normal mode and starts no game.
        assertEquals(Arrays.asList("normal"), game.calls);
    }

    @Test
    public void tiltingRollsTheBallAndTheWallBouncesIt() throws Exception {
        game = new GameHost();
        game.touch(PLAY);
        // The mine is taken out so that the rolling ball cannot run into it.
        game.space.removeAnimations(game.bodies(MINE).get(0));
        MotionBody ball = game.ball();
        int start = ball.getPosition().x;

        // A negative x reading rolls the ball to the right, and ten readings let the smoothing
        // catch up.
        game.tilt(-9.8f, 0, 10);   // right edge down
        game.until(() -> ball.getPosition().x > start + 100);
        // Levelling the device leaves the ball rolling on its own speed into the wall.
        game.tilt(0, 0, 40);
        // For a space 480 pixels wide, the wall limit is 480 - 21 - 4 = 455.
        int wall = game.space.getWidth() - 21 - 4;   // ball radius, and its centre's offset in the image
        game.until(() -> ball.getPosition().x >= wall - 2);
        // The direction turning to -1 while the ball moves 30 pixels back shows a bounce, not a
        // stop at the wall.
        game.until(() -> ball.getHorizontalDirection() == -1 && ball.getPosition().x < wall - 30);
        assertTrue(ball.getPosition().x <= wall);
    }

    @Test
    public void theBallInTheHoleScoresOneAndTheNextBoardHasTwoMines() throws Exception {
        game = new GameHost();
        game.touch(PLAY);
        MotionBody ball = game.ball();
        Point top = ball.getPosition();
        // Placing the ball on the hole scores on the next frames.
        ball.setPosition(game.bodies(HOLE).get(0).getPosition());

        game.until(() -> game.bodies(MINE).size() == 2);
        // The ball is put back where the game first placed it.
        assertEquals(top, ball.getPosition());
        game.touch(PLAY);
        // Stopping the game hands the score of 1 to the host as the record.
        assertTrue(game.calls.contains("record 1"));
    }

    @Test
    public void aMineBlastsTheBallShowsGameOverOrNewRecordAndTheBoardResets() throws Exception {
        game = new GameHost();
        game.touch(PLAY);
        game.ball().setPosition(game.bodies(MINE).get(0).getPosition());
        // The blast removes the ball and shows the text over the score.
        game.until(() -> game.boardText() != null);
        assertNull(game.ball());
        assertEquals("GAME OVER", game.boardText());

        // After two seconds the text goes and the board restarts with a new ball and one mine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(game.boardText());
        assertNotNull(game.ball());
        assertEquals(1, game.bodies(MINE).size());

        game.ball().setPosition(game.bodies(HOLE).get(0).getPosition());
        game.until(() -> game.bodies(MINE).size() == 2);
        // Index 1 is the second mine of the new board; scoring 1 beats the first game, which ended
        // without scoring, so the text reads NEW RECORD.
        game.ball().setPosition(game.bodies(MINE).get(1).getPosition());
        game.until(() -> game.boardText() != null);
        assertEquals("NEW RECORD", game.boardText());
        // The record reaches the host a few frames after the text appears.
        game.frames(4);
        assertTrue(game.calls.contains("record 1"));
    }

    @Test
    public void afterFiftyFiveBoardsLevelElevenPlaysOnWithTenMines() throws Exception {
        game = new GameHost();
        game.touch(PLAY);
        MotionBody ball = game.ball();
        Point top = ball.getPosition();
        for (int board = 0; board < 55; board++) {
            ball.setPosition(game.bodies(HOLE).get(0).getPosition());
            // Waiting for the same ball to be back at its start shows that each next board is in
            // place before the ball is moved again.
            game.until(() -> game.ball() == ball && ball.getPosition().equals(top));
        }
        // By the test's name the game is at level eleven here, still with ten mines.
        assertEquals(10, game.bodies(MINE).size());
    }

    @Test
    public void sharingDuringAGameAndComingBackPlaysOnFromTheScore() throws Exception {
        game = new GameHost();
        game.touch(PLAY);
        game.ball().setPosition(game.bodies(HOLE).get(0).getPosition());
        game.until(() -> game.bodies(MINE).size() == 2);
        // Share is pressed while the game runs, and the image is made over the following frames.
        game.touch(SHARE);
        game.frames(20);
        assertTrue(game.calls.contains("share Dragon Pinball 1"));

        game.layout.setVisibility(View.INVISIBLE);
        game.frames(4);
        // After hiding and showing, a game is on again with one hole and one mine, and scoring
        // still adds a mine.
        game.layout.setVisibility(View.VISIBLE);
        assertNotNull(game.ball());
        assertEquals(1, game.bodies(HOLE).size());
        assertEquals(1, game.bodies(MINE).size());
        game.ball().setPosition(game.bodies(HOLE).get(0).getPosition());
        game.until(() -> game.bodies(MINE).size() == 2);
    }

    @Test
    public void theBoardTextKeepsAPositiveSizeWhereItFitsNowhere() {
        AutoResizeTextView text = new AutoResizeTextView(RuntimeEnvironment.getApplication());
        text.setText("GAME OVER");
        // At one pixel wide there is no size at which the text fits, yet the size must stay above
        // zero.
        text.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertTrue(text.getTextSize() > 0);
    }

    @Test
    public void expandAndTheBackKeySwitchTheScreenMode() throws Exception {
        game = new GameHost();
        game.touch(EXPAND);
        game.touch(EXPAND);
        game.touch(EXPAND);
        game.backKey();
        game.backKey();
        // Three presses on expand switch to full, normal, then full; the first back key returns to
        // normal, and the second adds nothing because the screen is already normal.
        assertEquals(Arrays.asList("full", "normal", "full", "normal"), game.calls);
    }

    @Test
    public void shareHandsTheRecordToTestActivityWhichSharesAJpeg() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(SHARE).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Poll.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The started activity is a chooser whose EXTRA_INTENT holds the share intent itself.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I scored 0 with Dragon Pinball", share.getStringExtra(Intent.EXTRA_SUBJECT));
        byte[] jpeg = Files.readAllBytes(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        // A JPEG file begins with the start-of-image marker 0xFF 0xD8.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
    }
}
