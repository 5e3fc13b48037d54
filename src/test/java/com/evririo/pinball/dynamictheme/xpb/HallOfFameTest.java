/*
 * Tests the hall-of-fame screen that the BEST button opens in the pinball theme, run under
 * Robolectric against a GameHost harness. Each test starts a fresh GameHost and ends its game
 * afterwards, so no state carries over between tests. The answer helper touches BEST, hands a
 * HallOfFameResponse to the host's scores callback and drains the main looper before taking the
 * top view. The tests then read that view's children by position: child 0 closes the view, child 1
 * holds a text, child 2 is the list and child 3 is the share button. They check the strings that
 * the host records in game.calls.
 */
package com.evririo.pinball.dynamictheme.xpb;

import static com.evririo.pinball.dynamictheme.xpb.GameHost.BEST;
import static com.evririo.pinball.dynamictheme.xpb.GameHost.PACKAGE;
import static com.evririo.pinball.dynamictheme.xpb.GameHost.PLAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.lockscreen.viewbinding.util.highscores.HallOfFameResponse;
import com.evririo.lockscreen.viewbinding.util.highscores.HallOfFameResponse.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HallOfFameTest {

    private GameHost game;

    @Before
    public void startTheBoard() throws Exception {
        game = new GameHost();
    }

    @After
    public void endGame() {
        game.endGame();
    }

    private ViewGroup answer(HallOfFameResponse response) {
        game.touch(BEST);
        game.scoresCallback.onFinishedLoading(response);
        // Idling the main looper runs the work that the callback queued, so top() already reflects
        // the response.
        shadowOf(Looper.getMainLooper()).idle();
        return game.top();
    }

    private ViewGroup scores() {
        // The response has a title, three ranked entries and the player's own entry, rank 7 with
        // score 3.
        return answer(new HallOfFameResponse("Dragon Pinball",
                new Entry[] {new Entry(1, "ann", 40), new Entry(2, "bob", 30), new Entry(3, "cy", 20)},
                new Entry(7, "me", 3)));
    }

    @Test
    public void theButtonStopsARunningGameAndAsksTheHostOnce() throws Exception {
        // PLAY starts a ball, and the first BEST stops it. The second BEST must not send a second
        // scores request, so the count stays at 1.
        game.touch(PLAY);
        game.touch(BEST);
        game.touch(BEST);
        assertNull(game.ball());
        assertEquals(1, Collections.frequency(game.calls, "scores " + PACKAGE));
    }

    @Test
    public void theScoresShowFullScreenBlockPlayAndCloseBackToNormal() throws Exception {
        ViewGroup list = scores();
        ViewGroup column = (ViewGroup) list.getChildAt(0);
        // The player's own entry is shown as rank, name and score, with two spaces before the
        // score.
        assertEquals("7. me  3", ((TextView) column.getChildAt(1)).getText().toString());
        // Adapter item 1 is bob, the second entry, so the list keeps the response's order starting
        // from index 0.
        assertEquals("2. bob  30", ((ListView) column.getChildAt(2)).getAdapter().getItem(1).toString());
        // While the scores are shown, PLAY does not start a ball.
        game.touch(PLAY);
        assertNull(game.ball());

        column.getChildAt(0).performClick();
        assertFalse(list.isAttachedToWindow());
        // The order is exact: the request, then "full" when the list appears, then "normal" when
        // child 0 closes it.
        assertEquals(Arrays.asList("scores " + PACKAGE, "full", "normal"), game.calls);
    }

    @Test
    public void theListsShareButtonHandsTheRecordAndItsImageToTheHost() throws Exception {
        ViewGroup column = (ViewGroup) scores().getChildAt(0);
        column.getChildAt(3).performClick();
        // The recorded share call carries the response title.
        assertTrue(game.calls.contains("share Dragon Pinball 0"));
        assertEquals(128, game.sharedImage.getWidth());   // the theme thumbnail, as there is no record image
    }

    @Test
    public void noScoresShowTheErrorMessageWhichCloses() throws Exception {
        // A null response and one with no entries and no own entry must both give the same error
        // message.
        for (HallOfFameResponse empty : new HallOfFameResponse[] {null, new HallOfFameResponse("Dragon Pinball", new Entry[0], null)}) {
            ViewGroup message = answer(empty);
            assertEquals("The hall of fame can't be shown right now.", ((TextView) message.getChildAt(1)).getText().toString());
            message.getChildAt(0).performClick();
            assertFalse(message.isAttachedToWindow());
        }
    }

    @Test
    public void theBackKeyClosesTheListOrTheErrorMessage() throws Exception {
        ViewGroup list = scores();
        game.backKey();
        assertFalse(list.isAttachedToWindow());

        ViewGroup message = answer(null);
        // The back key closes the error message too, and "normal" is the last call recorded.
        game.backKey();
        assertFalse(message.isAttachedToWindow());
        assertEquals("normal", game.calls.get(game.calls.size() - 1));
    }
}
