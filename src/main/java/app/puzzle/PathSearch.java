/*
 * Depth-first search along wanted links for a path to a target island matched by its toString
 * text. A visited grid indexed by posX and posY stops revisits. Each reset clears the grid and
 * marks the origin, so no path runs back through it.
 */
package app.puzzle;

public final class PathSearch
{
	public Board _board;
	public Island _origin;
	public String _targetName;
	public boolean[][] _visited;
	
	public PathSearch(Board board, Island origin, Island target)
	{
		_board = board;
		_origin = origin;
		_targetName = target.toString();
		reset();
	}
	
	// returns true if the island was not visited before
	public final boolean markVisited(Island isl)
	{
		boolean result = false;
		if (!_visited[isl.posX][isl.posY])
		{
			_visited[isl.posX][isl.posY] = result = true;
		}
		return result;
	}
	
	public final void reset()
	{
		_visited = new boolean[_board.columns][_board.rows];
		markVisited(_origin);	
	}
	
	/**
	 * Returns false for a node already visited; with strongOnly set, only complete neighbors are
	 * followed or matched.
	 */
	public final boolean findPath(Island node, boolean strongOnly)
	{
		boolean result = false;
		if (markVisited(node))
		{
			for (int dir : node.directions)
			{
				if (node.getWanted(dir) <= 0) continue;
				Island nbr = node.getNeighbor(dir);

				if (strongOnly && !nbr.complete) continue;
				
				if (_targetName.equals(nbr.toString()))
				{
					result = true;
				}
				else
				{
					result = findPath(nbr, strongOnly);
				}
				if (result)
				{
					return result;
				}
			}
		}
		else return false;
		return result;
	}
}
