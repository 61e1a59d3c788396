package app.puzzle;

public final class MinimumRule extends BridgeRule {
    public int minValue;

    public MinimumRule(Board board) {
        super(board, -1);
    }

    @Override
    public final int scaleValue(int nBridges) {
        return nBridges * 2;
    }

    @Override
    public final void reset() {
        minValue = 0;
    }

    /* Find the lowest total among incomplete islands and mark every island whose total differs from it. */
    @Override
    public final void recalculate() {
        // With incomplete totals {3, 2, 5}, minValue becomes 2 and every island not at 2 is
        // marked. If every island is complete, minValue stays at Integer.MAX_VALUE.
        minValue = Integer.MAX_VALUE;
        for (Island i : board) {
            if (!i.complete && i.builtTotal < minValue)
                minValue = i.builtTotal;
        }
        for (Island i : board)
            i.marked = (i.builtTotal != minValue);
    }

    /* One end must be at the lowest total and the other at least at it. */
    @Override
    public final boolean isAllowed(int x0, int y0, int dirIndex) {
        Island first = board.getIsland(x0, y0);
        Island second = first.getNeighbor(dirIndex);
        // With minValue 2, totals (2, 4) are allowed but (3, 4) are not.
        return first.builtTotal == minValue && second.builtTotal >= minValue
                || first.builtTotal >= minValue && second.builtTotal == minValue;
    }

    @Override
    public final boolean isBlocked(int x0, int y0, int dirIndex) {
        // lowest total of the complete islands at either end
        Island first = board.getIsland(x0, y0);
        Island second = first.getNeighbor(dirIndex);
        // floor is the lower total of the complete ends. If neither end is complete it stays 0,
        // and the method returns true without scanning.
        int floor = 0;
        if (first.complete)
            floor = first.builtTotal;
        if (second.complete && (floor == 0 || floor > second.builtTotal))
            floor = second.builtTotal;
        if (floor > 0) {
            // if any other island has a higher current than the above
            // and is part of a lane with any other island higher than the above
            // then cannot build onward
            for (Island i : board) {
                // This returns false as soon as any island above floor has a wanted lane to
                // another island above floor.
                if (i.builtTotal > floor) {
                    for (int direction : i.directions) {
                        if (i.getWanted(direction) > 0 && i.getNeighbor(direction).builtTotal > floor)
                            return false;
                    }
                }
            }
        }
        return true;
    }
}
