/*
 * Holds a grid-based bridge puzzle and drives its generation, play, solving and saving. startGame
 * fixes the size and direction set, clears the grid, resets the log format and picks a challenge
 * rule, while placeIsland and generateBridges fill the grid and record a random solution as built
 * bridge counts. Player moves enter through tryAddBridge and tryRemoveBridge, which resolve a drag
 * vector to a direction and call addBridges or removeBridge. Those keep blockedMarks, the undo log
 * and completedIslands in step, then call notifySolved. solveFrom, propagate and solveNextIsland
 * form a backtracking solver over the same methods, and static id tables shared through
 * getInstance back assignIslandIds.
 */
package app.puzzle;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import snapshot.BoardSnapshot;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

/**
 * Iteration yields the non-null islands of cells through IslandIterator, so every whole-board pass
 * below (reset, save, solve, line checks) skips empty cells.
 */
public final class Board implements Iterable<Island> {
    /**
     * Indexed [x][y] with x below columns and y below rows; a null entry is open water that
     * bridges may cross.
     */
    public Island[][] cells;
    public int columns = 0;
    public int rows = 0;
    public int numCoasts = 0;
    public int maxBridgesPerCoast = 0;
    public int maxBridgeLength = 0;
    /**
     * Direction codes usable on this board, kept in ascending order because stepX and stepY look
     * them up with Arrays.binarySearch; the opposite of any code d is (d + 4) % 8.
     */
    public int[] directions;
    /**
     * Left unchanged by startGame for coast counts that have no direction set, so it keeps the
     * previous game's value in those cases.
     */
    public int directionCount;
    /**
     * Per cell, -1 when no bridge runs over it, otherwise the direction code of the bridge that
     * does; markPath writes it and isPathClear reads it.
     */
    public int[][] blockedMarks;
    /**
     * Cleared while many bridge counts are rewritten at once (restore, recomputeCounts) and set
     * again before group ids are rebuilt.
     */
    public static boolean updatesEnabled;
    public static boolean generated;
    public static boolean initialized;
    public boolean scoreGranted = false;
    public Context context;
    /**
     * Compared with random.nextInt(99), which yields 0 to 98, so a value of 50 opens a coast on 50
     * of 99 outcomes.
     */
    public int netDensity = 50;
    public Random random;
    public boolean noCrossing;
    /**
     * Counts islands made by placeIsland; it also sizes the id tables in resetIdArrays and is the
     * target for isSolved.
     */
    public int islandCount = 0;
    /**
     * Raised and lowered by addBridges, removeBridge and adjustCompletedCount when an island
     * enters or leaves the complete-and-solved state.
     */
    public int completedIslands = 0;
    /**
     * Concatenation of fixed-width entries, each entryWidth characters long, built by logMove with
     * logFormat.
     */
    public String undoLog;
    /**
     * Number of entries in undoLog that count; text beyond entryCount * entryWidth is dropped on
     * the next logMove.
     */
    public int entryCount;
    public int entryWidth;
    public int colDigits;
    public int rowDigits;
    public int stepDigits;
    public String logFormat;
    /**
     * Code of the active rule; setChallenge maps it to the object held in challengeRules.
     */
    public int challenge = 0;
    public BridgeRule challengeRules;
    /**
     * Read in order as percentages for one, two, three bridges and so on when generateBridges
     * rolls a bridge count; saveState stores the first maxBridgesPerCoast entries.
     */
    public int[] coastProbabilities;
    public static Board instance;
    /**
     * Position where nextId starts its circular scan of freeFlags.
     */
    public static int nextFreeIndex;
    /**
     * freeFlags and freeCounters are rebuilt with islandCount slots by resetIdArrays; a zero flag
     * marks a slot nextId may hand out.
     */
    public static int[] freeFlags;
    public static int[] freeCounters;
    /**
     * List of challenge codes; randomizeChallenge draws from it, leaving out a trailing 9999 when
     * more than one entry exists, so it must not be empty.
     */
    public int[] challenges = new int[0];
    public int randomSeed = 0;
    /**
     * Set by solveFrom when it fills a coast that had no built bridges.
     */
    public boolean pendingPriority = false;

    /**
     * Handles a drag of (px, py) from cell (x, y). If the drag starts on water, the nearest island
     * behind it, in the opposite direction, becomes the origin, so dragging from the middle of a
     * gap still lands on an island. The move is then checked with challenge rules on and logged.
     */
    public final boolean tryAddBridge(int x, int y, int px, int py) {
        boolean didChange = false;
        // Returns -1 for a zero vector or when the board's direction set has no mapping, and then
        // nothing changes.
        int direction = this.directionOf(px, py);
        if(direction != -1) {
            // After this step (x, y) may still be empty when no island lies behind, which the null
            // check below catches.
            if(this.cells[x][y] == null) {
                Island neighbor = this.findIslandInDirection(x, y, (direction + 4) % 8);
                if(neighbor != null) {
                    x = neighbor.posX;
                    y = neighbor.posY;
                }
            }

            // The last argument to addBridges is 1, so each accepted drag adds a single bridge.
            if(this.cells[x][y] != null && this.canAddBridge(x, y, direction, true)) {
                didChange = this.addBridges(true, x, y, direction, 1);
            }
        }

        return didChange;
    }

    /**
     * Walks one cell at a time from (posX, posY), excluding the start cell, and returns the first
     * island met or null at the board edge. A -1 from stepX or stepY counts as off the board, so
     * unsupported directions give null at once.
     */
    public final Island findIslandInDirection(int posX, int posY, int directionIdx) {
        do {
            posX = this.stepX(posX, directionIdx, 1);
            posY = this.stepY(posY, directionIdx, 1);
            // This bounds test must run before cells is read in the loop condition.
            if(posX < 0 || posX >= this.columns || posY < 0 || posY >= this.rows) {
                return null;
            }
        } while(this.cells[posX][posY] == null);

        return this.cells[posX][posY];
    }

    /**
     * Resets the board for a new game of the given size and rules. The grid is replaced by an
     * empty one, so islands and bridges are added afterwards; islandCount is zeroed before
     * resetBoard, which then sizes the id tables to zero slots. initialized is cleared here and is
     * not set again by this method, so saveState and notifySolved do nothing until other code sets
     * it.
     */
    public final void startGame(int columns, int rows, int numCoasts, int maxBridgesPerCoast, int[] coastProbabilities, int netDensity, int maxBridgeLength, int[] challenges, int randomSeed) {
        initialized = false;
        this.columns = columns;
        this.rows = rows;
        this.numCoasts = numCoasts;
        this.netDensity = netDensity;
        this.maxBridgesPerCoast = maxBridgesPerCoast;
        this.maxBridgeLength = maxBridgeLength;
        this.coastProbabilities = coastProbabilities;

        this.scoreGranted = false;
        this.challenges = challenges;
        this.randomSeed = randomSeed;

        // Three and six coasts share the six-direction set; placeIsland gives each island three of
        // them when numCoasts is 3. Four coasts use the axis directions 0, 2, 4, 6, and eight
        // coasts use all codes.
        switch(numCoasts) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 7:
            default:
                break;
            case 3:
            case 6:
                this.directionCount = 6;
                this.directions = new int[]{0, 1, 3, 4, 5, 7};
                break;
            case 4:
                this.directionCount = numCoasts;
                this.directions = new int[]{0, 2, 4, 6};
                break;
            case 8:
                this.directionCount = numCoasts;
                this.directions = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        }

