/*
 * Picks a cut line that splits the board into a finished side and an open side. reset records
 * which posX and posY lines hold islands and their bounding box, and recalculate reads those
 * arrays, so reset must run first. recalculate scans inward from each edge over lines whose
 * islands are all complete and want bridges. If such lines exist, it places the cut at the nearest
 * line with an incomplete island and marks islands off that line as pending. Otherwise it marks as
 * pending each island not held by a surviving bounding-edge flag; isBlocked and isAllowed then
 * test bridges against these flags.
 */
package app.puzzle;

public final class CutSolver extends BridgeRule
{
	// current cut:
	public int _cutRow = -1;
	public int _cutCol = -1;
	/**
	 * _startRow/_startCol hold the innermost line of the leading run of complete lines, and
	 * _endRow/_endCol that of the trailing run; each is -1 when its run is empty.
	 */
	public int _startRow, _endRow, _startCol, _endCol;
	public boolean _hasOpenNeighbor;
	
	// previous cut and the side it was made from:
	public int _prevCutRow = -1;
	public int _prevCutCol = -1;
	/**
	 * True when the cut was taken from the low-index side, false for the high side; recalculate
	 * reuses it to cut from the same side again.
	 */
	public boolean _cutFront;
	
	// working state:
	public Boolean[] _rowOpen;		// true if row x has no islands
	public Boolean[] _colOpen;		// true if col y has no islands
	public boolean _cutFound;
	public int _minRow, _maxRow, _minCol, _maxCol;
	
	public CutSolver(Board board, int numCoasts)
	{
		super(board, numCoasts);
	}
	
	@Override
	public final void reset()
	{		
		if (board == null || !Board.generated) return;
		
		// The previous cut is kept so that recalculate can cut again from the same side.
		_prevCutRow = _cutRow;
		_prevCutCol = _cutCol;
		_cutRow = -1;
		_cutCol = -1;
		
		// _rowOpen is indexed by posX and sized by columns, _colOpen by posY and sized by rows; a
		// false entry means the line holds at least one island.
		_rowOpen = new Boolean[board.columns];
		_colOpen = new Boolean[board.rows];
		for (int x = 0; x < board.columns; x++) _rowOpen[x] = true;
		for (int y = 0; y < board.rows; y++) _colOpen[y] = true;
		
		// Bounds start past the opposite end so the first island sets both min and max; with no
		// islands _maxRow and _maxCol stay -1.
		_minRow = board.columns;
		_maxRow = -1;
		_minCol = board.rows;
		_maxCol = -1;		
		for (Island isl : board)
		{
			int x = isl.posX;
			int y = isl.posY;
			_rowOpen[x] = false;
			_colOpen[y] = false;
			if (_minRow == -1 || x < _minRow) _minRow = x;
			if (x > _maxRow) _maxRow = x;
			if (_minCol == -1 || y < _minCol) _minCol = y;
			if (y > _maxCol) _maxCol = y;
		}
	}
	
