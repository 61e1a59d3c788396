/*
 * Marks islands with no wanted bridges as pending once any island wants one, and rejects bridges
 * between two pending islands. A bridge is blocked outright when more than one is wanted that way
 * or either end wants only one; otherwise it is blocked only if the far end is reachable through
 * another neighbor.
 */
package app.puzzle;

public final class ThreeHalvesSolver extends BridgeRule
{
	
	public ThreeHalvesSolver(Board board)
	{
		super (board, -1);
	}
	
	@Override
	public final void reset() { }
	
	@Override
	public final void recalculate()
	{
		boolean foundCurrent = false;
		for (Island isl : board)
		{
			isl.pending = false;
			if (isl.wantedTotal > 0)
			{
				foundCurrent = true;
				break;
			}
		}
			
		if (foundCurrent)
		{
			for (Island isl : board)
			{
				isl.pending = (isl.wantedTotal == 0);
			}
		}
	}
	
	@Override
	public final int scaleValue(int value)
	{
		// Integer scaling by one and a half, rounded down: 5 gives 7.
		return value * 3 / 2;
	}
	
	@Override
	public final boolean isBlocked(int x, int y, int dir)
	{
		Island rhsIsl = board.getIsland(x, y).getNeighbor(dir);
		Island endpoint = board.getIsland(x, y);		
		int wantedV = endpoint.getWanted(dir);
		
		if (wantedV > 1 ||
			endpoint.wantedTotal == 1 ||
			rhsIsl.wantedTotal == 1)
		{
			return true;
		}
		
		// a single bridge is only allowed if the neighbor can still be reached
		// from this island through one of its other neighbors:
		PathSearch pathSearch = new PathSearch(board, endpoint, rhsIsl);

		// Visited marks are never reset inside this loop, so each island is explored at most once
		// across all neighbors.
		for (int dir2 : endpoint.directions)
		{
			if (dir2 == dir) continue;
			if (endpoint.getWanted(dir2) > 0 && endpoint.getNeighbor(dir2) != null)
			{
				if (pathSearch.findPath(endpoint.getNeighbor(dir2), false))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public final boolean isAllowed(int x, int y, int dir)
	{
		Island curIsl = board.getIsland(x, y);
		Island rhsIsl = curIsl.getNeighbor(dir);

		if (curIsl.pending && rhsIsl.pending)
		{
			return false;
		}

		return true;
	}

}
