/*
 * Subclasses BridgeRule with fixed answers, so this rule never rejects a move. Its only side
 * effect is in recalculate, which walks every island and only acts once Board.generated is set.
 */
package app.puzzle;

/**
 * The standard rule: clears pending flags once a game has started. Every bridge is reported both
 * blocked and allowed.
 */
public final class StandardRule extends BridgeRule
{
	public StandardRule(Board board)
	{
		super (board, -1);
	}
	
	@Override
	public final void reset() { }
	
	@Override
	public final void recalculate()
	{
		if (Board.generated)
		{
			for (Island isl : board)
			{
				isl.pending = false;
			}
		}
	}
		
	@Override
	public final boolean isBlocked(int x, int y, int dir)
	{
		return true;
	}
	
	@Override
	public final boolean isAllowed(int x, int y, int dir)
	{
		return true;
	}

}
