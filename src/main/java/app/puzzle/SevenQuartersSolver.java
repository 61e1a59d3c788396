package app.puzzle;

/**
 * Tests a candidate bridge as if it were built. Islands must stay tied to an endpoint, and
 * complete neighbors must stay connected.
 */
public final class SevenQuartersSolver extends BridgeRule
{
	// per cell: true if the island there is not tied to an endpoint
	public Boolean[][] _cellFlags;
	
	public SevenQuartersSolver(Board board)
	{
		super (board, -1);
	}
	
	@Override
	public final void reset() { }
	
	@Override
	public final void recalculate()
	{
		boolean foundCurrent = false;
		boolean foundEndpoint = false;
		boolean foundLINC = false;
		int bestLINC = 0;
		for (Island isl : board)
		{
			isl.pending = false;
			if (isl.wantedTotal > 0)
			{
				// bestLINC is the highest wantedLinks among islands that want bridges. foundLINC
				// is true when that maximum is shared.
				if (isl.wantedLinks > bestLINC)
				{
					bestLINC = isl.wantedLinks;
					foundLINC = false;
				}
				else if (isl.wantedLinks == bestLINC)
				{
					foundLINC = true;
				}
				
				if (isl.complete)
				{
					foundCurrent = true;
					foundEndpoint = true;
				}
				else
				{
					foundCurrent = true;
				}
			}
		}
			
		if (foundCurrent)
		{
			// A shared maximum above 1 is raised by one so that no island matches it. For example,
			// two islands at 3 give 4.
			if (foundLINC && bestLINC > 1) 
			{
				bestLINC++;
			}
			
			for (Island isl : board)
			{
				boolean endpoint1 = isl.complete;
				if (!endpoint1 && isl.wantedTotal > 0)
				{
					// When a complete island exists, an incomplete island counts as an endpoint
					// only if it wants a bridge to a complete neighbor.
					if (foundEndpoint)
					{
						// linked to a complete island?
						for (int dir : isl.directions)
						{
							if (isl.getWanted(dir) > 0 && isl.getNeighbor(dir) != null && isl.getNeighbor(dir).complete)
							{
								endpoint1 = true;
								break;
							}
						}
					}
					else
					{
						endpoint1 = (isl.wantedLinks == bestLINC);
					}
				}
				// Incomplete islands that want no bridges always end up pending.
				isl.pending = !endpoint1;
			}
		}
	}
	
