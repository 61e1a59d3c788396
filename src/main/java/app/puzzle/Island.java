package app.puzzle;

/**
 * The per-direction arrays are indexed through directionIndex. Directions are 0 to 7, and (d + 4)
 * % 8 is the opposite direction.
 */
public final class Island {
	public int		posX;
	public int		posY;

	public int[]	directions;

	public int		neighborCount;
	public int		directionCount;

	public int[]	builtBridges;
	public int		builtTotal;

	public int[]	wantedBridges;
	public int		wantedTotal;
	public int		wantedLinks;             // Number of neighbours linked by at least one wanted bridge

	public Island[]	neighbors;

	public boolean	marked;
	public boolean	wasComplete;
	public boolean	pending;
	public boolean	complete;

	public int		groupId;
	public boolean	enabled;

	public int[]	directionIndex;     // Richtungen zu Indizes

	public Island(final int posX, final int posY, int[] directions) {
		this.posX = posX;
		this.posY = posY;

		this.directions = directions;
		this.neighborCount = directions.length;
		this.directionCount = 8;

		this.builtBridges = new int[this.neighborCount];
		this.builtTotal = 0;
		this.wantedBridges = new int[this.neighborCount];
		this.wantedTotal = 0;
		this.wantedLinks = 0;
		
		this.neighbors = new Island[this.neighborCount];

		this.marked = false;
		this.wasComplete = false;
		this.pending = false;
		this.complete = false;

		this.groupId = -1;
		this.enabled = true;

		// Slots stay -1 for directions this island lacks. If a direction is listed twice, its
		// later index wins.
		this.directionIndex = new int[8];
		for (int i = 0; i < this.directionCount; i++) {
			this.directionIndex[i] = -1;
		}

		for (int i = 0; i < this.neighborCount; i++) {
			this.directionIndex[this.directions[i]] = i;
		}
	}

	public void updateComplete() {
		this.wasComplete = this.complete;
		// An island with no bridges never counts as complete.
		this.complete = this.builtTotal == this.wantedTotal && this.builtTotal > 0;
	}

	public boolean addBridge(int direction, int count) {
		boolean success = false;
		// count may be negative; it is added to the current wanted number.
		if (this.directionIndex[direction] != -1) {
			success = this.setWantedBridges(Integer.valueOf(direction),
					Integer.valueOf(this.wantedBridges[this.directionIndex[direction]] + count),
					true);
		}
		return success;
	}

	public int getWanted(int direction) {
		int d = this.directionIndex[direction];
		if (d == -1) {
			return 0;
		}
		return this.wantedBridges[d];
	}

	public int getBuilt(int direction) {
		int d = this.directionIndex[direction];
		if (d == -1) {
			return 0;
		}
		return this.builtBridges[d];
	}

	public Island getNeighbor(int direction) {
		int d = this.directionIndex[direction];
		if (d == -1) {
			return null;
		}
		return this.neighbors[d];
	}

	public void setNeighbor(int direction, Island island, boolean recursive) {
		int d = this.directionIndex[direction];
		if (d == -1) {
			return;
		}

		if (this.neighbors[d] == island) {
			return;
		}

		// Inserts this island's new neighbour between it and the old one. Suppose A points east to
		// C, and B is then set as A's east neighbour. C's west link is cleared, B links east to C,
		// and A links east to B.
		if (this.neighbors[d] != null && island != null) {
			// the old neighbour forgets this island and becomes the new island's neighbour
			this.neighbors[d].setNeighbor((direction + 4) % 8, null, false);
			island.setNeighbor(direction, this.neighbors[this.directionIndex[direction]], true);
		}
		this.neighbors[this.directionIndex[direction]] = island;
		if (recursive && island != null) {
			// add link on the other end
			island.setNeighbor((direction + 4) % 8, this, false);
		}
	}

	public void setBuilt(int direction, int count, boolean recursive) {
		int d = this.directionIndex[direction];
		if (d == -1 || this.neighbors[d] == null) {
			return;
		}

		// The mirrored call uses recursive false, and the equal-count check here ends the
		// exchange.
		if (count == this.builtBridges[d]) {
			return;
		}

		// update built bridges
		int delta = count - this.builtBridges[d];
		this.builtBridges[d] += delta;
		this.builtTotal += delta;

		this.updateComplete();

		if (recursive) {
			// Aktualisiere die Verbindung in die andere Richtung
			this.neighbors[this.directionIndex[direction]].setBuilt((direction + 4)
					% 8, count, false);
		}
	}