	@Override
	public final void recalculate()
	{
		Board board = this.board;
		int columns = board.columns;
		int rows = board.rows;
		
		Boolean[] rowOpen = new Boolean[columns]; // false once row x has an incomplete or finished island
		for (int x=0; x < columns; x++) rowOpen[x] = true;
		Boolean[] colOpen = new Boolean[rows];
		for (int y=0; y < rows; y++) colOpen[y] = true;
		
		_cutFound = false;
		int minOpenRow = columns;
		int maxOpenRow = -1;
		int minOpenCol = rows;
		int maxOpenCol = -1;
		
		int minLinkRow = columns;
		int maxLinkRow = -1;
		int minLinkCol = rows;
		int maxLinkCol = -1;

		int minRow = 1;
		int maxRow = 1;
		int minCol = 1;
		int maxCol = 1;
		
		// first pass through all islands:
		for (Island isl : board)
		{
			int total = isl.wantedTotal;
			int x = isl.posX;
			int y = isl.posY;
			
			if (!isl.complete) 
			{
				// An incomplete island closes its line and column for the scans below, and its
				// position widens the range of incomplete lines from which the cut line is taken.
				rowOpen[x] = colOpen[y] = false;
				if (minOpenRow > x) minOpenRow = x;
				if (maxOpenRow < x) maxOpenRow = x;				
				if (minOpenCol > y) minOpenCol = y;
				if (maxOpenCol < y) maxOpenCol = y;	
			}

			if (total <= 0)
			{
				// Islands with a wanted total of zero or less also close their lines and add no
				// links.
				rowOpen[x] = colOpen[y] = false;
				continue;
			}
		
			for (int dir : isl.directions)
			{
				if (isl.getWanted(dir) <= 0) continue;
				Island nbr = isl.getNeighbor(dir);
				int nx = nbr.posX;
				int ny = nbr.posY;
				
				// Each edge flag stays 1 only if every wanted link has an end on that bounding
				// edge of the island box; perimeter mode uses these flags.
				if (x != _minRow && nx != _minRow) minRow = 0;
				if (x != _maxRow && nx != _maxRow) maxRow = 0;
				if (y != _minCol && ny != _minCol) minCol = 0;
				if (y != _maxCol && ny != _maxCol) maxCol = 0;
				
				if (minLinkRow == -1 || minLinkRow > x) minLinkRow = x;
				if (minLinkRow > nx) minLinkRow = nx;
				if (maxLinkRow < x) maxLinkRow = x;
				if (maxLinkRow < nx) maxLinkRow = nx;
				if (minLinkCol == -1 || minLinkCol > y) minLinkCol = y;
				if (minLinkCol > ny) minLinkCol = ny;
				if (maxLinkCol < y) maxLinkCol = y;
				if (maxLinkCol < ny) maxLinkCol = ny;
				total -= isl.getWanted(dir);
				if (total == 0) break;	// don't bother checking other directions if all bridges found
			}
		}
		
		_startRow = -1;
		_endRow = -1;
		_startCol = -1;
		_endCol = -1;
		
		int leadingRows = 0;
		int trailingRows = 0;
		int leadingCols = 0;
		int trailingCols = 0;
		
		// count the occupied rows/cols at each end that are still open, up to the first closed one
		for (int row = 0; row < columns; row++)
		{
			// Lines empty at reset are skipped, and the run stops at the first line closed above,
			// so _startRow ends on the innermost fully complete line. Example: column 0 empty,
			// posX 1 complete, posX 2 incomplete gives leadingRows 1 and _startRow 1.
			if (_rowOpen[row]) continue;
			if (!rowOpen[row]) break;
			_cutFound = true;
			_startRow = row;
			leadingRows++;
		}
		for (int row = columns - 1; row > 0; row--)
		{
			if (_rowOpen[row]) continue;
			if (!rowOpen[row]) break;
			_cutFound = true;
			_endRow = row;
			trailingRows++;
		}
		for (int col = 0; col < rows; col++)
		{
			if (_colOpen[col]) continue;
			if (!colOpen[col]) break;
			_cutFound = true;
			_startCol = col;
			leadingCols++;
		}
		for (int col = rows - 1; col > 0; col--)
		{
			if (_colOpen[col]) continue;
			if (!colOpen[col]) break;
			_cutFound = true;
			_endCol = col;
			trailingCols++;
		}
		
		_hasOpenNeighbor = false;
		if (_cutFound)
		{		
			// if a cut was made before, try to cut again from the same side
			
			if (leadingRows > 0 && _cutFront && _prevCutRow != -1) _cutRow = minOpenRow;
			else if (trailingRows > 0 && !_cutFront && _prevCutRow != -1) _cutRow = maxOpenRow;
			else if (leadingCols > 0 && _cutFront && _prevCutCol != -1) _cutCol = minOpenCol;
			else if (trailingCols > 0 && !_cutFront && _prevCutCol != -1) _cutCol = maxOpenCol;
			
			else 
			{
				_cutCol = -1;
				_cutRow = -1;

				// With no reusable side, the longest run wins; ties go to leading rows, then
				// trailing rows, and leading cols beat trailing cols only when strictly longer.
				if (leadingRows >= trailingRows && leadingRows >= leadingCols && leadingRows >= trailingCols) 
				{
					_cutRow = minOpenRow;
					_cutFront = true;
				}
				else if (trailingRows >= leadingRows && trailingRows >= trailingCols && trailingRows >= leadingCols)
				{
					_cutRow = maxOpenRow;
					_cutFront = false;
				}
				else if (trailingCols < leadingCols)
				{
					_cutCol = minOpenCol;
					_cutFront = true;
				}
				else
				{
					_cutCol = maxOpenCol;
					_cutFront = false;
				}
			}
			
			for (Island isl : board)
			{
				// Only islands on the cut row or cut column stay non-pending, so isAllowed rejects
				// bridges between two islands off it.
				isl.pending = (isl.posX != _cutRow && isl.posY != _cutCol);
				// _hasOpenNeighbor turns true once an island not beyond the cut has a wanted link
				// to another island not beyond it; isBlocking then also counts the boundary line.
				if (!_hasOpenNeighbor && isl.wantedTotal > 0 && !beyondCut(isl))
				{
					for (int dir : isl.directions)
					{
						if (isl.getWanted(dir) <= 0) continue;
						if (!beyondCut(isl.getNeighbor(dir)))
						{
							_hasOpenNeighbor = true;
						}
					}
				}
			}
			
			return;
		}
		_cutCol = -1;
		_cutRow = -1;
		
		// otherwise, we are in perimeter solving mode:
		for (Island isl : board)
		{
			// An island on a bounding edge whose flag survived stays non-pending; every other
			// island becomes pending.
			isl.pending = false;
			if ((minRow != 0 && isl.posX == _minRow) ||
				(maxRow != 0 && isl.posX == _maxRow) ||
				(minCol != 0 && isl.posY == _minCol) ||
				(maxCol != 0 && isl.posY == _maxCol))
			{
				continue;
			}
			isl.pending = true;
		}
	}
	