	@Override
	public final boolean isBlocked(int x, int y, int dir)
	{
		Island rhsIsl = board.getIsland(x, y).getNeighbor(dir);
		Island endpoint = board.getIsland(x, y);	
		Island curIsl = endpoint;
		
		// Directions run 0 to 7, so adding 4 turns back along the bridge: 2 gives 6.
		int origin = (dir + 4) % 8;
		
		// a single bridge between two islands that both need more bridges
		// must not be the only path between them
		if (board.getIsland(x, y).getWanted(dir) == 1 &&
				board.getIsland(x, y).wantedTotal > 1 &&
				board.getIsland(x, y).getNeighbor(dir).wantedTotal > 1)
		{
			// check if endpoint is part of a cycle
			PathSearch pathSearch = new PathSearch(board, board.getIsland(x, y), board.getIsland(x, y).getNeighbor(dir));

			boolean found = false;
			for (int dir2 : board.getIsland(x, y).directions)
			{
				if (dir2 == dir) continue;
				if (board.getIsland(x, y).getWanted(dir2) > 0)
				{
					pathSearch.reset();
					if (pathSearch.findPath(board.getIsland(x, y).getNeighbor(dir2), false))
					{
						found = true;
						break;
					}
				}
			}
			// If no other route joins the two islands, the bridge is not blocked.
			if (!found) return false;
		}
		
		// collect the other neighbors of both islands and note which are complete
		// and still need more than the bridge towards them:
		Island[] islands = new Island[2*board.numCoasts];
		Boolean[] isStrongs = new Boolean[2*board.numCoasts];
		int arrayIndex = 0;
		// The tested bridge is skipped from both ends: dir on the first island and origin on the
		// second.
		int skipDir = dir;
		
		for (int j=0; j < 2; j++)
		{
			Island isl = j==0 ? curIsl : rhsIsl;
			for (int dir2 : isl.directions)
			{
				if (dir2 == skipDir) continue;
				if (isl.getWanted(dir2) > 0)
				{
					Island nbr = isl.getNeighbor(dir2);
					islands[arrayIndex] = nbr;
					// A strong neighbor is complete and wants more bridges overall than the ones
					// towards this island.
					isStrongs[arrayIndex] = nbr.complete && nbr.wantedTotal > isl.getWanted(dir2); 
					arrayIndex++;
				}
			}
			skipDir = origin;
		}
		
		// does the bridge give either island its last missing bridge?
		boolean curCompletes = curIsl.wantedTotal == curIsl.builtTotal + 1;
		boolean rhsCompletes = rhsIsl.wantedTotal == rhsIsl.builtTotal + 1;
	
		_cellFlags = new Boolean[board.columns][board.rows];
		
		// Islands are matched by their string form. done1 and done2 let each end match at most
		// once.
		String ch1 = curIsl.toString();
		String ch2 = rhsIsl.toString();
		
		// first pass, as if the bridge were built:
		boolean done1 = false;
		boolean done2 = false;
		int bestLINC = 0;
		boolean foundCurrent = false;
		boolean foundLINC = false;
		boolean foundEndpoint = false;
		
		for (Island isl : board)
		{
			int wTotal = isl.wantedTotal;
			boolean endpoint1 = isl.complete;
			boolean oneDirection = false;
			
			if (!done1 && isl.toString().equals(ch1))
			{
				// The end loses the tested bridge. A complete end stops counting as an endpoint
				// here, and an incomplete one counts only if this is its last missing bridge.
				wTotal--;
				// oneDirection means the tested bridge uses up the only bridge wanted that way, so
				// one link is subtracted.
				oneDirection = isl.getWanted(dir) == 1;
				if (endpoint1)
				{
					endpoint1 = false;
				}
				else if (isl.wantedTotal == isl.builtTotal + 1)
				{
					endpoint1 = true;
				}
				done1 = true;
			}
			else if (!done2 && isl.toString().equals(ch2))
			{
				wTotal--;
				oneDirection = isl.getWanted(origin) == 1;
				if (endpoint1)
				{
					endpoint1 = false;
				}
				else if (isl.wantedTotal == isl.builtTotal + 1)
				{
					endpoint1 = true;
				}
				done2 = true;
			}
				
			if (wTotal > 0)
			{
				int linc = isl.wantedLinks - (oneDirection ? 1 : 0);
				if (linc > bestLINC)
				{
					bestLINC = linc;
					foundCurrent = true;
					foundLINC = false;
				}
				else
				{
					foundCurrent = true;
					if (linc == bestLINC)
					{
						foundLINC = true;
					}
				}
			}
			
			if (endpoint1)
			{
				foundEndpoint = true;
			}
		}
		
		// second pass: flag every island that would not be tied to an endpoint
		if (foundCurrent)
		{
			if (foundLINC && bestLINC > 1)
			{
				bestLINC++;
			}
			
			done1 = false;
			done2 = false;
			for (Island isl : board)
			{
				boolean endpoint1 = isl.complete;
				int wTotal = isl.wantedTotal;
				int bridgeDir;
				boolean oneDirection;
				
				if (!done1 && isl.toString().equals(ch1))
				{
					wTotal--;
					oneDirection = isl.getWanted(dir) == 1;
					// In this pass, each end counts as an endpoint only if the bridge completes
					// it.
					endpoint1 = curCompletes;
					bridgeDir = dir;
					done1 = true;
				}
				else if (!done2 && isl.toString().equals(ch2))
				{
					wTotal--;
					oneDirection = isl.getWanted(origin) == 1;
					endpoint1 = rhsCompletes;
					bridgeDir = origin;
					done2 = true;
				}
				else
				{
					bridgeDir = -1;
					oneDirection = false;
				}
				
				if (!endpoint1 && wTotal > 0)
				{
					if (foundEndpoint)
					{
						for (int dir2 : isl.directions)
						{
							if (isl.getWanted(dir2) <= 0) continue;
							// a neighbor reached only through the tested bridge doesn't count
							if (dir2 == bridgeDir && isl.getWanted(dir2) <= 1) continue;
							Island nbr = isl.getNeighbor(dir2);
							if (nbr == null) continue;
							// Neighbors that are one of the two ends use their simulated status.
							boolean nbrEndpoint = nbr.toString().equals(ch1) ? curCompletes
									: nbr.toString().equals(ch2) ? rhsCompletes : nbr.complete;
							if (nbrEndpoint)
							{
								endpoint1 = true;
								break;
							}
						}
					}
					else
					{
						endpoint1 = (isl.wantedLinks - (oneDirection ? 1 : 0) == bestLINC);
					}
				}
				
				_cellFlags[isl.posX][isl.posY] = !endpoint1;
			}
		}
		
		// Each collected neighbor is checked, even when it is the only one.
		if (arrayIndex > 0)
		{
			for (int i=0; i < arrayIndex; i++)
			{
				// two linked islands may not both be left without an endpoint
				Island nbr = islands[i];
				if (_cellFlags[nbr.posX][nbr.posY])
				{
					for (int dir2 : islands[i].directions)
					{
						if (islands[i].getWanted(dir2) > 0 &&
								_cellFlags[islands[i].getNeighbor(dir2).posX][islands[i].getNeighbor(dir2).posY])
						{
							return false;
						}
					}
				}
				
				// strong neighbors must stay connected through complete islands
				if (i < arrayIndex - 1 && isStrongs[i])
				{
					// curIsl is the search origin, so paths never pass through it. rhsIsl is also
					// excluded when complete, and only complete islands may be crossed.
					PathSearch pathSearch = new PathSearch(board, curIsl, islands[i]);
					for (int j=i+1; j < arrayIndex; j++)
					{
						if (isStrongs[j])
						{
							pathSearch.reset();
							if (rhsIsl.complete)
							{
								pathSearch.markVisited(rhsIsl);
							}
							if (!pathSearch.findPath(islands[j], true))
							{
								return false;
							}
						}
					}
				}
			}
		}

		return true;
	}
	