	// Update a group's data after changing wanted bridges.
	// 1. If this island is no longer complete, it leaves its group, and all
	// neighbouring islands of that group get new groups.
	// 2. If this island became complete, it joins the groups of its complete
	// neighbours; with two or more of them, all are joined to the largest.
	// Returns false if there is no neighbour in this direction.
	public boolean setWantedBridges(Integer direction, Integer wanted, boolean recursive) {
		// Fails without a neighbour in that direction. An unchanged count returns true without
		// touching groups.
		if (this.directionIndex[direction.intValue()] == -1
				|| this.neighbors[this.directionIndex[direction.intValue()]] == null) {
			return false;
		}

		if (this.wantedBridges[this.directionIndex[direction.intValue()]] == wanted.intValue()) {
			return true;
		}

		int delta = wanted.intValue()
				- this.wantedBridges[this.directionIndex[direction.intValue()]];
		this.wantedBridges[this.directionIndex[direction.intValue()]] = wanted.intValue();
		this.wantedTotal += delta;

		// Update the number of links to this island
		if (delta < 0 && wanted.intValue() == 0) {
			// Lost a link!
			--this.wantedLinks;
		} else if (delta > 0 && wanted.intValue() == delta) {
			// Gained a link!
			++this.wantedLinks;
		}

		this.updateComplete();

		// Groups change only when completeness flips. Board.freeFlags[g] holds group g's island
		// count (read by getGroupSize), and Board.freeCounters[g] its free-bridge count (read by
		// getGroupSum).
		if (this.enabled && Board.updatesEnabled
				&& this.wasComplete != this.complete) {

			if (this.complete == true) {
				// Vereinige die neue Gruppe mit den umliegenden Gruppen
				int[] groups = new int[this.neighborCount];
				for (int i = 0; i < this.neighborCount; ++i) {
					groups[i] = -1;
				}

				int[] sizes = new int[this.neighborCount];
				int[] indices = new int[this.neighborCount];

				// How many bridges are used in each new group
				int[] usedBridges = new int[this.neighborCount];
				int numGroups = 0; // Number of new groups
				int freeBridges = 0; // Number of free bridges inside the new groups

				// Each incomplete neighbour adds one free bridge per direction, whatever its
				// bridge count.
				for (int i = 0; i < this.neighborCount; ++i) {
					if (this.wantedBridges[i] == 0)
						continue;

					Island n = this.neighbors[i];
					if (!n.complete) {
						++freeBridges;
						continue;
					} else if (n.groupId == -1)
						continue;
					else {
						boolean found = false;
						for (int j = 0; j < groups.length; ++j) {
							if (groups[j] == n.groupId) {
								found = true;
								break;
							}
						}

						if (!found) {
							// A link just created by the initiating call (recursive true and
							// wanted equal to delta) is not counted as used. Older links and the
							// mirrored call are counted.
							if (this.directions[i] != direction.intValue()
									|| this.wantedBridges[i] > delta
									|| (this.wantedBridges[i] == delta && !recursive)) {
								usedBridges[numGroups]++;
							}
							groups[numGroups] = n.groupId;
							sizes[numGroups] = n.getGroupSize();
							indices[numGroups] = i;
							++numGroups;
						} else {
							if (this.directions[i] != direction.intValue()
									|| this.wantedBridges[i] > delta
									|| (this.wantedBridges[i] == delta && !recursive)) {
								int groupIndex = -1;
								for (int j = 0; j < groups.length; ++j) {
									if (groups[j] == n.groupId) {
										groupIndex = j;
										break;
									}
								}
								usedBridges[groupIndex]++;
							}
						}
					}
				}

				if (numGroups == 0) {
					// Keine benachbarte Gruppe: neue Gruppe mit den freien Brücken
					int newId = Board.nextId();
					this.groupId = newId;
					Board.freeFlags[newId] = 1;
					Board.freeCounters[newId] = freeBridges;
				} else if (numGroups == 1) {
					// Genau eine benachbarte Gruppe: dieser beitreten und die
					// freien Brücken anrechnen
					for (int i = 0; i < this.wantedBridges.length; ++i) {
						if (this.wantedBridges[i] <= 0)
							continue;
						Island n = this.neighbors[i];
						if (!n.complete
								&& n.hasGroupNeighbor(groups[0],
								(this.directions[i] + 4)
										% 8)) {
							--freeBridges;
						}
					}
					if (usedBridges[0] > 0) {
						--freeBridges;
					}
					this.groupId = groups[0];
					Board.freeFlags[this.groupId]++;
					Board.freeCounters[this.groupId] += freeBridges;
				} else {
					// Neue Basis für Gruppe definieren
					int maxId = -1, maxSize = 0; // Group n with the most islands
					for (int i = 0; i < numGroups; ++i) {
						int groupSize = sizes[i];
						// on a tie the first group is kept
						if (maxSize < groupSize) {
							maxSize = groupSize; // Remember only the biggest
							maxId = i; // Remember which index
						}
					}

					// Freie Brücken abziehen, die schon an eine der Gruppen grenzen
					for (int i = 0; i < this.wantedBridges.length; ++i) {
						if (this.wantedBridges[i] <= 0)
							continue;

						Island n = this.neighbors[i];
						if (n.complete)
							continue;

						if (n.hasGroupNeighbor(groups[maxId],
								(this.directions[i] + 4)
										% 8)) {
							--freeBridges; // grenzt bereits an die größte Gruppe
						} else if (recursive && this.wantedBridges[i] == delta
								&& this.directions[i] == direction.intValue()) {
							// Die neue Brücke: grenzt sie an eine der anderen Gruppen?
							for (int j = 0; j < numGroups; ++j) {
								if (j != maxId && n.hasGroupNeighbor(groups[j],
										(this.directions[i] + 4) % 8)) {
									--freeBridges;
									break;
								}
							}
						}
					}

					if (usedBridges[maxId] > 0) {
						--freeBridges;
					}

					this.groupId = groups[maxId];
					Board.freeFlags[this.groupId]++;
					Board.freeCounters[this.groupId] += freeBridges;

					// The other groups' members move into the largest group, and joinGroup moves
					// their counts with them.
					for (int i = 0; i < numGroups; ++i) {
						this.neighbors[indices[i]].joinGroup(this.groupId);
					}
				}
			} else {
				// Lösche alte Gruppe
				int oldGroup = this.groupId;
				this.groupId = -1;
				for (int i = 0; i < this.neighborCount; i++) {
					if (this.wantedBridges[i] != 0 || this.directions[i] == direction.intValue()) {
						Island n = this.neighbors[i];
						if (n.groupId == oldGroup) {
							n.joinGroup(Board.nextId());
						}
					}
				}
				if (oldGroup != -1) {
					Board.freeFlags[oldGroup] = 0;
					Board.freeCounters[oldGroup] = 0;
				}
			}
		}

		// Gegenseite der Brücke aktualisieren
		if (recursive) {
			// The other end repeats its own group update as part of this call.
			this.neighbors[this.directionIndex[direction.intValue()]].setWantedBridges(
					Integer.valueOf((direction.intValue() + 4) % 8),
					wanted, false);

		}

		return true;
	}

