/*
 * Copies the per-coast wanted counts of every island on the singleton board into a dense array
 * when constructed. The class never refreshes that copy, so it has to be built before the changes
 * it is meant to undo.
 */
package snapshot;

import app.puzzle.Board;
import app.puzzle.Island;

/**
 * Records the board and, for each island, its wanted count on each coast, indexed
 * [column][row][coast], so that Board.solveFrom can restore a failed attempt.
 */
public final class BoardSnapshot {
    public final Board board;
    public final int[][][] bridgeCounts;

    public BoardSnapshot() {
        board = Board.getInstance();
        // Cells that hold no island keep 0 in every coast slot.
        bridgeCounts = new int[board.columns][board.rows][board.numCoasts];
        for (Island island : board) {
            for (int i = 0; i < board.numCoasts; i++) {
                // Slot i holds the count for the island's own directions[i], so the slot order
                // follows each island's directions array rather than the raw direction value.
                bridgeCounts[island.posX][island.posY][i] = island.getWanted(island.directions[i]);
            }
        }
    }
}
