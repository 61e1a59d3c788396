package app.puzzle;

public final class MaximumRule extends BridgeRule {
    public int maxValue;

    public MaximumRule(Board board) {
        super(board, -1);
    }

    @Override
    public final int scaleValue(int nBridges) {
        return nBridges * 2;
    }

    @Override
    public final void reset() {
        maxValue = 0;
    }

    /* Find the highest total among incomplete islands and mark every island whose total differs from it. */
    @Override
    public final void recalculate() {
        // 0 doubles as "none found yet", so any higher incomplete total replaces it. With
        // incomplete totals {3, 6, 4}, maxValue is 6 and every island not at 6 is marked.
        maxValue = 0;
        for (Island i : board) {
            if (!i.complete && (maxValue == 0 || i.builtTotal > maxValue))
                maxValue = i.builtTotal;
        }
        for (Island i : board)
            i.marked = (i.builtTotal != maxValue);
    }

    /* One end must be at the highest total and the other at most at it. */
    @Override
    public final boolean isAllowed(int x0, int y0, int dirIndex) {
        Island first = board.getIsland(x0, y0);
        Island second = first.getNeighbor(dirIndex);
        // With maxValue 5, totals (5, 3) are allowed but (4, 3) are not.
        return first.builtTotal == maxValue && second.builtTotal <= maxValue
                || first.builtTotal <= maxValue && second.builtTotal == maxValue;
    }

    @Override
    public final boolean isBlocked(int x0, int y0, int dirIndex) {
        Island first = board.getIsland(x0, y0);
        Island second = first.getNeighbor(dirIndex);
        // ceiling is the higher total of the complete ends. A ceiling of 0 or 1 skips the scan and
        // returns true, which differs from the floor > 0 test in MinimumRule.
        int ceiling = 0;
        if (first.complete)
            ceiling = first.builtTotal;
        if (second.complete && ceiling < second.builtTotal)
            ceiling = second.builtTotal;
        if (ceiling > 1) {
            for (Island i : board) {
                // if any other island has a lower current than the above
                // and is part of a lane with any other island lower than the above
                // then cannot build onward
                if (i.builtTotal < ceiling) {
                    for (int direction : i.directions) {
                        // This returns false as soon as an island below ceiling has a wanted lane
                        // to another island below ceiling.
                        if (i.getWanted(direction) > 0 && i.getNeighbor(direction).builtTotal < ceiling)
                            return false;
                    }
                }
            }
        }
        return true;
    }
}