	/**
	 * Leaves the old group, clearing that group's free count once the group is empty. Recursion
	 * stops at islands already in g, so the spreading ends.
	 */
	public void joinGroup(int g) {
		if (!Board.updatesEnabled) {
			// Ohne Gruppenverwaltung gehört die Insel zu keiner Gruppe
			this.groupId = -1;
		}
		if (!Board.updatesEnabled || !this.complete || this.groupId == g) {
			return;
		}

		if (this.groupId != -1) {
			if (--Board.freeFlags[this.groupId] == 0)
				Board.freeCounters[this.groupId] = 0;
		}
		
		this.groupId = g;
		// Gruppengröße erhöhen
		Board.freeFlags[g]++;

		// Freie Brücken zu Inseln zählen, die noch nicht an die Gruppe grenzen
		for (int i = 0; i < this.wantedBridges.length; ++i) {
			if (this.wantedBridges[i] <= 0)
				continue;
			Island n = this.neighbors[i];
			// An incomplete neighbour is counted only if it does not already touch g through
			// another link, so no island is counted twice.
			if (!n.complete
					&& !n.hasGroupNeighbor(g, (this.directions[i] + 4) % 8)) {
				++Board.freeCounters[g];
			}
		}

		for (int i = 0; i < this.wantedBridges.length; ++i) {
			if (this.wantedBridges[i] <= 0)
				continue;

			Island n = this.neighbors[i];
			if (n.complete) {
				n.joinGroup(g); // Vollständige Nachbarn ebenfalls aufnehmen
			}
		}
	}

	/**
	 * excluding is the direction pointing back to the asking island.
	 */
	public boolean hasGroupNeighbor(int gid, int excluding) {
		for (int i = 0; i < this.directions.length; ++i) {
			if (this.directions[i] != excluding && this.wantedBridges[i] > 0
					&& this.neighbors[i].groupId == gid) {
				return true;
			}
		}
		return false;
	}

	public int getGroupSize() {
		// Returns 0 when the island is ungrouped or group updates are off.
		return (this.groupId != -1 && Board.updatesEnabled) ? Board.freeFlags[this.groupId]
				: 0;
	}

	public int getGroupSum() {
		return (this.groupId != -1 && Board.updatesEnabled) ? Board.freeCounters[this.groupId]
				: 0;
	}

	public boolean isSolved() {
		// Arbeite nur, wenn es Ausgefüllt ist
		if (!this.complete)
			return false;

		for (int d : this.directionIndex) {
			if (d != -1 && this.builtBridges[d] != this.wantedBridges[d])
				return false;
		}

		return true;

	}

	/**
	 * Clears wanted bridges only; built counts stay. Neighbours are reset with false, which clears
	 * all of their wanted bridges but stops after one level.
	 */
	public void reset(boolean alsoNeighbors) {
		for (int j = 0; j < this.wantedBridges.length; ++j) {
			if (this.wantedBridges[j] != 0) {
				this.wantedBridges[j] = 0;

				if (alsoNeighbors) {
					this.neighbors[j].reset(false);
				}
			}
		}

		this.wantedTotal = 0;
		this.wantedLinks = 0;
		this.updateComplete();
		this.groupId = -1;
	}

	@Override
	public String toString() {
		// For example, "3.5".
		return Integer.toString(this.posX) + "." + Integer.toString(this.posY);
	}
}