        // islandCount must be zero before cells is reallocated, because placeIsland counts up from
        // here.
        this.islandCount = 0;
        this.cells = new Island[columns][rows];

        // Runs before initFormat because resetBoard builds blockedMarks from the new columns and
        // rows.
        this.resetBoard();
        this.initFormat();
        generated = true;
        // Uses a fresh unseeded Random, not randomSeed, so the chosen rule varies between calls
        // with the same seed.
        this.randomizeChallenge();
    }

    /**
     * Handles a removing drag of (directionX, directionY) from (x, y). On an island, the drag
     * direction picks the coast. On water, only the first half of the direction list is searched,
     * because a bridge over the cell is found from either end: with four coasts, up and right find
     * islands whose bridge points back down or left.
     */
    public final boolean tryRemoveBridge(int x, int y, int directionX, int directionY) {
        int direction = this.directionOf(directionX, directionY);
        if(this.cells[x][y] == null) {
            // No island here: look for an island whose wanted bridge crosses this cell
            direction = -1;
            // Breaks at the first match, so when two bridges cross the cell the earlier direction
            // in the list wins.
            for(int i = 0; i < this.directions.length / 2; ++i) {
                Island neighbor = this.findIslandInDirection(x, y, this.directions[i]);
                if(neighbor != null && neighbor.getWanted((this.directions[i] + 4) % 8) > 0) {
                    x = neighbor.posX;
                    y = neighbor.posY;
                    direction = (this.directions[i] + 4) % 8;
                    break;
                }
            }
        }

        boolean didChange = false;
        // direction is -1 either from a zero drag or from a water cell with no bridge found, and
        // then nothing changes.
        if(direction != -1) {
            if(this.cells[x][y] == null) {
                Island neighbor = this.findIslandInDirection(x, y, (direction + 4) % 8);
                if(neighbor != null) {
                    x = neighbor.posX;
                    y = neighbor.posY;
                }
            }

            Island currentIsland = this.cells[x][y];
            // The move is refused unless the coast has at least one wanted bridge, a neighbor
            // exists and the active rule's isBlocked returns true for this coast.
            if(currentIsland != null && currentIsland.getWanted(direction) != 0 && this.cells[x][y].getNeighbor(direction) != null && this.challengeRules.isBlocked(x, y, direction)) {
                didChange = this.removeBridge(x, y, direction, true);
            }
        }

        return didChange;
    }

    /**
     * Writes the whole game to the settings database: sizes, rule, challenge list, seed, score
     * flag, undo log, coast probabilities and one row per bridge. Does nothing unless context is
     * set and initialized is true.
     */
    public final void saveState() {
        if(context != null && initialized) {
            SettingsDatabase dbHelper = new SettingsDatabase(context);

            dbHelper.putSetting("numColumns", this.columns);
            dbHelper.putSetting("numRows", this.rows);
            dbHelper.putSetting("numCoasts", this.numCoasts);
            dbHelper.putSetting("maxBridgesPerCoast", this.maxBridgesPerCoast);
            dbHelper.putSetting("maxBridgeLength", this.maxBridgeLength);
            dbHelper.putSetting("netDensity", this.netDensity);
            dbHelper.putSetting("challenge", this.challenge);

            // Challenge i is stored under selectedChallenge for i = 0 and selectedChallenge_i
            // otherwise, each by update and, when no row matched, insert.
            int[] challenges = this.challenges;
            SQLiteDatabase gameDataKontext = dbHelper.getWritableDatabase();
            String bezeichnung;
            boolean missing = false;
            int i;
            for(i = 0; i < challenges.length; ++i) {
                ContentValues settingValue = new ContentValues();
                settingValue.put("wert", challenges[i]);
                bezeichnung = "selectedChallenge";
                if(i > 0) {
                    bezeichnung = "selectedChallenge_" + i;
                }

                if(gameDataKontext.update("settings", settingValue, "bezeichnung = ?", new String[]{bezeichnung}) == 0) {
                    settingValue.put("bezeichnung", bezeichnung);
                    gameDataKontext.insert("settings", null, settingValue);
                    missing = true;
                }
            }

            // Only when every key already existed can older, longer lists remain, so rows from
            // index challenges.length upward are deleted until one delete removes nothing; stored
            // three and now one means updating selectedChallenge, deleting _1 and _2 and stopping
            // at _3.
            if(!missing) {
                while(true) {
                    bezeichnung = i > 0 ? "selectedChallenge_" + i : "selectedChallenge";
                    if(gameDataKontext.delete("settings", "bezeichnung = ?", new String[]{bezeichnung}) <= 0) {
                        break;
                    }
                    ++i;
                }
            }

            dbHelper.putSetting("randomSeed", this.randomSeed);

            // Stored as 1 or 0 so that a reloaded game does not grant the score a second time.
            if(this.scoreGranted) {
                dbHelper.putSetting("scoreGranted", 1);
            } else {
                dbHelper.putSetting("scoreGranted", 0);
            }

            String undoStack = this.undoLog;

            gameDataKontext = dbHelper.getWritableDatabase();

            ContentValues settingValue = new ContentValues();
            settingValue.put("wert", undoStack);
            if(gameDataKontext.update("stringsettings", settingValue, "bezeichnung = ?", new String[]{"undoStack"}) == 0) {
                settingValue.put("bezeichnung", "undoStack");
                gameDataKontext.insert("stringsettings", null, settingValue);
            }

            // Assumes coastProbabilities has at least maxBridgesPerCoast entries; a shorter array
            // throws ArrayIndexOutOfBoundsException here.
            for(i = 0; i < this.maxBridgesPerCoast; ++i) {
                dbHelper.putSetting("bridgesPerCoastProbability" + (i + 1), this.coastProbabilities[i]);
            }

            // The bridge table is emptied first so the rows below are the complete set for this
            // board.
            dbHelper.getWritableDatabase().execSQL("DELETE FROM bruecken;");

            dbHelper.getReadableDatabase().rawQuery("SELECT * FROM bruecken WHERE gewollt <> 0 OR gebaut <> 0 ORDER BY x ASC, y ASC, richtung ASC;", new String[0]).close();

            Iterator<Island> islands = this.iterator();

            while(islands.hasNext()) {
                Island currentNode = islands.next();
                boolean hasValues = false;

                // Only directions below 4 are saved, so each bridge is stored from one end only;
                // the opposite end can be rebuilt from it.
                for(int direction : currentNode.directions) {
                    if(direction < 4) {
                        int builtBridges = currentNode.getBuilt(direction);
                        int wantedBridges = currentNode.getWanted(direction);
                        if(builtBridges > 0 || wantedBridges > 0) {
                            dbHelper.insertBridge(currentNode.posX, currentNode.posY, direction, builtBridges, wantedBridges);
                            hasValues = true;
                        }
                    }
                }

                // An island with no bridges still gets a row with direction 0 and zero counts, so
                // its position survives a reload.
                if(!hasValues) {
                    dbHelper.insertBridge(currentNode.posX, currentNode.posY, 0, 0, 0);
                }
            }

        }
    }

    /**
     * Unknown codes fall back to StandardRule; option reaches only CutSolver, and
     * randomizeChallenge passes -1.
     */
    public final void setChallenge(int challenge, int option) {
        this.challenge = challenge;
        switch(challenge) {
            case 0:
            default:
                this.challengeRules = new StandardRule(this);
                break;
            case 1:
                this.challengeRules = new MinimumRule(this);
                break;
            case 2:
                this.challengeRules = new MaximumRule(this);
                break;
            case 3:
                this.challengeRules = new ThreeHalvesSolver(this);
                break;
            case 4:
                this.challengeRules = new SevenQuartersSolver(this);
                break;
            case 5:
                this.challengeRules = new CutSolver(this, option);
        }

    }

    /**
     * Sets the wanted count on one coast to count without logging or notifySolved, used when
     * rebuilding counts in bulk. It keeps blockedMarks and completedIslands consistent the same
     * way addBridges and removeBridge do, and returns early when the cell is empty or the coast
     * has no neighbor.
     */
    public final void adjustCompletedCount(Island island, int direction, int count) {
        int x = island.posX;
        int y = island.posY;
        if(this.cells[x][y] != null) {
            Island neighbor = this.cells[x][y].getNeighbor(direction);
            if(neighbor != null) {
                boolean wasSolved = this.cells[x][y].isSolved();
                boolean wasComplete = this.cells[x][y].complete;
                boolean neighborWasSolved = neighbor.isSolved();
                boolean neighborWasComplete = neighbor.complete;
                boolean hadBridge = this.cells[x][y].getWanted(direction) != 0;
                // Path marks change only on a transition between zero and non-zero bridges; going
                // from one to two leaves the marks as they are.
                if(this.cells[x][y].setWantedBridges(direction, count, true)) {
                    if(!hadBridge && this.cells[x][y].getWanted(direction) != 0) {
                        this.markPath(x, y, neighbor.posX, neighbor.posY, direction, direction);
                    } else if(hadBridge && this.cells[x][y].getWanted(direction) == 0) {
                        this.markPath(x, y, neighbor.posX, neighbor.posY, direction, -1);
                    }
                }

                // An island that becomes complete and solved adds one; one that was solved and is
                // no longer complete subtracts one. The same test runs for both ends of the
                // bridge.
                if(this.cells[x][y].complete) {
                    if(!wasComplete && this.cells[x][y].isSolved()) {
                        ++this.completedIslands;
                    }
                } else if(wasSolved) {
                    --this.completedIslands;
                }

                if(neighbor.complete) {
                    if(!neighborWasComplete && neighbor.isSolved()) {
                        ++this.completedIslands;
                    }
                } else if(neighborWasSolved) {
                    --this.completedIslands;
                }

            }
        }
    }

    /**
     * Asks the rule to reset and recalculate, then broadcasts the solved intent when
     * completedIslands equals islandCount. Nothing happens before initialized is set.
     */
    public final void notifySolved() {
        if(initialized) {
            this.challengeRules.reset();
            this.challengeRules.recalculate();
            if(this.isSolved()) {
                Intent gameSolvedIntent = new Intent("eu.ralrozo.hashichallengeapp.gameBoard.gameSolved");
                // scoreGranted makes later solves of the same game, such as after removing and
                // re-adding a bridge, broadcast without a SCORE extra.
                if(!this.scoreGranted) {
                    // Base reward is islands times the bridge limit, doubled when GameSettings
                    // reports expiry and then passed through the rule's scaleValue; 10 islands
                    // with a limit of 2 give 20, or 40 before scaling.
                    int scoreToAward = this.islandCount * this.maxBridgesPerCoast;
                    if(GameSettings.getInstance().hasAdsDisabledExpired()) {
                        scoreToAward *= 2;
                    }

                    scoreToAward = this.challengeRules.scaleValue(scoreToAward);
                    StatsTracker statsSingleton = StatsTracker.getInstance();
                    statsSingleton.increment("counterWorldsSolved", 1);
                    statsSingleton.increment("counterCoinsEarned", scoreToAward);
                    gameSolvedIntent.putExtra("SCORE", scoreToAward);
                    this.scoreGranted = true;
                }

                // Needs context to be set, otherwise sendBroadcast is called on null.
                this.context.sendBroadcast(gameSolvedIntent);
            }
        }

    }

    /**
     * Grows a random solution outward from island (x, y), writing bridge counts with setBuilt.
     * Each qualifying coast may link to an existing island or to a new island placed in a free,
     * isolated cell. New islands are expanded recursively only after every coast of this island is
     * done.
     */
    public final void generateBridges(int x, int y) {
        int[] newX = new int[this.numCoasts];
        int[] newY = new int[this.numCoasts];
        int newCount = 0;
        // The first island opens every coast so generation cannot stop right away; later islands
        // open a coast with probability about netDensity / 99.
        boolean firstIsland = this.islandCount == 1;
        Island island = this.cells[x][y];

        for(int direction : island.directions) {
            // Coasts that already have built bridges, such as the one back to the island that
            // created this one, are skipped.
            if((firstIsland || this.random.nextInt(99) < this.netDensity) && island.getBuilt(direction) == 0) {
                int cellX = this.stepX(x, direction, 1);
                int cellY = this.stepY(y, direction, 1);
                int freeCells = 0;

                // freeCells counts the empty cells before the edge or the first island in this
                // direction.
                while(cellX >= 0 && cellY >= 0 && cellX < this.columns && cellY < this.rows && this.cells[cellX][cellY] == null) {
                    cellX = this.stepX(cellX, direction, 1);
                    cellY = this.stepY(cellY, direction, 1);
                    ++freeCells;
                }

                // When an island ends the run, its cell counts as one more reachable cell if that
                // island has the opposite coast, and one fewer otherwise. Running off the board
                // leaves the count unchanged.
                if(cellX >= 0 && cellY >= 0 && cellX < this.columns && cellY < this.rows) {
                    Island target = this.cells[cellX][cellY];
                    if(target.directionIndex[(direction + 4) % 8] != -1) {
                        ++freeCells;
                    } else if(cellX >= 0 && cellY >= 0 && cellX < this.columns && cellY < this.rows) {
                        --freeCells;
                    }
                } else if(cellX >= 0 && cellY >= 0 && cellX < this.columns && cellY < this.rows) {
                    --freeCells;
                }

                // Two reachable cells are needed because the shortest link chosen below spans two
                // steps.
                if(freeCells > 1) {
                    // Picks a length from 2 to min(freeCells - 1, maxBridgeLength - 2) + 1; with
                    // freeCells 5 and maxBridgeLength 4 it is 2 or 3. maxBridgeLength must exceed
                    // 2, because nextInt rejects a bound of zero or less.
                    int length = this.random.nextInt(Math.min(freeCells - 1, this.maxBridgeLength - 2)) + 2;
                    int targetX = 0;
                    int targetY = 0;
                    boolean existing = false;

                    // Shortens the length one step at a time until the target is an island
                    // reachable without crossing, or an empty cell that has room beyond it and no
                    // adjacent island.
                    while(length >= 2) {
                        targetX = this.stepX(x, direction, length);
                        targetY = this.stepY(y, direction, length);
                        // An existing island at the target, joined by a line that crosses no built
                        // bridge, ends the search with existing set.
                        if(this.cells[targetX][targetY] != null && this.isLineFree(x, y, targetX, targetY)) {
                            existing = true;
                            break;
                        }

                        // The check reaches one cell past the target, so a new island needs water
                        // beyond it along the line, not just up to it.
                        if(!this.isLineFree(x, y, this.stepX(targetX, direction, 1), this.stepY(targetY, direction, 1))) {
                            --length;
                            continue;
                        }

                        // A new island needs an empty cell without any adjacent island
                        boolean isolated = false;
                        if(targetX >= 0 && targetY >= 0 && targetX < this.columns && targetY < this.rows && this.cells[targetX][targetY] == null) {
                            isolated = true;
                            for(int neighborDirection : this.directions) {
                                int neighborX = this.stepX(targetX, neighborDirection, 1);
                                int neighborY = this.stepY(targetY, neighborDirection, 1);
                                if(neighborX >= 0 && neighborY >= 0 && neighborX < this.columns && neighborY < this.rows && this.cells[neighborX][neighborY] != null) {
                                    isolated = false;
                                    break;
                                }
                            }
                        }

                        if(!isolated) {
                            --length;
                            continue;
                        }

                        break;
                    }

                    // A length below 2 means no target was found and this coast stays without
                    // bridges.
                    if(length >= 2) {
                        if(!existing) {
                            newX[newCount] = targetX;
                            newY[newCount] = targetY;
                            ++newCount;
                            this.placeIsland(targetX, targetY);
                        }

                        Island current = this.cells[x][y];
                        int bridges;
                        // The roll from 0 to 100 walks the probabilities as cumulative bands. With
                        // {60, 30, 10}, a roll of 75 passes 60, leaves 15, stops at 30 and gives 2
                        // bridges. A roll beyond the total gives one more than the entries, and
                        // the cap below limits it to maxBridgesPerCoast.
                        if(this.coastProbabilities.length > 1) {
                            int roll = this.random.nextInt(101);
                            bridges = 1;

                            for(int probability : this.coastProbabilities) {
                                if(roll < probability) {
                                    break;
                                }

                                ++bridges;
                                roll -= probability;
                            }

                            if(bridges > this.maxBridgesPerCoast) {
                                bridges = this.maxBridgesPerCoast;
                            }
                        } else {
                            bridges = 1;
                        }

                        current.setBuilt(direction, bridges, true);
                    }
                }
            }
        }

        // New islands recurse only now, so they see every bridge this island has just built when
        // checking for crossings.
        for(int i = 0; i < newCount; ++i) {
            this.generateBridges(newX[i], newY[i]);
        }

    }

    /**
     * Tells whether one more bridge may go on a coast. A first bridge needs an unmarked path to
     * the neighbor. Any bridge is refused at the count limit or, when isLayerVisible is true, when
     * the active rule's isAllowed says no. The solver passes false to skip the rule.
     */
    public final boolean canAddBridge(int x, int y, int direction, boolean isLayerVisible) {
        boolean canAdd = false;
        Island currentIsland = this.cells[x][y];
        Island neighbor = currentIsland.getNeighbor(direction);
        if(neighbor == null) {
            return false;
        } else if(this.noCrossing && (currentIsland.complete || neighbor.complete)) {
            return false;
        } else {
            if(currentIsland.getWanted(direction) > 0) {
                if(currentIsland.getWanted(direction) >= this.maxBridgesPerCoast || isLayerVisible && !this.challengeRules.isAllowed(x, y, direction)) {
                    return false;
                }

                canAdd = true;
            } else {
                // Only the first bridge needs the path test, since further bridges reuse a path
                // already marked for this coast.
                if(!this.isPathClear(x, y, neighbor.posX, neighbor.posY, direction)) {
                    return false;
                }

                if(isLayerVisible && !this.challengeRules.isAllowed(x, y, direction)) {
                    return false;
                }

                canAdd = true;
            }

            return canAdd;
        }
    }

    /**
     * Adds bridgeCount bridges to one coast through Island.addBridge and, when that succeeds,
     * marks the path for a first bridge, logs action 9 if asked and updates completedIslands for
     * both ends. It ends with notifySolved, so the solver's unlogged calls also refresh the rule
     * state.
     */
    public final boolean addBridges(boolean shouldLog, int gridX, int gridY, int direction, int bridgeCount) {
        boolean wasSolved = this.cells[gridX][gridY].isSolved();
        boolean wasComplete = this.cells[gridX][gridY].complete;
        Island neighbor = this.cells[gridX][gridY].getNeighbor(direction);
        boolean neighborWasSolved = neighbor.isSolved();
        boolean neighborWasComplete = neighbor.complete;
        boolean hasExistingBridge = this.cells[gridX][gridY].getWanted(direction) != 0;
        // The before-states above are read first because completedIslands changes depend on how
        // completeness moved across this call.
        boolean bridgeAdded = this.cells[gridX][gridY].addBridge(direction, bridgeCount);
        if(bridgeAdded) {
            if(!hasExistingBridge) {
                this.markPath(gridX, gridY, neighbor.posX, neighbor.posY, direction, direction);
            }

            if(shouldLog) {
                this.logMove(9, gridX, gridY, direction);
            }

            if(this.cells[gridX][gridY].complete) {
                if(!wasComplete && this.cells[gridX][gridY].isSolved()) {
                    ++this.completedIslands;
                }
            } else if(wasSolved) {
                --this.completedIslands;
            }

            if(neighbor.complete) {
                if(!neighborWasComplete && neighbor.isSolved()) {
                    ++this.completedIslands;
                }
            } else if(neighborWasSolved) {
                --this.completedIslands;
            }
        }

        if(bridgeAdded) {
            this.notifySolved();
        }

        return bridgeAdded;
    }

    /**
     * Backtracking step for island: starting at coast index startIndex, adds a bridge, propagates
     * forced moves and recurses. On failure it restores the board and tries the next coast. count
     * selects the wanted count to aim for on the current coast; 0 means one more than present. A
     * true result means a solution, or a fill step, was reached. NoSolutionException is thrown
     * when a connected board cannot be completed.
     */
    public final boolean solveFrom(Island island, int startIndex, int count) {
        BoardSnapshot snapshot = null;
        int index = startIndex;
        Island neighbor = null;
        int direction = 0;

        // Skips coasts without a neighbor; count resets to 0 on each skip because any requested
        // count belonged to the skipped coast.
        while(neighbor == null && index < this.numCoasts) {
            direction = island.directions[index];
            neighbor = island.getNeighbor(direction);
            if(neighbor == null) {
                ++index;
                count = 0;
            }
        }

        // nextCount is passed on when the same coast is tried again with a higher count.
        int nextCount = count == 0 ? island.getWanted(direction) + 1 : count;
        boolean solved;

        // The trial needs a neighbor that still needs bridges (builtTotal above wantedTotal) and a
        // coast that can take one more, checked without rule limits.
        if(neighbor != null && neighbor.builtTotal - neighbor.wantedTotal > 0 && this.canAddBridge(island.posX, island.posY, direction, false) && this.addBridges(false, island.posX, island.posY, direction, 1)) {
            // Remember the board so that a failed attempt can be undone
            snapshot = new BoardSnapshot();
            if(this.propagate()) {
                // Once this island is complete, either the whole board forms one group, the
                // island's group sum is zero and this branch fails, or the search moves to another
                // island.
                if(island.complete) {
                    // The first island on the board tells whether all islands are connected
                    boolean connected = false;
                    search:
                    for(Island[] column : this.cells) {
                        for(Island cell : column) {
                            if(cell != null) {
                                connected = cell.getGroupSize() == this.islandCount;
                                break search;
                            }
                        }
                    }

                    // In the connected, unsolved case the loop below ends only by returning true
                    // or throwing.
                    if(connected) {
                        if(!this.isSolved()) {
                            Iterator<Island> iterator = this.iterator();
                            while(true) {
                                if(!iterator.hasNext()) {
                                    throw new NoSolutionException();
                                }

                                Island candidate = iterator.next();
                                if(candidate.complete && !candidate.isSolved()) {
                                    for(int candidateDirection : candidate.directions) {
                                        // The first complete, unsolved island that has a coast
                                        // with wanted above built, built below the limit and a
                                        // line free of built crossings gets that coast's built
                                        // count raised to the limit.
                                        if(candidate.getBuilt(candidateDirection) < this.maxBridgesPerCoast && candidate.getWanted(candidateDirection) > candidate.getBuilt(candidateDirection)
                                                && this.isLineFree(candidate.posX, candidate.posY, candidate.getNeighbor(candidateDirection).posX, candidate.getNeighbor(candidateDirection).posY)) {
                                            if(candidate.getBuilt(candidateDirection) == 0) {
                                                this.pendingPriority = true;
                                            }

                                            candidate.setBuilt(candidateDirection, this.maxBridgesPerCoast, true);
                                            return true;
                                        }
                                    }
                                }
                            }
                        }

                        solved = false;
                    } else if(island.getGroupSum() != 0) {
                        solved = this.solveNextIsland();
                    } else {
                        solved = false;
                    }
                } else if(island.getWanted(direction) < this.maxBridgesPerCoast) {
                    solved = this.solveFrom(island, index, nextCount + 1);
                } else if(startIndex < this.numCoasts - 1) {
                    solved = this.solveFrom(island, startIndex + 1, 0);
                } else {
                    solved = false;
                }
            } else {
                solved = false;
            }
        } else {
            solved = false;
        }

        // The snapshot was taken after the trial bridge, so restoring it brings back that state
        // and removeBridge then takes the trial bridge away.
        if(!solved) {
            if(snapshot != null) {
                Board savedBoard = snapshot.board;
                int[][][] savedCounts = snapshot.bridgeCounts;
                // The saved counts must match the board's size and coast count exactly, or the
                // restore aborts with a RuntimeException.
                if(savedBoard.columns == savedCounts.length && savedBoard.rows == savedCounts[0].length && savedBoard.numCoasts == savedCounts[0][0].length) {
                    int coasts = savedBoard.numCoasts;
                    // Updates are held off during the bulk rewrite, and group ids are rebuilt once
                    // afterwards instead of after each change.
                    boolean wasEnabled = updatesEnabled;
                    if(wasEnabled) {
                        updatesEnabled = false;
                    }

                    // resetBoard also zeroes completedIslands and clears every path mark, and the
                    // adjustCompletedCount calls below rebuild both from the saved counts.
                    savedBoard.resetBoard();
                    Iterator<Island> iterator = savedBoard.iterator();

                    while(iterator.hasNext()) {
                        Island savedIsland = iterator.next();

                        for(int i = 0; i < coasts; ++i) {
                            savedBoard.adjustCompletedCount(savedIsland, savedIsland.directions[i], savedCounts[savedIsland.posX][savedIsland.posY][i]);
                        }
                    }

                    if(wasEnabled) {
                        updatesEnabled = true;
                        savedBoard.assignIslandIds();
                    }

                    // shouldLog is false, so backtracking leaves the undo log untouched.
                    this.removeBridge(island.posX, island.posY, direction, false);
                } else {
                    throw new RuntimeException("WorldChangedAtRestoration");
                }
            }

            // After undoing, the next coast is tried from a fresh count; on the last coast the
            // failure is returned.
            if(index < this.numCoasts - 1) {
                solved = this.solveFrom(island, index + 1, 0);
            }
        }

        return solved;
    }

    /**
     * Adds every bridge that is forced by counts or connectivity until a full pass adds nothing,
     * and returns true then. It returns false as soon as some island can no longer reach its
     * needed count, or when a closed group forms that does not hold all islands. Each addition
     * restarts the scan over all islands.
     */
    public final boolean propagate() {
        boolean repeat = true;

        while(repeat) {
            Iterator<Island> iterator = this.iterator();
            repeat = false;

            while(iterator.hasNext()) {
                Island island = iterator.next();
                if(!island.complete) {
                    boolean retry = true;

                    while(retry) {
                        // remaining starts as the bridges this island still needs and drops by the
                        // most each coast could still take. That most is the smaller of the
                        // neighbor's unmet need and the room left under the limit.
                        int remaining = island.builtTotal - island.wantedTotal;
                        boolean[] possible = new boolean[this.numCoasts];
                        int[] additions = new int[this.numCoasts];

                        for(int coast = 0; coast < this.numCoasts; ++coast) {
                            int direction = island.directions[coast];
                            Island neighbor = island.getNeighbor(direction);
                            // A coast with a bridge already counts as possible without a
                            // canAddBridge check, since its path is marked.
                            if(island.getWanted(direction) != 0) {
                                possible[coast] = true;
                                int addition = Math.min(neighbor.builtTotal - neighbor.wantedTotal, this.maxBridgesPerCoast - island.getWanted(direction));
                                remaining -= addition;
                                additions[coast] = addition;
                            } else if(neighbor == null) {
                                possible[coast] = false;
                            } else if(possible[coast] = this.canAddBridge(island.posX, island.posY, direction, false)) {
                                int addition = Math.min(neighbor.builtTotal - neighbor.wantedTotal, this.maxBridgesPerCoast - island.getWanted(direction));
                                remaining -= addition;
                                additions[coast] = addition;
                            }
                        }

                        // Even all possible bridges are not enough
                        if(remaining > 0) {
                            return false;
                        }

                        // Every possible bridge is needed
                        if(remaining == 0) {
                            for(int coast = 0; coast < this.numCoasts; ++coast) {
                                if(additions[coast] != 0) {
                                    this.addBridges(false, island.posX, island.posY, island.directions[coast], additions[coast]);
                                }
                            }

                            // A group sum of zero after closing means the group is sealed; unless
                            // it contains every island the board cannot be connected.
                            if(island.getGroupSum() == 0 && island.getGroupSize() != this.islandCount) {
                                return false;
                            }

                            // Breaking out and setting repeat restarts the iterator, since the
                            // added bridges may have changed every island's state.
                            repeat = true;
                            break;
                        }

                        retry = false;

                        // For each possible coast toward an incomplete neighbor, needed is what
                        // this island would still lack if every other coast took its maximum.
                        // reachable counts the islands those other coasts would join, or is -1
                        // when that cannot be counted.
                        for(int coast = 0; coast < this.numCoasts; ++coast) {
                            if(possible[coast] && !island.getNeighbor(island.directions[coast]).complete) {
                                int needed = island.builtTotal - island.wantedTotal;
                                // Holds up to numCoasts squared group ids, 16 with four coasts, so
                                // a group met through two coasts is counted once.
                                int groupSlots = this.numCoasts * this.numCoasts;
                                int[] seenGroups = new int[groupSlots];
                                Arrays.fill(seenGroups, -1);
                                // Islands reachable without this coast, -1 if that cannot be told
                                int reachable = 0;

                                for(int other = 0; other < this.numCoasts; ++other) {
                                    if(other != coast && possible[other]) {
                                        int otherDirection = island.directions[other];
                                        Island otherNeighbor = island.getNeighbor(otherDirection);
                                        // A complete neighbor adds nothing to capacity; its group
                                        // counts toward reachable only when its group sum is 1,
                                        // otherwise reachable becomes -1.
                                        if(otherNeighbor.complete) {
                                            if(reachable != -1) {
                                                boolean seen = false;
                                                for(int slot = 0; slot < groupSlots; ++slot) {
                                                    if(seenGroups[slot] == otherNeighbor.groupId) {
                                                        seen = true;
                                                        break;
                                                    }
                                                }

                                                if(!seen) {
                                                    if(otherNeighbor.getGroupSum() == 1) {
                                                        reachable += otherNeighbor.getGroupSize();
                                                        for(int slot = 0; slot < groupSlots; ++slot) {
                                                            if(seenGroups[slot] == -1) {
                                                                seenGroups[slot] = otherNeighbor.groupId;
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        reachable = -1;
                                                    }
                                                }
                                            }

                                            continue;
                                        }

                                        // spare is the neighbor's unmet need; when it exceeds
                                        // needed, the other coasts alone could cover this island,
                                        // so nothing is forced on this coast.
                                        int spare = otherNeighbor.builtTotal - otherNeighbor.wantedTotal;
                                        int addition = Math.min(spare, this.maxBridgesPerCoast - island.getWanted(otherDirection));
                                        // Example with a limit of 2: the island needs 3 and the
                                        // only other coast's neighbor has spare 1, so needed drops
                                        // to 2 and two bridges are forced here.
                                        if(spare > needed) {
                                            needed = 0;
                                            reachable = -1;
                                            break;
                                        }

                                        needed -= addition;
                                        // When the neighbor would be used up by this island alone,
                                        // its group, or for an ungrouped neighbor the groups
                                        // behind its other bridges plus itself, is added to
                                        // reachable.
                                        if(spare == addition) {
                                            if(reachable == -1) {
                                                continue;
                                            }

                                            int backDirection = (otherDirection + 4) % 8;
                                            int groupSize = otherNeighbor.getGroupSize();
                                            int freeSlot;
                                            for(freeSlot = 0; seenGroups[freeSlot] != -1; ++freeSlot) {
                                            }

                                            // getGroupSize of 0 marks an ungrouped neighbor; it
                                            // joins only when every other wanted bridge leads to a
                                            // complete island whose group sum is 1.
                                            if(groupSize == 0) {
                                                boolean joined = true;
                                                for(int k = 0; k < otherNeighbor.neighborCount; ++k) {
                                                    if(otherNeighbor.directions[k] != backDirection && otherNeighbor.wantedBridges[k] > 0) {
                                                        Island next = otherNeighbor.neighbors[k];
                                                        if(!(next.complete && next.getGroupSum() == 1)) {
                                                            joined = false;
                                                            break;
                                                        }

                                                        boolean seen = false;
                                                        for(int slot = 0; slot < groupSlots; ++slot) {
                                                            if(seenGroups[slot] == next.groupId) {
                                                                seen = true;
                                                                break;
                                                            }
                                                        }

                                                        if(!seen) {
                                                            seenGroups[freeSlot] = next.groupId;
                                                            ++freeSlot;
                                                            groupSize += next.getGroupSize();
                                                        }
                                                    }
                                                }

                                                if(joined) {
                                                    ++groupSize;
                                                } else {
                                                    groupSize = 0;
                                                }
                                            }

                                            if(groupSize != 0) {
                                                reachable += groupSize;
                                                continue;
                                            }
                                        }

                                        reachable = -1;
                                    }
                                }

                                // needed above zero always forces that many bridges here. With
                                // needed zero and a countable reachable, one bridge is forced, but
                                // only when this coast has none yet.
                                if(reachable > 0) {
                                    if(needed == 0) {
                                        if(island.getWanted(island.directions[coast]) == 0) {
                                            needed = 1;
                                            retry = true;
                                        }
                                    } else {
                                        retry = true;
                                    }
                                } else if(needed > 0) {
                                    retry = true;
                                }

                                // retry stays true while the island remains incomplete, so the
                                // same island is examined again before the outer loop moves on.
                                if(retry) {
                                    this.addBridges(false, island.posX, island.posY, island.directions[coast], needed);
                                    if(island.complete) {
                                        if(island.getGroupSum() == 0 && island.getGroupSize() != this.islandCount) {
                                            return false;
                                        }

                                        retry = false;
                                    }

                                    repeat = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a full pass over all islands adds no bridge.
        return true;
    }

    /**
     * Writes mark into every cell strictly between the start and (targetX, targetY) along
     * direction, excluding both ends. The target must lie on that line, since the walk stops only
     * on reaching it.
     */
    public final void markPath(int x, int y, int targetX, int targetY, int direction, int mark) {
        while(true) {
            x = this.stepX(x, direction, 1);
            y = this.stepY(y, direction, 1);
            if(x != targetX || y != targetY) {
                this.blockedMarks[x][y] = mark;
            } else {
                return;
            }
        }
    }

    /**
     * Picks the next island for solveFrom among those still needing bridges. Each new pick must
     * have a strictly smaller need and a strictly smaller builtTotal than the best so far,
     * starting from 100. An island with builtTotal 1 is taken at once. Returns false when every
     * island's need is met.
     */
    public final boolean solveNextIsland() {
        Iterator<Island> iterator = this.iterator();
        int bestRemaining = 100;
        Island best = null;
        int bestTotal = 100;

        while(iterator.hasNext()) {
            Island candidate = iterator.next();
            int total = candidate.builtTotal;
            int remaining = total - candidate.wantedTotal;
            // Islands whose need is already met are skipped, as are those not strictly better on
            // both measures.
            if(remaining == 0 || remaining >= bestRemaining || total >= bestTotal) {
                continue;
            }

            best = candidate;
            if(total == 1) {
                break;
            }

            bestTotal = total;
            bestRemaining = remaining;
        }

        if(best == null) {
            return false;
        }

        return this.solveFrom(best, 0, 0);
    }

    /**
     * True when every cell strictly between start and target along direction is unmarked in
     * blockedMarks. Adjacent islands always pass, because the first step reaches the target.
     */
    public final boolean isPathClear(int x, int y, int targetX, int targetY, int direction) {
        do {
            x = this.stepX(x, direction, 1);
            y = this.stepY(y, direction, 1);
            if(x == targetX && y == targetY) {
                return true;
            }
        } while(this.blockedMarks[x][y] == -1);

        return false;
    }

    /**
     * Reports whether the straight segment between two cells avoids every built bridge, using
     * float intersection parameters. Bridges of the two end islands are ignored, and both
     * parameters must lie strictly inside 0 to 1. Touching at an end therefore counts as free,
     * while crossing mid-span does not.
     */
    public final boolean isLineFree(int startX, int startY, int endX, int endY) {
        float fromX = (float)startX;
        float fromY = (float)startY;
        float deltaX = (float)endX - fromX;
        float deltaY = (float)endY - fromY;
        Island destinationIsland = null;
        // Out-of-board endpoints, such as one step past the edge in generateBridges, are allowed;
        // they simply match no island.
        Island startIsland = startX >= 0 && startY >= 0 && startX < this.columns && startY < this.rows ? this.cells[startX][startY] : null;
        if(endX >= 0 && endY >= 0 && endX < this.columns && endY < this.rows) {
            destinationIsland = this.cells[endX][endY];
        }

        Iterator<Island> iterator = this.iterator();

        while(true) {
            Island currentIsland;
            do {
                if(!iterator.hasNext()) {
                    return true;
                }

                currentIsland = iterator.next();
            } while(currentIsland == startIsland || currentIsland == destinationIsland);

            float islandX = (float)currentIsland.posX;
            float islandY = (float)currentIsland.posY;

            // Only the first half of the directions are checked, so each built bridge is tested
            // once, from one of its ends.
            for(int i = 0; i < this.directions.length / 2; ++i) {
                if(currentIsland.getBuilt(this.directions[i]) > 0) {
                    float bridgeX = (float)currentIsland.getNeighbor(this.directions[i]).posX - islandX;
                    float bridgeY = (float)currentIsland.getNeighbor(this.directions[i]).posY - islandY;
                    // Positions of the crossing point along the line and along the bridge
                    float lineFactor;
                    float bridgeFactor;
                    // A vertical segment is solved along x first. Parallel bridges give a zero
                    // divisor and a non-finite factor, which fails the range tests and is not
                    // treated as crossing.
                    if(deltaX == 0.0F) {
                        bridgeFactor = (fromX - islandX) / bridgeX;
                        lineFactor = (bridgeY * bridgeFactor + (islandY - fromY)) / deltaY;
                    } else {
                        bridgeFactor = ((islandX - fromX) * deltaY / deltaX + (fromY - islandY)) / (bridgeY - bridgeX * deltaY / deltaX);
                        lineFactor = (bridgeX * bridgeFactor + islandX - fromX) / deltaX;
                    }

                    // Example: segment (0,1) to (4,1) against a bridge from (2,0) to (2,3) gives
                    // bridgeFactor 1/3 and lineFactor 0.5, both inside, so the line is blocked.
                    if(lineFactor > 0.0F && lineFactor < 1.0D && bridgeFactor > 0.0F && bridgeFactor < 1.0D) {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds group ids from scratch: the id tables are cleared first, then each complete island
     * not yet in a group calls joinGroup with a fresh id from nextId.
     */
    public final void assignIslandIds() {
        this.resetIdArrays();

        for(Island[] column : this.cells) {
            for(Island island : column) {
                if(island != null && island.complete && island.groupId == -1) {
                    island.joinGroup(nextId());
                }
            }
        }

    }

    /**
     * Lowers the wanted count on one coast by one when it is above zero, then clears the path
     * marks if the coast drops to zero. It logs action 0 when asked, updates completedIslands for
     * both ends and calls notifySolved.
     */
    public final boolean removeBridge(int x, int y, int direction, boolean shouldLog) {
        boolean wasSolved = this.cells[x][y].isSolved();
        boolean wasComplete = this.cells[x][y].complete;
        Island neighbor = this.cells[x][y].getNeighbor(direction);
        boolean neighborWasSolved = neighbor.isSolved();
        boolean neighborWasComplete = neighbor.complete;
        boolean bridgeRemoved = false;
        // A direction the island lacks has directionIndex -1, and then nothing is removed.
        if(this.cells[x][y].directionIndex[direction] != -1 && this.cells[x][y].wantedBridges[this.cells[x][y].directionIndex[direction]] > 0) {
            bridgeRemoved = this.cells[x][y].setWantedBridges(direction, this.cells[x][y].wantedBridges[this.cells[x][y].directionIndex[direction]] - 1, true);
        }

        if(bridgeRemoved) {
            if(this.cells[x][y].getWanted(direction) == 0) {
                this.markPath(x, y, neighbor.posX, neighbor.posY, direction, -1);
            }

            if(shouldLog) {
                this.logMove(0, x, y, direction);
            }

            if(this.cells[x][y].complete) {
                if(!wasComplete && this.cells[x][y].isSolved()) {
                    ++this.completedIslands;
                }
            } else if(wasSolved) {
                --this.completedIslands;
            }

            if(neighbor.complete) {
                if(!neighborWasComplete && neighbor.isSolved()) {
                    ++this.completedIslands;
                }
            } else if(neighborWasSolved) {
                --this.completedIslands;
            }
        }

        if(bridgeRemoved) {
            this.notifySolved();
        }

        return bridgeRemoved;
    }

    /**
     * Empties the undo log and builds the entry format from the board size. With 12 columns, 8
     * rows and directionCount 4, entries are 5 characters, so action 9 at (3, 5) in direction 2 is
     * written as 90352.
     */
    public final void initFormat() {
        this.undoLog = "";
        this.entryCount = 0;
        this.colDigits = Integer.toString(this.columns).length();
        this.rowDigits = Integer.toString(this.rows).length();
        this.stepDigits = Integer.toString(this.directionCount).length();
        // The extra 1 is the width of the action code, which logMove writes as 0 or 9.
        this.entryWidth = this.colDigits + 1 + this.rowDigits + this.stepDigits;
        this.logFormat = "%d%0" + this.colDigits + "d%0" + this.rowDigits + "d%0" + this.stepDigits + "d";
    }

    /**
     * Copies the built solution into the wanted counts on every coast where the two differ, with
     * updates held off. Group ids are then rebuilt once.
     */
    public final void recomputeCounts() {
        updatesEnabled = false;
        Iterator<Island> iterator = this.iterator();

        while(iterator.hasNext()) {
            Island island = iterator.next();

            for(int direction : island.directions) {
                int index = island.directionIndex[direction];
                if((index == -1 ? 0 : island.builtBridges[index] - island.wantedBridges[index]) != 0) {
                    this.adjustCompletedCount(island, direction, island.getBuilt(direction));
                }
            }
        }

        updatesEnabled = true;
        this.assignIslandIds();
    }

    /**
     * Creates the shared board on first use, starting the id scan at 0 with updates disabled.
     */
    public static Board getInstance() {
        if(instance == null) {
            nextFreeIndex = 0;
            updatesEnabled = false;
            instance = new Board();
        }

        return instance;
    }

    /**
     * Scans freeFlags circularly from nextFreeIndex and returns the first slot whose flag is 0,
     * without changing it. Two calls with no flag set in between therefore return the same id.
     * When every flag is non-zero, the slot at the scan's start is cleared and returned.
     */
    public static int nextId() {
        int start = nextFreeIndex;
        int index;

        do {
            index = nextFreeIndex;
            // With an empty freeFlags table, as after a reset at zero islands, this read throws.
            if(freeFlags[index] == 0) {
                return index;
            }

            ++nextFreeIndex;
            if(nextFreeIndex == freeFlags.length) {
                nextFreeIndex = 0;
            }

            index = nextFreeIndex;
        } while(index != start);

        // No free id left: reuse the one at the start position
        freeFlags[index] = 0;
        freeCounters[index] = 0;
        return index;
    }

    /**
     * Bounds-checked lookup that returns null for any position off the board.
     */
    public final Island getIsland(int x, int y) {
        return x >= 0 && x < this.columns && y >= 0 && y < this.rows ? this.cells[x][y] : null;
    }

    /**
     * True once every island has been counted as complete and solved.
     */
    public final boolean isSolved() {
        return this.completedIslands == this.islandCount;
    }

    /**
     * Clears every island's bridges, then replaces blockedMarks with a fresh grid of -1. It also
     * zeroes completedIslands and resets the id tables, so counts must be rebuilt afterwards.
     */
    public final void resetBoard() {
        Iterator<Island> iterator = this.iterator();

        while(iterator.hasNext()) {
            Island island = iterator.next();
            island.reset(true);
        }

        this.blockedMarks = new int[this.columns][this.rows];

        for(int[] column : this.blockedMarks) {
            Arrays.fill(column, -1);
        }

        this.completedIslands = 0;
        this.resetIdArrays();
    }

    /**
     * Chooses the active rule at random from challenges and applies it with option -1.
     */
    public final void randomizeChallenge() {
        Random chooser = new Random();
        int count = this.challenges.length;
        if(count > 1 && this.challenges[count - 1] == 9999) {
            --count;
        }

        int selected = this.challenges[chooser.nextInt(count)];
        this.setChallenge(selected, -1);
    }

    /**
     * Appends one fixed-width entry. If entryCount was lowered, text past entryCount * entryWidth
     * is first cut off, so the dropped entries are lost.
     */
    public final void logMove(int action, int x, int y, int direction) {
        if(this.undoLog.length() > this.entryCount * this.entryWidth) {
            this.undoLog = this.undoLog.substring(0, this.entryCount * this.entryWidth);
        }

        this.undoLog = this.undoLog + String.format(this.logFormat, Integer.valueOf(action), Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(direction));
        ++this.entryCount;
    }

    @Override
    public final Iterator<Island> iterator() {
        return new IslandIterator(this.cells);
    }

    /**
     * Maps a drag vector to a direction code by mirroring it into the positive quadrant,
     * classifying it and mirroring back. With four directions, (3, -1) gives 2; (-1, -5) gives 4,
     * then 4 after mirroring x, then 0 after mirroring y. A six-entry direction set has no mapping
     * and returns -1.
     */
    public final int directionOf(int x, int y) {
        boolean isNegativeX = false;
        boolean isNegativeY = false;
        if(x < 0) {
            x *= -1;
            isNegativeX = true;
        }

        if(y < 0) {
            y *= -1;
            isNegativeY = true;
        }

        int direction = -1;
        if(x <= 0 && y <= 0) {
            direction = -1;
        } else {
            // With eight directions, x above twice y is horizontal, y above twice x is vertical,
            // and anything between is diagonal 3.
            switch(this.directions.length) {
                case 4:
                    direction = x > y?2:4;
                    break;
                case 8:
                    if(x > y * 2) {
                        direction = 2;
                    } else if(y <= x * 2) {
                        direction = 3;
                    } else {
                        direction = 4;
                    }
            }
        }

        // 8 - d mirrors across the vertical axis and (12 - d) % 8 across the horizontal one, so
        // code 2 becomes 6 and code 4 becomes 0.
        if(direction != -1) {
            if(isNegativeX) {
                direction = 8 - direction;
            }

            if(isNegativeY) {
                direction = (12 - direction) % 8;
            }
        }

        return direction;
    }

    /**
     * Moves x by steps along dir. Only four-coast boards move: direction 6 subtracts, direction 2
     * adds and directions 0 and 4 leave x as it is. Every other case returns -1, which callers
     * treat as off the board.
     */
    public final int stepX(int x, int dir, int steps) {
        int result = -1;
        if(Arrays.binarySearch(this.directions, dir) >= 0 && this.numCoasts == 4) {
            result = x;
            if(dir == 6) {
                result = x - steps;
            } else if(dir == 2) {
                result = x + steps;
            }
        }

        return result;
    }

    /**
     * Same scheme for y: direction 0 subtracts, direction 4 adds, 2 and 6 keep y, and all other
     * cases give -1.
     */
    public final int stepY(int y, int dir, int steps) {
        int result = -1;
        if(Arrays.binarySearch(this.directions, dir) >= 0 && this.numCoasts == 4) {
            result = y;
            if(dir == 0) {
                result = y - steps;
            } else if(dir == 4) {
                result = y + steps;
            }
        }

        return result;
    }

    /**
     * Sizes both id tables to the current islandCount, so it must run after all islands are placed
     * for ids to cover them.
     */
    public final void resetIdArrays() {
        freeFlags = new int[this.islandCount];
        freeCounters = new int[this.islandCount];
        nextFreeIndex = 0;
    }

    /**
     * Creates an island at a free in-board cell and links each of its directions to the nearest
     * island found by findIslandInDirection, which may be null. Returns false when the cell is off
     * the board or occupied.
     */
    public final boolean placeIsland(int x, int y) {
        if(x >= 0 && y >= 0 && x < this.columns && y < this.rows) {
            if(this.cells[x][y] != null) {
                return false;
            }

            int[] directions;
            // With this board's six-entry set, odd rows use codes 1, 4 and 7 and even rows use 0,
            // 3 and 5.
            if(this.numCoasts == 3) {
                // With three coasts the usable directions alternate from row to row
                if(y % 2 == 1) {
                    directions = new int[]{this.directions[1], this.directions[3], this.directions[5]};
                } else {
                    directions = new int[]{this.directions[0], this.directions[2], this.directions[4]};
                }
            } else {
                directions = this.directions;
            }

            this.cells[x][y] = new Island(x, y, directions);
            // The id tables are not resized here, so resetIdArrays must run after placement to
            // include new islands.
            ++this.islandCount;

            for(int direction : directions) {
                Island neighbor = this.findIslandInDirection(x, y, direction);
                this.cells[x][y].setNeighbor(direction, neighbor, true);
            }

            return true;
        }

        return false;
    }

    /**
     * Thrown by solveFrom when the board is fully connected but no complete, unsolved island can
     * be filled.
     */
    public static final class NoSolutionException extends RuntimeException {
    }
}