	@Override
	public final boolean isAllowed(int x, int y, int dir)
	{
		// false means reject due to isthmus
		Island curIsl = board.getIsland(x, y);
		Island rhsIsl = curIsl.getNeighbor(dir);
		
		if (curIsl.pending && rhsIsl.pending)
		{
			return false;
		}
		
		// Index 0 skips the bridge on curIsl, and index 1 skips its reverse on rhsIsl.
		int[] dirs = { dir, (dir + 4) % 8 };

		Island[] islands = new Island[2*board.numCoasts];
		int arrayIndex = 0;
		
		for (int j=0; j < 2; j++)
		{
			Island isl = j==0 ? curIsl : rhsIsl;
	
			// collect the complete neighbors of a complete endpoint
			if (isl.complete)
			{
				for (int dir2 : isl.directions)
				{
					if (dir2 == dirs[j]) continue;
					if (isl.getWanted(dir2) > 0 && isl.getNeighbor(dir2).complete)
					{
						islands[arrayIndex] = isl.getNeighbor(dir2);
						arrayIndex++;
					}
				}
			}
		}
		
		// Every pair of collected neighbors must stay joined through complete islands without
		// crossing either end. A single failure rejects the bridge.
		if (arrayIndex > 0)
		{
			// check all pairs of non-pending islands:
			for (int i=0; i < arrayIndex; i++)
			{
				PathSearch pathSearch = new PathSearch(board, curIsl, islands[i]);
				for (int j=i+1; j < arrayIndex; j++)
				{
					// path must not go through rhsIsl
					pathSearch.reset();
					if (rhsIsl.complete)
					{
						pathSearch.markVisited(rhsIsl);
					}
					if (!pathSearch.findPath(islands[j], true))
					{
						return false;
					}
				}
			}
		}

		return true;
	}
	
	@Override
	public final int scaleValue(int value)
	{
		// Integer division truncates, so 5 gives 8.
		return value * 7 / 4;
	}

}
