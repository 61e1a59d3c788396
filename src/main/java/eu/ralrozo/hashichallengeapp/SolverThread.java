/*
 * Turns a generated board into a playable one on a worker thread. It seeds the board's Random with
 * randomSeed, so a seed reproduces its layout, and grows islands and bridges from a random start
 * cell. It then searches for closed rings of bridges and removes each ring whose absence still
 * leaves the board solvable through propagate and solveNextIsland. Finally the board is reset, the
 * earlier challenge restored, timing recorded, and the state saved before gameBoardFilled tells
 * MainActivity to redraw.
 */
package eu.ralrozo.hashichallengeapp;

import android.content.Intent;
import android.os.SystemClock;

import java.util.Random;

import app.puzzle.Board;
import app.puzzle.Island;
import app.puzzle.StatsTracker;

/**
 * Fills the game board in the background and broadcasts when it is done.
 */
public final class SolverThread extends Thread {

    public final Board board;

    public SolverThread(Board board) {
        super();
        this.board = board;
    }

    @Override
    public void run() {
        // Does nothing unless the board is generated but not yet initialized, so a thread started
        // for an already filled board exits at once.
        if (Board.generated && !Board.initialized) {
            boolean ok;
            if (board.random == null) {
                board.random = new Random();
            }
            board.random.setSeed(board.randomSeed);
            // The start cell stays two cells away from each edge: nextInt(columns - 4) + 2 gives 2
            // to columns - 3, e.g. 2 to 5 on 8 columns. Columns and rows must exceed 4, because
            // nextInt rejects a bound of zero or less.
            int x = board.random.nextInt(board.columns - 4) + 2;
            int y = board.random.nextInt(board.rows - 4) + 2;
            board.placeIsland(x, y);
            board.generateBridges(x, y);
            board.resetIdArrays();

            long startMillis = SystemClock.uptimeMillis();
            // The challenge is switched off while rings are tested and restored once the board is
            // finished.
            int previousChallenge = board.challenge;
            board.setChallenge(0, -1);
            board.recomputeCounts();

            // mark all islands that cannot be part of a ring
            ok = true;
            // Peels the bridge network like leaves. An unmarked island with exactly one unmarked
            // bridged neighbor is marked, and passes repeat until one changes nothing. Islands on
            // rings or between rings stay unmarked, as do islands with no unmarked bridged
            // neighbor.
            while (ok) {
                ok = false;
                for (Island island : board) {
                    if (! island.marked) {
                        int rim = 0;
                        for (int i : island.directions) {
                            if (island.getWanted(i) > 0 && ! island.getNeighbor(i).marked) {
                                rim++;
                            }
                        }
                        if (rim == 1) {
                            island.marked = true;
                            ok = true;
                        }
                    }
                }
            }

            // Holds the direction of each step in the current walk, capped at 24 steps.
            int[] stack = new int[24];
            for (Island island : board) {
                if (! island.marked) {
                    Island island2 = island;
                    int stackIndex = 0;
                    int min = 0;
                    // Walks from each unmarked island along bridges to unmarked neighbors. After a
                    // step in direction i, the search at the next island starts one below the way
                    // back, (i + 4) % 8: leaving by 1 arrives from 5 and resumes at 4, so the walk
                    // never turns straight back. Before the first step, the search instead counts
                    // upward and wraps at 8.
                    while (stackIndex < 24) {
                        int i = min;
                        boolean found = false;
                        do {
                            if (island2.getWanted(i) > 0 && ! island2.getNeighbor(i).marked) {
                                stack[stackIndex] = i;
                                stackIndex++;
                                island2 = island2.getNeighbor(i);
                                i += 4;
                                i %= 8;
                                found = true;
                            }
                            if (stackIndex == 0) {
                                i++;
                                i %= 8;
                            } else if (i == 0) {
                                i = 7;
                            } else {
                                i--;
                            }
                        } while (! found && i != min);
                        min = i;

                        // Coming back to the start after more than one step closes a ring. A full
                        // pass over stack always brings island2 back to the start, which each
                        // later pass relies on.
                        if (stackIndex > 1 && island2 == island) {
                            // closed ring found: remove its bridges and check whether the board stays solvable
                            for (int j = 0; j < stackIndex; j++) {
                                board.adjustCompletedCount(island2, stack[j], 0);
                                island2 = island2.getNeighbor(stack[j]);
                            }
                            board.propagate();
                            if (!board.isSolved()) {
                                // Keeps taking solveNextIsland steps, each followed by a reset,
                                // recount and fresh ring removal, until the board is solved. The
                                // loop also ends when a step returns false or sets
                                // pendingPriority. If the board is still unsolved, every ring
                                // bridge is put back from getBuilt.
                                while (true) {
                                    board.pendingPriority = false;
                                    if (board.solveNextIsland()) {
                                        board.resetBoard();
                                        board.recomputeCounts();
                                        boolean limitReached = board.pendingPriority;
                                        board.pendingPriority = false;
                                        if (!limitReached) {
                                            for (int j = 0; j < stackIndex; j++) {
                                                board.adjustCompletedCount(island2, stack[j], 0);
                                                island2 = island2.getNeighbor(stack[j]);
                                            }
                                            board.propagate();
                                            if (!board.isSolved()) {
                                                continue;
                                            }
                                        }
                                    }
                                    if (!board.isSolved()) {
                                        // not solvable without the ring: put its bridges back
                                        for (int j = 0; j < stackIndex; j++) {
                                            int direction = stack[j];
                                            board.adjustCompletedCount(island2, direction, island2.getBuilt(direction));
                                            island2 = island2.getNeighbor(stack[j]);
                                        }
                                    }
                                    break;
                                }
                            }
                        } else if (stackIndex == 0) {
                            break;
                        }
                    }
                }
            }

            // Final pass with all surviving bridges: propagate, then solveNextIsland steps until
            // the board is solved or a step returns false.
            board.resetBoard();
            board.propagate();
            if (!board.isSolved()) {
                do {
                    board.pendingPriority = false;
                    if (!board.solveNextIsland()) {
                        break;
                    }
                    board.resetBoard();
                    board.propagate();
                } while (! board.isSolved());
            }

            board.resetBoard();
            board.setChallenge(previousChallenge, -1);
            // Uptime is not affected by wall-clock changes. The seconds statistic is the truncated
            // quotient, so 2750 ms records 2.
            long duration = SystemClock.uptimeMillis() - startMillis;

            final StatsTracker statsTracker = StatsTracker.getInstance();
            statsTracker.recordValue("statisticSecondsUnifying", (int) (duration / 1000));
            statsTracker.recordValue("statisticMillisecondsUnifying", (int) duration);

            // The rules are rebuilt for the restored challenge before the board is marked
            // initialized.
            board.challengeRules.reset();
            board.challengeRules.recalculate();
            // Set before the broadcast, so MainActivity.onResume no longer starts another solver
            // for this board.
            Board.initialized = true;
            StatsTracker.getInstance().increment("counterWorldsStarted", 1);
            board.saveState();
            Intent intent = new Intent("eu.ralrozo.hashichallengeapp.gameBoard.gameBoardFilled");
            // setPackage limits delivery to this app, which matches the not-exported receiver
            // registration in MainActivity.
            intent.setPackage(board.context.getPackageName());
            board.context.sendBroadcast(intent);
        }
    }

}
