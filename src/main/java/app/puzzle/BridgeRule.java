/*
 * Base for bridge rules whose constructor calls init and, when a board is given, reset then
 * recalculate.
 */
package app.puzzle;

public abstract class BridgeRule {
    public Board board;

    public BridgeRule(Board board, int maxBridgesPerConnection) {
        this.board = board;
        // These overrides run before subclass field initialisers, so they must not rely on them.
        init();
        if (this.board != null) {
            reset();
            recalculate();
        }
    }

    /* Optional initialiser, called before the board is checked. */
    public void init() {
    }

    public int scaleValue(int nBridges) {
        return nBridges;
    }

    public abstract void recalculate();

    public abstract boolean isAllowed(int x1, int y1, int compassDirIndex);

    public abstract boolean isBlocked(int x0, int y0, int dirIndex);

    public abstract void reset();
}
