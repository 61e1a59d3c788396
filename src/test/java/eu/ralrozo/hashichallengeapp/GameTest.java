/*
 * Robolectric tests that drive MainActivity, HashiView and the undo slider through real touch
 * events and menu clicks, then check Board, GameSettings and SettingsDatabase. Host starts a first
 * game and resets process-wide state before each test. The static helpers turn board cells into
 * screen coordinates, build single and two-pointer events, and lay the generated solution bridge
 * by bridge. The tests cover the first-start form, seeded generation, drag and tap editing,
 * scoring, undo, zoom and pan with and without padding, and saving and restoring a game.
 */
package eu.ralrozo.hashichallengeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.puzzle.Board;
import app.puzzle.GameSettings;
import app.puzzle.Island;
import app.puzzle.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Before
    public void newProcess() {
        // Every test starts from a fresh simulated process, so the Board and GameSettings
        // singletons carry nothing over from the previous test.
        Host.newProcess();
    }

    static void draw(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // is drawn onto at least a 1×1 bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    static void touch(View view, int action, float x, float y) {
        // Each event has the same down and event time and no meta state; the caller decides
        // whether it is a press or a release.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A drag on the board from the island at (col, row) by (dx, dy) pixels. */
    static void drag(HashiView view, int col, int row, int dx, int dy) {
        // Only a down at the island centre and an up at the offset are sent, with no move events
        // in between, so the view must decide the drag from those two points alone.
        touch(view, MotionEvent.ACTION_DOWN, view.screenX(col, row), view.screenY(col, row));
        touch(view, MotionEvent.ACTION_UP, view.screenX(col, row) + dx, view.screenY(col, row) + dy);
    }

    static List<String> islands(Board board) {
        List<String> result = new ArrayList<>();
        for (Island island : board) {
            // Each entry joins the island's text with its built total, giving a snapshot list that
            // later tests compare for equality.
            result.add(island + ":" + island.builtTotal);
        }
        return result;
    }

    /** Lays every bridge of the generated solution through Board.tryAddBridge. */
    static void solve(Board board) {
        // Only east and south are walked, so each solution bridge is laid once from its west or
        // north end. Each loop stops when the player's count reaches the built count.
        for (Island island : board) {
            for (int direction : new int[] {2, 4}) {
                while (island.getWanted(direction) < island.getBuilt(direction)) {
                    assertTrue(board.tryAddBridge(island.posX, island.posY, direction == 2 ? 1 : 0, direction == 4 ? 1 : 0));
                }
            }
        }
    }

    @Test
    public void firstStartOpensTheNewGameFormWithDefaults() {
        // With no saved game, setup must open the new-game form for result with request code 1 and
        // the default extras checked below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult form = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NewGameActivity.class.getName(), form.intent.getComponent().getClassName());
        assertEquals(1, form.requestCode);
        Intent intent = form.intent;
        assertEquals(5, intent.getIntExtra("numColumns", -1));
        assertEquals(5, intent.getIntExtra("numRows", -1));
        assertEquals(4, intent.getIntExtra("numCoasts", -1));
        assertEquals(1, intent.getIntExtra("maxBridgesPerCoast", -1));
        assertArrayEquals(new int[] {100}, intent.getIntArrayExtra("bridgesPerCoastProbabilities"));
        assertEquals(80, intent.getIntExtra("netDensity", -1));
        assertEquals(4, intent.getIntExtra("maxBridgeLength", -1));
        assertEquals(0, intent.getIntExtra("challenge", -1));
        assertArrayEquals(new int[] {0}, intent.getIntArrayExtra("selectedChallenges"));
        assertEquals(0, intent.getIntExtra("randomSeed", -1));
    }

    @Test
    public void newGameGeneratesASolvablePuzzleAndShowsIt() {
        MainActivity activity = Host.startFirstGame().get();
        Board board = Board.getInstance();
        assertTrue(Board.initialized);
        // The title is expected to read columns x rows x maximum bridges, which is 5x5x1 for the
        // defaults.
        assertEquals("Hashi Challenge - 5x5x1", activity.getTitle().toString());
        assertTrue(board.islandCount > 1);
        assertEquals(1, new SettingsDatabase(activity).getSetting("counterWorldsStarted", 0));
        assertEquals(5, new SettingsDatabase(activity).getSetting("numColumns", 0));
        // the unique solution is the generated one: propagation alone solves the board
        board.propagate();
        assertTrue(board.isSolved());
        assertTrue(((HashiView) activity.findViewById(R.id.hashiView)).getWidth() > 0);
    }

    @Test
    public void theSameSeedGivesTheSamePuzzleAndNextLevelAnother() {
        ActivityController<MainActivity> main = Host.startFirstGame();
        List<String> first = islands(Board.getInstance());
        // The menu opens the form again. Answering with null keeps the same seed, so the islands
        // must match the first game exactly.
        shadowOf(main.get()).clickMenuItem(R.id.action_new_game);
        NewGameActivity form = Host.answerForm(main, null);
        assertFalse(form.findViewById(R.id.buttonCancel).getVisibility() == View.INVISIBLE);
        assertEquals(first, islands(Board.getInstance()));

        // The next level is expected to use seed 1 and give a different set of islands.
        shadowOf(main.get()).clickMenuItem(R.id.action_next_level);
        Host.awaitBoard();
        assertEquals(1, Board.getInstance().randomSeed);
        assertTrue(Board.initialized);
        assertNotEquals(first, islands(Board.getInstance()));
    }

    @Test
    public void aDragAddsALoggedBridgeAndATapTakesItOff() {
        MainActivity activity = Host.startFirstGame().get();
        Board board = Board.getInstance();
        HashiView view = activity.findViewById(R.id.hashiView);
        // The test uses (0,0) when an island sits there, otherwise the first island. It drags 60
        // px east when there is an eastern neighbour, otherwise south.
        Island island = board.cells[0][0] != null ? board.cells[0][0] : board.iterator().next();
        int direction = island.getNeighbor(2) != null ? 2 : 4;
        drag(view, island.posX, island.posY, direction == 2 ? 60 : 0, direction == 4 ? 60 : 0);
        assertEquals(1, island.getWanted(direction));
        assertEquals(1, board.entryCount);
        assertEquals("9" + island.posX + island.posY + direction, board.undoLog);

        // a tap on that side of the island takes the bridge off again
        int x = view.screenX(island.posX, island.posY) + (direction == 2 ? view.radius2 / 2 : 0);
        int y = view.screenY(island.posX, island.posY) + (direction == 4 ? view.radius2 / 2 : 0);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        assertEquals(0, island.getWanted(direction));
        assertEquals(2, board.entryCount);
    }

    @Test
    public void solvingPaysTheScoreOnceAndCountsTheGame() {
        MainActivity activity = Host.startFirstGame().get();
        Board board = Board.getInstance();
        int coins = GameSettings.getInstance().coins;
        solve(board);
        Host.idle();
        // islands x bridges per coast, doubled while ads show, standard rule scales 1:1
        int score = board.islandCount * 2;
        assertEquals(coins + score, GameSettings.getInstance().coins);
        assertEquals("Solved! You earned " + score + " coins.", ShadowToast.getTextOfLatestToast());
        SettingsDatabase db = new SettingsDatabase(activity);
        assertEquals(1, db.getSetting("counterWorldsSolved", 0));
        assertEquals(score, db.getSetting("counterCoinsEarned", 0));

        // taking a bridge off and putting it back solves it again without a second score
        Island island = board.iterator().next();
        int direction = island.getBuilt(2) > 0 ? 2 : 4;
        // The second solve is expected to add no coins and no solved count, and its toast reads
        // only "Solved!".
        board.removeBridge(island.posX, island.posY, direction, true);
        board.addBridges(true, island.posX, island.posY, direction, 1);
        Host.idle();
        assertEquals(coins + score, GameSettings.getInstance().coins);
        assertEquals(1, db.getSetting("counterWorldsSolved", 0));
        assertEquals("Solved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHeldTapShowsTheUndoSliderWhichRevertsAndReplaysMoves() {
        MainActivity activity = Host.startFirstGame().get();
        Board board = Board.getInstance();
        HashiView view = activity.findViewById(R.id.hashiView);
        Island island = board.iterator().next();
        // Either bridge may be refused, so the expected slider range is read from entryCount
        // instead of being assumed.
        for (int direction : new int[] {2, 4}) {
            board.tryAddBridge(island.posX, island.posY, direction == 2 ? 1 : 0, direction == 4 ? 1 : 0);
        }
        int moves = board.entryCount;
        assertTrue(moves > 0);
        touch(view, MotionEvent.ACTION_DOWN, view.screenX(island.posX, island.posY), view.screenY(island.posX, island.posY));
        // Holding the press for 300 ms on the main looper before release is what turns the tap
        // into the hold that shows the undo slider.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(view, MotionEvent.ACTION_UP, view.screenX(island.posX, island.posY), view.screenY(island.posX, island.posY));
        UndoSliderView slider = activity.findViewById(R.id.sliderUndo);
        assertEquals(View.VISIBLE, slider.getVisibility());
        Host.idle();
        draw(slider);
        // Drawing the slider first lays out its track, so trackStartX and trackLength are set
        // before the touches below use them.
        assertEquals(moves, slider.getMaxValue());

        // Touching the start of the track must revert every move; touching the end must replay
        // them all. The island's total equals the move count because each move added one bridge to
        // it.
        touch(slider, MotionEvent.ACTION_DOWN, slider.trackStartX, slider.trackCenterY);
        assertEquals(0, board.entryCount);
        for (Island each : board) {
            assertEquals(0, each.wantedTotal);
        }
        touch(slider, MotionEvent.ACTION_DOWN, slider.trackStartX + slider.trackLength, slider.trackCenterY);
        assertEquals(moves, board.entryCount);
        assertEquals(moves, island.wantedTotal);
    }

    @Test
    public void twoFingersZoomAndPan() {
        MainActivity activity = Host.startFirstGame().get();
        HashiView view = activity.findViewById(R.id.hashiView);
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // The fingers spread from 40 px apart to 160 px apart, so zoom must grow above 100 while
        // staying within 800.
        pinch(view, cx - 20, cy, cx + 20, cy, cx - 80, cy, cx + 80, cy);
        assertTrue(view.zoom > 100 && view.zoom <= 800);

        int offsetX = view.offsetX;
        int offsetY = view.offsetY;
        // Both fingers move 100 px left and 60 px up while keeping their 40 px spacing, which
        // should pan the board without zooming and without adding a bridge.
        pinch(view, cx - 20, cy, cx + 20, cy, cx - 120, cy - 60, cx - 80, cy - 60);
        assertTrue(view.offsetX < offsetX);
        assertTrue(view.offsetY < offsetY);
        assertEquals(0, Board.getInstance().entryCount);
    }

    @Test
    public void withPaddingTheBoardStaysCentredAndZoomPivotsOnTheMiddle() {
        // Padding is stored before the game starts so that the view reads 40 when it is created.
        new SettingsDatabase(org.robolectric.RuntimeEnvironment.getApplication()).putSetting("settingsPadding", 40);
        MainActivity activity = Host.startFirstGame().get();
        HashiView view = activity.findViewById(R.id.hashiView);
        assertEquals(40, view.padding);
        // a tap in the margin before the first island snaps to it
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(0, Board.getInstance().entryCount);
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // This pan keeps the finger spacing, so zoom stays at 100, and the offsets must stay at 0
        // while the board fits on screen.
        pinch(view, cx - 20, cy, cx + 20, cy, cx - 60, cy - 40, cx - 20, cy - 40);
        assertEquals(0, view.offsetX);
        assertEquals(0, view.offsetY);
        pinch(view, cx - 20, cy, cx + 20, cy, cx - 80, cy, cx + 80, cy);
        assertTrue(view.zoom > 100);
        // Zooming about the centre keeps cx fixed, so offset + cx × zoom / 100 = cx. For example,
        // a zoom of 200 gives an offset of −cx, within 10 px.
        assertEquals(cx - cx * view.zoom / 100, view.offsetX, 10);
    }

    /** Two fingers down at (a, b), both moving to (c, d), then lifted. */
    static void pinch(View view, int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy) {
        // Both pointers share ids 0 and 1 throughout. The second pointer's down and up carry
        // pointer index 1, shifted into the action.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, coords(ax, ay, bx, by), 0, 0, 1, 1, 0, 0, 0, 0));
        // The four moves interpolate both fingers linearly with integer division. From cx − 20 to
        // cx − 80, step 1 lands at cx − 35.
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, ids,
                    coords(ax + (cx - ax) * step / 4, ay + (cy - ay) * step / 4, bx + (dx - bx) * step / 4, by + (dy - by) * step / 4),
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, coords(cx, cy, dx, dy), 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy, 0));
    }

    /**
     * Entry 0 is the first finger and entry 1 the second, matching the ids built in pinch.
     */
    static MotionEvent.PointerCoords[] coords(int ax, int ay, int bx, int by) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[] {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = ax;
        coords[0].y = ay;
        coords[1].x = bx;
        coords[1].y = by;
        return coords;
    }

    @Test
    public void leavingSavesTheGameAndTheNextStartRestoresIt() {
        ActivityController<MainActivity> main = Host.startFirstGame();
        Board board = Board.getInstance();
        Island island = board.iterator().next();
        int direction = island.getBuilt(2) > 0 ? 2 : 4;
        board.tryAddBridge(island.posX, island.posY, direction == 2 ? 1 : 0, direction == 4 ? 1 : 0);
        List<String> before = islands(board);
        String log = board.undoLog;
        // The save with four challenges stores more selected-challenge entries than the later list
        // of one challenge.
        board.challenges = new int[] {0, 1, 2, 9999};
        board.saveState();
        board.challenges = new int[] {0};
        main.pause().stop().destroy();
        SettingsDatabase db = new SettingsDatabase(main.get());
        // After the lifecycle teardown, the entries left over from the longer list are expected to
        // be gone.
        assertEquals(-1, db.getSetting("selectedChallenge_2", -1));
        assertEquals(-1, db.getSetting("selectedChallenge_3", -1));

        // A second simulated process must find the saved game, skip the form, and bring back the
        // same islands, the added bridge, the undo log and the title.
        Host.newProcess();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        Board restored = Board.getInstance();
        assertTrue(Board.initialized);
        assertEquals(before, islands(restored));
        assertEquals(1, restored.cells[island.posX][island.posY].getWanted(direction));
        assertEquals(log, restored.undoLog);
        assertEquals("Hashi Challenge - 5x5x1", again.getTitle().toString());
    }
}
