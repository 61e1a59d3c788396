/*
 * Robolectric tests for the puzzle rules on tiny hand-made boards. Each test builds a puzzle on
 * the shared Board singleton, picks a challenge with setChallenge, makes moves with tryAddBridge
 * or tryRemoveBridge, and checks which moves the active rule accepts. Other tests cover the
 * solver's rollback, coast limits and crossings, drag directions, the undo log, random challenge
 * draws, shop prices, ad-free time, purchased challenges and statistics. newProcess runs before
 * every test so that no board state carries over.
 */
package app.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import eu.ralrozo.hashichallengeapp.FeatureActivationActivity;
import eu.ralrozo.hashichallengeapp.Host;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * This is the Board singleton. puzzle() rebuilds its contents for each test instead of
     * creating a new board.
     */
    Board board;

    @Before
    public void newProcess() {
        // Host.newProcess resets process-wide state first. A fresh StatsTracker and the
        // application context are then wired in because board moves may use them.
        Host.newProcess();
        StatsTracker.instance = new StatsTracker(RuntimeEnvironment.getApplication());
        board = Board.getInstance();
        board.context = RuntimeEnvironment.getApplication();
    }

    /**
     * A hand-made puzzle: islands at the given cells, and the solution's bridges as
     * {x1, y1, x2, y2} pairs along a row or column.
     */
    Board puzzle(int columns, int rows, int[][] cells, int[][] bridges) {
        // The 2 passed after the coast count is what permits the double bridges used in the
        // two-per-coast and seven-quarters tests.
        board.startGame(columns, rows, 4, 2, new int[] {100}, 80, 4, new int[] {0}, 0);
        for (int[] cell : cells) {
            board.placeIsland(cell[0], cell[1]);
        }
        for (int[] bridge : bridges) {
            // A bridge is recorded on its first cell as east (2) when x2 > x1, otherwise as south
            // (4). Each pair must therefore list its west or north end first, and each gets a
            // solution count of 1.
            board.cells[bridge[0]][bridge[1]].setBuilt(bridge[2] > bridge[0] ? 2 : 4, 1, true);
        }
        // No generator ran, so the static flags that let moves through are set by hand after the
        // reset.
        board.resetBoard();
        Board.updatesEnabled = true;
        Board.initialized = true;
        return board;
    }

    /** Corners of a 3x3 grid: TL(0,0) 2, TR(2,0) 1, BL(0,2) 2, BR(2,2) 1. */
    Board square(int challenge) {
        // The solution has three bridges: TL-TR, TL-BL and BL-BR. That gives TL and BL 2 each, and
        // TR and BR 1 each.
        puzzle(3, 3, new int[][] {{0, 0}, {2, 0}, {0, 2}, {2, 2}}, new int[][] {{0, 0, 2, 0}, {0, 0, 0, 2}, {0, 2, 2, 2}});
        board.setChallenge(challenge, -1);
        return board;
    }

    boolean add(int x, int y, int direction) {
        // Maps a direction to a step: 2 gives (1,0) east, 6 gives (-1,0) west, 4 gives (0,1) south
        // and 0 gives (0,-1) north. Any other value gives (0,0).
        return board.tryAddBridge(x, y, direction == 2 ? 1 : direction == 6 ? -1 : 0, direction == 4 ? 1 : direction == 0 ? -1 : 0);
    }

    @Test
    public void theStandardRuleAllowsEveryMoveAndClearsPendingMarks() {
        square(3);
        // Under challenge 3 the TL-TR bridge leaves BL marked pending.
        assertTrue(add(0, 0, 2));
        assertTrue(board.cells[0][2].pending);
        // Switching to challenge 0, the standard rule, must clear every pending mark.
        board.setChallenge(0, -1);
        for (Island island : board) {
            assertFalse(island.pending);
        }
        // BR north to TR is not part of the solution, yet the standard rule accepts adding it and
        // removing it again.
        assertTrue(add(2, 2, 0));
        assertTrue(board.tryRemoveBridge(2, 2, 0, -1));
    }

    @Test
    public void minimumRuleStartsAtTheLowestNumbers() {
        square(1);
        assertFalse(add(0, 0, 4));     // 2 and 2 while 1 is the lowest
        assertTrue(add(2, 0, 6));      // 1 to 2
        assertTrue(add(2, 2, 6));
        assertTrue(add(0, 0, 4));      // only the 2s are left open
    }

    @Test
    public void minimumRuleCountsAnOpenIslandWithoutBridgesAsTheLowest() {
        // (0,1) has no bridge in the solution and comes first
        puzzle(4, 3, new int[][] {{0, 1}, {1, 0}, {3, 0}, {1, 2}, {3, 2}}, new int[][] {{1, 0, 3, 0}, {1, 0, 1, 2}, {1, 2, 3, 2}});
        board.setChallenge(1, -1);
        assertFalse(board.cells[0][1].marked);
        assertTrue(board.cells[3][0].marked);
    }

    @Test
    public void maximumRuleStartsAtTheHighestNumbers() {
        square(2);
        assertFalse(add(2, 0, 4));     // 1 and 1 while 2 is the highest
        assertTrue(add(0, 0, 4));
        assertTrue(add(2, 0, 6));
    }

    @Test
    public void threeHalvesAndSevenQuartersRulesGrowOneNetwork() {
        // The same moves run for challenges 3 and 4. The first bridge may go anywhere, but BL-BR
        // is refused while both of its ends are off the network, and it is accepted once TL-BL
        // joins BL to the network.
        for (int challenge : new int[] {3, 4}) {
            square(challenge);
            assertTrue(add(0, 0, 2));
            assertFalse(add(0, 2, 2));     // both ends untouched
            assertTrue(add(0, 0, 4));
            assertTrue(add(0, 2, 2));
        }
    }

    @Test
    public void sevenQuartersRuleKeepsABridgeWhoseRemovalCutsAChainOffTheNetwork() {
        // a chain X(0,0)-Y(2,0)-Z(4,0)-W(6,0) and a hub H(3,4) with three links below it
        puzzle(7, 7, new int[][] {{0, 0}, {2, 0}, {4, 0}, {6, 0}, {1, 4}, {3, 4}, {5, 4}, {3, 6}},
                new int[][] {{0, 0, 2, 0}, {2, 0, 4, 0}, {4, 0, 6, 0}, {1, 4, 3, 4}, {3, 4, 5, 4}, {3, 4, 3, 6}});
        // These cells raise the solution to two bridges on the given side. X-Y stays at one, so X
        // alone becomes complete after one bridge, while every other island still wants more.
        for (int[] bridge : new int[][] {{2, 0, 2}, {4, 0, 2}, {1, 4, 2}, {3, 4, 2}, {3, 4, 4}}) {
            board.cells[bridge[0]][bridge[1]].setBuilt(bridge[2], 2, true);
        }
        // The six single bridges are laid under the standard rule so that no rule can refuse them.
        board.setChallenge(0, -1);
        for (int[] move : new int[][] {{0, 0, 2}, {2, 0, 2}, {4, 0, 2}, {1, 4, 2}, {3, 4, 2}, {3, 4, 4}}) {
            assertTrue(add(move[0], move[1], move[2]));
        }
        // only X is complete: taking X-Y off leaves Y, Z and W tied to no endpoint
        board.setChallenge(4, -1);
        // Removal is refused and X-Y keeps its one bridge, as the getWanted check confirms.
        assertFalse(board.tryRemoveBridge(0, 0, 1, 0));
        assertEquals(1, board.cells[0][0].getWanted(2));
    }

    @Test
    public void cutRuleLocksTheFinishedEdge() {
        // columns 0 and 2 complete, column 4 open
        puzzle(5, 3, new int[][] {{0, 0}, {0, 2}, {2, 0}, {2, 2}, {4, 0}, {4, 2}},
                new int[][] {{0, 0, 0, 2}, {0, 0, 2, 0}, {2, 0, 2, 2}, {2, 0, 4, 0}, {4, 0, 4, 2}});
        // The islands want (0,0)=2, (0,2)=1, (2,0)=3, (2,2)=1, (4,0)=2 and (4,2)=1.
        board.setChallenge(5, -1);
        assertTrue(add(0, 0, 4));
        assertTrue(add(0, 0, 2));
        assertTrue(add(2, 0, 4));
        assertTrue(add(2, 0, 2));
        // After the four moves, the column-0 bridge can no longer be removed, while the column-2
        // bridge still can; it is then put back and column 4 is finished to solve the board.
        assertFalse(board.tryRemoveBridge(0, 0, 0, 1));
        assertTrue(board.tryRemoveBridge(2, 0, 0, 1));
        assertTrue(add(2, 0, 4));
        assertTrue(add(4, 0, 4));
        assertTrue(board.isSolved());
    }

    @Test
    public void theSolverTakesAFailedGuessBackWholly() {
        square(0);
        // addBridges is called with false and a count of 1 for TR south, a bridge the solution
        // lacks.
        board.addBridges(false, 2, 0, 4, 1);   // a wrong bridge TR-BR
        // TR is full, so the solver guesses TL-BL, which leaves TL short, and takes it back
        assertFalse(board.solveFrom(board.cells[0][0], 1, 0));
        // The failed attempt must be undone exactly: the wrong TR-BR bridge stays, and TL and BL
        // return to no bridges.
        assertEquals(1, board.cells[2][0].getWanted(4));
        assertEquals(0, board.cells[0][0].wantedTotal);
        assertEquals(0, board.cells[0][2].wantedTotal);
    }

    @Test
    public void anIslandCompletedByItsSolutionLeavesNoGroupWhenABridgeGoes() {
        square(0);
        assertTrue(add(0, 0, 2));
        // TL wants 1 of 2; a solution of 1 that way completes it without a group
        board.cells[0][0].setBuilt(4, 0, true);
        assertEquals(-1, board.cells[0][0].groupId);
        assertTrue(board.tryRemoveBridge(0, 0, 1, 0));
        assertEquals(0, board.cells[0][0].wantedTotal);
    }

    @Test
    public void eachRuleScalesTheScore() {
        // A base of 20 becomes 20, 40, 40, 30, 35 and 20 for challenges 0 to 5, which are factors
        // of 1, 2, 2, 1.5, 1.75 and 1.
        int[] scaled = {20, 40, 40, 30, 35, 20};
        for (int challenge = 0; challenge <= 5; challenge++) {
            square(challenge);
            assertEquals(scaled[challenge], board.challengeRules.scaleValue(20));
        }
    }

    @Test
    public void bridgesStayWithinTheCoastLimitAndNeverCross() {
        // a plus: (1,0)-(1,2) crosses (0,1)-(2,1)
        puzzle(3, 3, new int[][] {{1, 0}, {1, 2}, {0, 1}, {2, 1}}, new int[][] {{1, 0, 1, 2}});
        board.setChallenge(0, -1);
        assertTrue(add(1, 0, 4));
        assertTrue(add(1, 0, 4));
        assertFalse(add(1, 0, 4));     // two per coast at most
        assertFalse(add(0, 1, 2));     // would cross
        // The occupied row from (0,1) to (2,1) is reported as not free, while the line from (0,1)
        // to (1,2) is reported free.
        assertFalse(board.isLineFree(0, 1, 2, 1));
        assertTrue(board.isLineFree(0, 1, 1, 2));
    }

    @Test
    public void protectedIslandsTakeNoMoreBridges() {
        square(0);
        // With this flag set, TR becomes full after one bridge from TL, and a second bridge
        // towards TR is refused; with the flag cleared, the same move is accepted.
        board.noCrossing = true;
        assertTrue(add(2, 0, 6));
        assertFalse(add(0, 0, 2));     // TR is satisfied
        board.noCrossing = false;
        assertTrue(add(0, 0, 2));
    }

    @Test
    public void dragsMapToDirections() {
        square(0);
        // With the default four directions, a mostly-east drag maps to 2, south to 4, west to 6
        // and north to 0, and no movement gives -1.
        assertEquals(2, board.directionOf(5, 1));
        assertEquals(4, board.directionOf(1, 5));
        assertEquals(6, board.directionOf(-5, 1));
        assertEquals(0, board.directionOf(1, -5));
        assertEquals(-1, board.directionOf(0, 0));
        // Once all eight directions are allowed, equal dx and dy give diagonals: (4,4) is 3,
        // (4,-4) is 1 and (-4,4) is 5.
        board.directions = new int[] {0, 1, 2, 3, 4, 5, 6, 7};
        assertEquals(3, board.directionOf(4, 4));
        assertEquals(1, board.directionOf(4, -4));
        assertEquals(5, board.directionOf(-4, 4));
    }

    @Test
    public void aNewMoveAfterUndoDropsTheUndoneEntries() {
        square(0);
        add(0, 0, 2);
        add(0, 0, 4);
        // Each entry is "9", then x, then y, then the direction: "9002" is TL east and "9004" is
        // TL south.
        assertEquals("90029004", board.undoLog);
        // Moving the entry count back to 1 acts like an undo. The next move must overwrite entry
        // two with "9022" (BL east) instead of appending a third entry.
        board.entryCount = 1;
        add(0, 2, 2);
        assertEquals("90029022", board.undoLog);
        assertEquals(2, board.entryCount);
    }

    @Test
    public void aRandomChallengeIsDrawnFromThePickedOnes() {
        square(0);
        // 9999 is never expected to be drawn; only 1 or 3 may come out in 30 tries.
        board.challenges = new int[] {1, 3, 9999};
        for (int i = 0; i < 30; i++) {
            board.randomizeChallenge();
            assertTrue(board.challenge == 1 || board.challenge == 3);
        }
    }

    @Test
    public void pricesGrowWithEachStepAndTheBudgetCapsTheSlider() {
        // Each step to value v costs base × (v − first argument), summed from the second argument
        // to the third. From 8 to 10 that is 100 + 200 = 300; to 11 it adds 300 for 600; starting
        // at 9 it is 200 + 300 = 500.
        assertEquals(300, FeatureActivationActivity.costOfRange(8, 8, 10, 100));
        assertEquals(600, FeatureActivationActivity.costOfRange(8, 8, 11, 100));
        assertEquals(500, FeatureActivationActivity.costOfRange(8, 9, 11, 100));
        assertEquals(0, FeatureActivationActivity.costOfRange(0, 0, 0, 5000));
        FeatureActivationActivity shop = new FeatureActivationActivity();
        // With 250 coins, value 9 (100) fits but 10 (300) does not. A last argument of 100 makes
        // 10 fit, matching 250 + 100 ≥ 300, and with no coins the value stays at the start, 8.
        shop.availableCoins = 250;
        assertEquals(9, shop.maxValueWithinBudget(8, 8, 100, 0));
        assertEquals(10, shop.maxValueWithinBudget(8, 8, 100, 100));
        shop.availableCoins = 0;
        assertEquals(8, shop.maxValueWithinBudget(8, 8, 100, 0));
    }

    @Test
    public void adFreeTimeRunsUntilTheStoredMinute() {
        GameSettings settings = new GameSettings();
        assertTrue(settings.hasAdsDisabledExpired());
        Calendar now = Calendar.getInstance();
        // The date is packed as year × 10000 + month × 100 + day, with Calendar.MONTH counting
        // from 0. The time is hour × 100 + minute, so 14:05 becomes 1405.
        int today = now.get(Calendar.YEAR) * 10000 + now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH);
        int minute = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        settings.adsDisabledUntilDate = today;
        settings.adsDisabledUntilTime = minute;
        // Ad-free time is expected to have run out at the stored minute itself. 2400 lies after
        // every minute of the day, and adding 10000 to the date moves it a year ahead.
        assertTrue(settings.hasAdsDisabledExpired());
        settings.adsDisabledUntilTime = 2400;
        assertFalse(settings.hasAdsDisabledExpired());
        settings.adsDisabledUntilDate = today + 10000;
        settings.adsDisabledUntilTime = 0;
        assertFalse(settings.hasAdsDisabledExpired());
    }

    @Test
    public void purchasedChallengesBecomeTheActiveListWithTheRandomEntry() {
        GameSettings settings = new GameSettings(RuntimeEnvironment.getApplication());
        assertEquals(0, settings.getValue("challengesPurchased"));
        assertEquals(1, settings.activeChallenges.length);
        // Index i stands for challenge i + 1, so indices 1 and 4 unlock challenges 2 and 5. The
        // rebuilt list keeps 0 at the front and 9999 at the end.
        settings.challengeActivated[1] = 1;
        settings.challengeActivated[4] = 1;
        settings.challengeCount = 4;
        settings.rebuildActiveChallenges();
        assertEquals(2, settings.getValue("challengesPurchased"));
        assertEquals("[0, 2, 5, 9999]", java.util.Arrays.toString(settings.activeChallenges));
        assertTrue(settings.isChallengeActivated("challenge5Activated"));
        // An unknown setting name gives -1 rather than an exception.
        assertEquals(-1, settings.getValue("unknown"));
    }

    @Test
    public void statisticsKeepMinimumMaximumAndAverage() {
        StatsTracker stats = StatsTracker.getInstance();
        // The values 7, 3 and 5 give a minimum of 3, a maximum of 7 and an average of 15 / 3 = 5;
        // a name with no values averages 0.
        stats.recordValue("t", 7);
        stats.recordValue("t", 3);
        stats.recordValue("t", 5);
        assertEquals(3, stats.getSettings().getSetting("tMin", 0));
        assertEquals(7, stats.getSettings().getSetting("tMax", 0));
        assertEquals(5, stats.getAverage("t"));
        assertEquals(0, stats.getAverage("none"));
    }
}