	/**
	 * Returns true whenever no cut was found; with a cut, returns true only when neither end of
	 * the bridge is a blocking island.
	 */
	@Override
	public final boolean isBlocked(int x, int y, int dir)
	{
		// with a cut, neither island may be a blocking island
		return !_cutFound || (!isBlocking(board.getIsland(x, y)) && !isBlocking(board.getIsland(x, y).getNeighbor(dir)));
	}
	
	@Override
	public final boolean isAllowed(int x, int y, int dir)
	{
		// false means reject due to blocking candidate bridge
		Island isl = board.getIsland(x, y);
		// Rejects when either end is blocking or when both ends are pending.
		Island rhsIsl = isl.getNeighbor(dir);
		
		return (isBlocking(isl) || isBlocking(rhsIsl) || (isl.pending && rhsIsl.pending)) ? false : true;
	}
	
	public final void onDone()
	{
		
	}
	
	// a complete island lying before the open rows/cols on the side of the cut
	public final boolean isBlocking(Island isl)
	{
		// Only complete islands can block; the row test applies when a cut row is set, otherwise
		// the column test.
		if (!isl.complete) return false;
		int x = isl.posX;
		int y = isl.posY;
		if (_cutRow != -1)
		{
			if (_cutFront)
			{
				// Example: a front cut with _startRow 2 blocks complete islands at posX 0 or 1,
				// and those at posX 2 as well when _hasOpenNeighbor is set.
				return (_startRow > x || (_hasOpenNeighbor && _startRow == x));
			}
			else
			{
				return (_endRow < x || (_hasOpenNeighbor && _endRow == x));
			}
		}
		if (_cutFront)
		{
			return (_startCol > y || (_hasOpenNeighbor && _startCol == y));
		}
		else
		{
			return (_endCol < y || (_hasOpenNeighbor && _endCol == y));
		}
	}
	
	public final boolean beyondCut(Island isl)
	{
		// The test is strict on the chosen side, so islands lying on the cut line itself are never
		// beyond it.
		boolean result = false;
		int x = isl.posX;
		int y = isl.posY;
		if (_cutRow != -1)
		{
			if (_cutFront)
			{
				result = _cutRow > x;
			}
			else
			{
				result = _cutRow < x;
			}
		}
		else if (_cutFront)
		{
			result = (_cutCol > y);
		}
		else
		{
			result = (_cutCol < y);
		}
		
		return result;
	}
	
}
