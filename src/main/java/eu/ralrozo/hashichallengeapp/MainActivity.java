/*
 * Hosts the puzzle screen and runs a game's life cycle around the shared Board singleton. onCreate
 * points the long-lived singletons at this activity and tries to rebuild the saved game from the
 * settings database. If no board is generated after that, it opens NewGameActivity, and that
 * activity's result (request code 1) starts a new game in onActivityResult. onResume starts
 * SolverThread for a board that is generated but not yet initialized, and the thread's
 * gameBoardFilled broadcast returns control here to redraw. onStop saves the board, and onDestroy
 * removes the receiver that onCreate registered.
 */
package eu.ralrozo.hashichallengeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.puzzle.Board;
import app.puzzle.DensityHelper;
import app.puzzle.GameSettings;
import app.puzzle.Island;
import app.puzzle.SettingsDatabase;
import app.puzzle.StatsTracker;

public class MainActivity extends AppCompatActivity {

    /**
     * Created lazily by onCreateOptionsMenu or setupContentView, whichever runs first. onCreate
     * opens its own local SettingsDatabase and does not set this field.
     */
    public SettingsDatabase settingsStore;

    public MainActivity() {
        super();
        settingsStore = null;

    }

    /**
     * Without a handler argument, the receiver runs on the main thread, so it can rebuild views
     * even though SolverThread sends gameBoardFilled from a worker thread. For gameSolved, the
     * SCORE extra is added to the coins: 500 coins and a score of 12 give 512. The with-score
     * message is used only when the score is nonzero, and its [SCORE] token is replaced by the
     * number, here "12".
     */
    public final BroadcastReceiver gameEventReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "eu.ralrozo.hashichallengeapp.gameBoard.gameSolved")) {
                GameSettings gameSettings = GameSettings.getInstance();
                int score = intent.getIntExtra("SCORE", 0);
                gameSettings.setValue("coins", gameSettings.getValue("coins") + score);
                String message = getString(R.string.form_game_solved_message_solved);
                if (score != 0) {
                    message = getString(R.string.form_game_solved_message_solved_with_score);
                    message = message.replace("[SCORE]",Integer.toString(score));
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else if (Objects.equals(intent.getAction(), "eu.ralrozo.hashichallengeapp.gameBoard.gameBoardFilled")) {
                // Reached once SolverThread has filled the board. The view mode is switched and
                // the layout rebuilt before the view is asked to redraw.
                MainActivity activity = MainActivity.this;
                HashiView hashiView = activity.findViewById(R.id.hashiView);
                hashiView.setViewMode(1);
                activity.setupContentView();
                hashiView.invalidate();
            }
        }
    };

    /** @noinspection deprecation*/
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the only one startNewGameActivity uses. The fallback values match the
        // defaults that method sends for a first game. Generation is left to onResume, which
        // follows this callback and starts SolverThread while the board is generated but not
        // initialized.
        if (requestCode == 1) {
            final Board board = Board.getInstance();
            if (resultCode == RESULT_OK) {
                int numColumns = data.getIntExtra("numColumns", 5);
                int numRows = data.getIntExtra("numRows", 5);
                int numCoasts = data.getIntExtra("numCoasts", 4);
                int maxBridgesPerCoast = data.getIntExtra("maxBridgesPerCoast", 1);
                int bridgesPerCoastProbabilities[] = data.getIntArrayExtra("bridgesPerCoastProbabilities");
                int netDensity = data.getIntExtra("netDensity", 80);
                int maxBridgeLength = data.getIntExtra("maxBridgeLength", 4);
                int[] selectedChallenges = data.getIntArrayExtra("selectedChallenges");
                int randomSeed = data.getIntExtra("randomSeed", 0);

                // An absent or empty challenge list is replaced by {0}, so startGame always
                // receives at least one challenge entry.
                board.startGame(numColumns, numRows, numCoasts, maxBridgesPerCoast, bridgesPerCoastProbabilities, netDensity, maxBridgeLength, (selectedChallenges == null || selectedChallenges.length == 0) ? new int[] {0} : selectedChallenges, randomSeed);
                // The title is the app name followed by columns x rows x bridges per coast, e.g.
                // "- 5x5x1" for the defaults.
                String newTitle = getResources().getString(R.string.app_name) + " - " + board.columns + 'x' + board.rows + 'x' + board.maxBridgesPerCoast;
                Objects.requireNonNull(getSupportActionBar()).setTitle(newTitle);
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling while no game is initialized reopens the chooser, so a cancel cannot
                // leave the screen without a game.
                if (! Board.initialized) {
                    // no active game -> restart NewGameActivity
                    startNewGameActivity();
                }
            }
        } else {
            Log.d("RalrozoDebug", "PANIC: unexpected ActivityResult: " + requestCode);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Created only once per process; later instances of the activity keep the first helper and
        // its display metrics.
        if (DensityHelper.instance == null) {
            DensityHelper.instance = new DensityHelper(this, displayMetrics);
        }

        // Registered here and unregistered in onDestroy, so each activity instance holds exactly
        // one registration. From API 33 on, the receiver is registered as not exported and only
        // gets broadcasts from this app. SolverThread matches this by setting the package on its
        // intent.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("eu.ralrozo.hashichallengeapp.gameBoard.gameSolved");
        intentFilter.addAction("eu.ralrozo.hashichallengeapp.gameBoard.gameBoardFilled");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(gameEventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gameEventReceiver, intentFilter);
        }
        // These singletons outlive the activity. When the activity is recreated they are pointed
        // at the new instance rather than rebuilt, and StatsTracker holds it only through a weak
        // reference.
        GameSettings gameSettings = GameSettings.instance;
        if (gameSettings == null) {
            GameSettings.instance = new GameSettings(this);
        } else {
            gameSettings.context = this;
        }
        StatsTracker statsTracker = StatsTracker.instance;
        if (statsTracker == null) {
            StatsTracker.instance = new StatsTracker(this);
        } else {
            statsTracker.contextRef = new WeakReference<>(this);
        }

        final Board board = Board.getInstance();
        board.context = this;
        final SettingsDatabase settingsStore = new SettingsDatabase(board.context);

        // Only a stored value of 1 enables noCrossing; a missing setting reads as 0 and leaves it
        // off.
        board.noCrossing = settingsStore.getSetting("settingsProtectSatisfiedIslands", 0) == 1;

        // A zero here means there is no saved game, because the check before startGame requires
        // all six size values to be nonzero. maxBridgeLength falls back to 5, so only a stored
        // zero blocks it.
        int numColumns = settingsStore.getSetting("numColumns", 0);
        int numRows = settingsStore.getSetting("numRows", 0);
        int numCoasts = settingsStore.getSetting("numCoasts", 0);
        int maxBridgesPerCoast = settingsStore.getSetting("maxBridgesPerCoast", 0);
        int netDensity = settingsStore.getSetting("netDensity", 0);
        int maxBridgeLength = settingsStore.getSetting("maxBridgeLength", 5);
        int selectedChallenge = settingsStore.getSetting("challenge",0); // the actual currently active challenge
        int selectedChallengeVariant = settingsStore.getSetting("challengeVariant", -1);
        List<Integer> selectedChallenges = new ArrayList<>(); // all selected challenges
        SQLiteDatabase readableDatabase = settingsStore.getReadableDatabase();
        // Challenges are stored under selectedChallenge, then selectedChallenge_1,
        // selectedChallenge_2 and so on. The loop reads them in that order and stops at the first
        // missing key, taking only the first row of each. If none are stored, the single active
        // challenge is used instead.
        Cursor cursor = readableDatabase.rawQuery("SELECT wert FROM settings WHERE bezeichnung = ?;", new String[]{"selectedChallenge"});
        int numberOfChallenges = cursor.getCount();
        while (numberOfChallenges > 0) {
            cursor.moveToPosition(0);
            int challengeId = cursor.getInt(0);
            selectedChallenges.add(challengeId);
            cursor.close();
            cursor  = readableDatabase.rawQuery("SELECT wert FROM settings WHERE bezeichnung = ?;", new String[]{"selectedChallenge_" + selectedChallenges.size()});
            numberOfChallenges = cursor.getCount();
        }
        cursor.close();
        if (selectedChallenges.size() == 0) {
            selectedChallenges.add(selectedChallenge);
        }
        int[] selectedChallengesArray = new int[selectedChallenges.size()];
        for (int i = 0; i < selectedChallenges.size(); i++) {
            selectedChallengesArray[i] = selectedChallenges.get(i);
        }
        int randomSeed = settingsStore.getSetting("randomSeed", 0);
        // The first level gets 105 - 5 * maxBridgesPerCoast and every later level gets 5, so the
        // defaults always sum to 100. With 3 bridges per coast they are 90, 5, 5; with 1 the only
        // entry is 100. Any stored value overrides its entry.
        int[] bridgesPerCoastProbabilities = new int[maxBridgesPerCoast];
        int initialProbability = 105 - maxBridgesPerCoast * 5;
        for (int i = 0; i < maxBridgesPerCoast; i++) {
            bridgesPerCoastProbabilities[i] = settingsStore.getSetting("bridgesPerCoastProbability" + (i + 1), initialProbability);
            initialProbability = 5;
        }
        // The saved game is rebuilt only when every size value was stored. Otherwise
        // Board.generated decides below whether the chooser opens.
        if ((numColumns != 0) && (numRows != 0) && (numCoasts != 0) && (maxBridgesPerCoast != 0) && (netDensity != 0) && (maxBridgeLength != 0)) {
            board.startGame(numColumns, numRows, numCoasts, maxBridgesPerCoast, bridgesPerCoastProbabilities, netDensity, maxBridgeLength, selectedChallengesArray, randomSeed);
            board.setChallenge(selectedChallenge, selectedChallengeVariant);
            if (settingsStore.getSetting("scoreGranted", 0) == 1) board.scoreGranted = true;
            board.initFormat();

            // restore undoLog
            int count;
            // A missing undoStack row leaves an empty log and an entry count of zero.
            String undoLog = "";
            cursor = settingsStore.getReadableDatabase().rawQuery("SELECT wert FROM stringsettings WHERE bezeichnung = ?;", new String[]{"undoStack"});
            count = cursor.getCount();
            if (count > 0) {
                cursor.moveToPosition(0);
                undoLog = cursor.getString(0);
            }
            cursor.close();
            board.undoLog = undoLog;
            // Integer division drops a trailing partial entry; for example, a 30-character log
            // with an entry width of 6 gives 5 entries.
            board.entryCount = undoLog.length() / board.entryWidth;

            // restore island positions
            cursor = settingsStore.getReadableDatabase().rawQuery("SELECT DISTINCT x, y FROM bruecken ORDER BY x ASC, y ASC;", new String[]{});
            count = cursor.getCount();
            if (count > 0) {
                // Islands are placed from the distinct coordinates in bruecken while
                // Board.initialized is cleared. The first placeIsland call that returns false
                // abandons the restore.
                boolean ok = true;
                Board.initialized = false;
                int cX = cursor.getColumnIndex("x");
                int cY = cursor.getColumnIndex("y");
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    if (!board.placeIsland(cursor.getInt(cX), cursor.getInt(cY))) {
                        ok = false;
                        break;
                    }
                }
                // Runs after every island is placed, the same order SolverThread uses after
                // generating.
                board.resetIdArrays();

                // restore bridges
                Board.updatesEnabled = false;
                if (ok) {
                    cursor.close();
                    // Only rows that hold some bridge are replayed, ordered by x, y and richtung
                    // so each island's directions come together.
                    cursor = settingsStore.getReadableDatabase().rawQuery("SELECT * FROM bruecken WHERE gewollt <> 0 OR gebaut <> 0 ORDER BY x ASC, y ASC, richtung ASC;", new String[]{});
                    count = cursor.getCount();
                    cX = cursor.getColumnIndex("x");
                    cY = cursor.getColumnIndex("y");
                    int cRichtung = cursor.getColumnIndex("richtung");
                    int cGewollt = cursor.getColumnIndex("gewollt");
                    int cGebaut = cursor.getColumnIndex("gebaut");
                    int x1, y1, richtung, targetRichtung, x2 = 0, y2 = 0;
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);
                        richtung = cursor.getInt(cRichtung);
                        // Rows with richtung 4 or higher are skipped; only direction values 0 to 3
                        // are replayed.
                        if (richtung < 4) {
                            x1 = cursor.getInt(cX);
                            y1 = cursor.getInt(cY);
                            int gewollt = cursor.getInt(cGewollt);
                            int gebaut = cursor.getInt(cGebaut);
                            if (gewollt > 0 || gebaut > 0) {
                                // The far end is the island's neighbor in that direction. A
                                // missing neighbor means the saved rows no longer fit the placed
                                // islands, so the restore fails.
                                if (board.cells[x1][y1].getNeighbor(richtung) != null) {
                                    x2 = board.cells[x1][y1].getNeighbor(richtung).posX;
                                    y2 = board.cells[x1][y1].getNeighbor(richtung).posY;
                                } else {
                                    ok = false;
                                    break;
                                }
                            }
                            targetRichtung = richtung;
                            // The gewollt count is applied through setBuilt only if isLineFree
                            // reports the line free. Otherwise replay stops and the restore counts
                            // as failed.
                            if (gewollt > 0) {
                                ok = board.isLineFree(x1, y1, x2, y2);
                                if (ok) {
                                    board.cells[x1][y1].setBuilt(richtung, gewollt, true);
                                }
                                else {
                                    board.isLineFree(x1, y1, x2, y2);
                                    break;
                                }
                            }
                            // The gebaut count goes to setWantedBridges and markPath only when
                            // isPathClear holds. A blocked path is skipped without failing the
                            // restore.
                            if (gebaut > 0) {
                                if (board.isPathClear(x1, y1, x2, y2, richtung)) {
                                    board.cells[x1][y1].setWantedBridges(targetRichtung, gebaut, true);
                                    board.markPath(x1, y1, x2, y2, richtung, targetRichtung);
                                }
                            }
                        }
                    }
                }
                Board.updatesEnabled = true;
                if (ok) board.assignIslandIds();
                // After any failure, the game is started again from the same parameters and seed.
                // After success, completedIslands is recounted by iterating the board's islands
                // before notifySolved runs.
                if (!ok) {
                    board.startGame(numColumns, numRows, numCoasts, maxBridgesPerCoast, bridgesPerCoastProbabilities, netDensity, maxBridgeLength, selectedChallengesArray, randomSeed);
                } else {
                    Board.initialized = true;
                    board.completedIslands = 0;
                    for (Island island : board) {
                        if (island.isSolved()) board.completedIslands++;
                    }
                    board.notifySolved();
                }
            }
            // Closes whichever cursor is still open: the island query if bridge replay was
            // skipped, otherwise the bridge query.
            cursor.close();
        }
        // Without a generated board the chooser opens; otherwise the layout is built now and
        // onResume continues from there.
        if (!Board.generated) {
            startNewGameActivity();
        } else  {
            setupContentView();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        // The setting is read on every menu build. onResume calls invalidateOptionsMenu, so a
        // changed debug setting shows up on return.
        if (settingsStore == null) {
            settingsStore = new SettingsDatabase(this);
        }
        if (settingsStore.getSetting("settingsShowDebugMenuItems", 0) == 1) {
            inflater.inflate(R.menu.menu_main_debug, menu);
        } else {
            inflater.inflate(R.menu.menu_main, menu);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final HashiView hashiView = findViewById(R.id.hashiView);
        final UndoSliderView undoSliderView = findViewById(R.id.sliderUndo);
        final Board board = Board.getInstance();

        // Every menu action hides the undo slider first, including actions that open another
        // activity.
        undoSliderView.setVisibility(View.GONE);

        if (item.getItemId() == R.id.action_new_game) {
            startNewGameActivity();
            return true;
        } else if (item.getItemId() == R.id.action_manual) {
            startActivity(new Intent(this, ManualActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_next_level) {
            // Next level keeps every parameter and only moves the seed by one, e.g. from 7 to 8.
            // Because SolverThread seeds its Random from this value, each level can be reproduced.
            int randomSeed = board.randomSeed + 1;
            board.startGame(board.columns, board.rows, board.numCoasts, board.maxBridgesPerCoast, board.coastProbabilities, board.netDensity, board.maxBridgeLength, board.challenges, randomSeed);
            startGameView();
            return true;

        } else if (item.getItemId() == R.id.action_give_up_on_challenge) {
            // Challenge 0 with variant -1 is the same pair SolverThread sets while it works
            // without a challenge.
            board.setChallenge(0, -1);
            hashiView.invalidate();
            return true;
        } else if (item.getItemId() == R.id.action_needed_on) {
            hashiView.setViewMode(3);
            hashiView.invalidate();
            return true;
        } else if (item.getItemId() == R.id.action_needed_off) {
            hashiView.setViewMode(1);
            hashiView.invalidate();
            return true;
        } else if (item.getItemId() == R.id.action_reset) {
            // Resets the board and the score flag, draws a new challenge, and rebuilds the
            // challenge rules from a clean state before redrawing.
            board.resetBoard();
            board.scoreGranted = false;
            board.randomizeChallenge();
            board.initFormat();
            board.challengeRules.reset();
            board.challengeRules.recalculate();
            hashiView.invalidate();
            return true;
        } else if (item.getItemId() == R.id.action_features) {
            startActivity(new Intent(this, FeatureActivationActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_statistics) {
            startActivity(new Intent(this, StatisticsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_gain_coins) {
            final GameSettings gameSettings = GameSettings.getInstance();
            // Doubles the coins only while they are below one million, so 500 becomes 1000. At one
            // million or more nothing changes, and a balance of 0 stays 0.
            if (gameSettings.getValue("coins") < 1000000) gameSettings.setValue("coins", gameSettings.getValue("coins") * 2);
        } else if (item.getItemId() == R.id.action_dump_coins) {
            final GameSettings gameSettings = GameSettings.getInstance();
            gameSettings.setValue("coins", 500);
        } else if (item.getItemId() == R.id.action_reset_features) {
            // Puts every feature field back to its starting value and persists them with save.
            final GameSettings gameSettings = GameSettings.getInstance();
            gameSettings.columns = 8;
            gameSettings.rows = 12;
            gameSettings.bridgesPerCoast = 1;
            gameSettings.netDensity = 0;
            gameSettings.bridgesPerCoastProbabilities = 0;
            gameSettings.maxBridgeLength = 0;
            gameSettings.challengeActivated = new int[5];
            for (int i = 0; i < gameSettings.challengeActivated.length; i++) {
                gameSettings.challengeActivated[i] = 0;
            }
            gameSettings.colorSchemeCount = 1;
            gameSettings.colorSchemes = new int[1];
            gameSettings.colorSchemes[0] = 0;
            gameSettings.adsDisabledUntilDate = 0;
            gameSettings.adsDisabledUntilTime = 0;
            gameSettings.coins = 500;
            gameSettings.save();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        invalidateOptionsMenu(); // re-read settingsShowDebugMenuItems options

        final Board board = Board.getInstance();

        // A board that is generated but not yet filled gets its solver started. Otherwise the
        // layout is rebuilt and the title shows the current board size.
        if (Board.generated && !Board.initialized) {
            startGameView();
        } else {
            setupContentView();
            String newTitle = getResources().getString(R.string.app_name) + " - " + board.columns + 'x' + board.rows + 'x' + board.maxBridgesPerCoast;
            Objects.requireNonNull(getSupportActionBar()).setTitle(newTitle);
        }
    }

    /**
     * Shared by onResume and the next-level action. An uninitialized board is handed to
     * SolverThread; an initialized one is only redrawn.
     */
    public final void startGameView() {
        setupContentView();
        final Board board = Board.getInstance();
        final HashiView hashiView = findViewById(R.id.hashiView);
        final UndoSliderView undoSlider = findViewById(R.id.sliderUndo);
        hashiView.setUndoSlider(undoSlider);
        undoSlider.setHashiView(hashiView);
        if (!Board.initialized) {
            // The thread fills the board away from the main thread and reports completion through
            // the gameBoardFilled broadcast handled by gameEventReceiver.
            Thread thread = new SolverThread(board);
            thread.start();
        } else {
            hashiView.invalidate();
        }
    }

    /**
     * Uses request code 1, the only code onActivityResult accepts. Default extras are sent only
     * before the first board is generated; after that no extras are added.
     */
    public final void startNewGameActivity() {
        Intent intent = new Intent(this, NewGameActivity.class);
        if (!Board.generated) { // set defaults
            int[] bridgesPerCoastProbabilities = {100};
            int[] selectedChallenges = {0};
            intent.putExtra("numColumns", 5);
            intent.putExtra("numRows", 5);
            intent.putExtra("numCoasts", 4);
            intent.putExtra("maxBridgesPerCoast", 1);
            intent.putExtra("bridgesPerCoastProbabilities", bridgesPerCoastProbabilities);
            intent.putExtra("netDensity", 80);
            intent.putExtra("maxBridgeLength", 4);
            intent.putExtra("challenge", 0);
            intent.putExtra("selectedChallenges", selectedChallenges);
            intent.putExtra("randomSeed", 0);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Runs after every layout change, because setContentView inflates new views that must be
     * linked to each other again. The ad layout is chosen only while hasAdsDisabledExpired returns
     * true.
     */
    public final void setupContentView() {
        View view;
        if (GameSettings.getInstance().hasAdsDisabledExpired()) {
            setContentView(R.layout.activity_main);
            view = findViewById(R.id.adPlaceHolder);
            if (settingsStore == null) {
                settingsStore = new SettingsDatabase(this);
            }
            // place holder color depends on active color scheme
            int color = 0xFFAAAAAA;
            // Schemes 1 to 4 each choose their own placeholder color; scheme 0 and any unknown
            // value keep the default.
            int colorScheme = settingsStore.getSetting("settingsColorScheme", 0);
            switch (colorScheme) {
                case 1:
                    color = 0xFF555555;
                    break;
                case 2:
                    color = 0xFFFFFFFF;
                    break;
                case 3:
                    color = 0xFF000000;
                    break;
                case 4:
                    color = 0xFF1DC7CE;
                    break;
            }

            view.setBackgroundColor(color);
            AdView adView = findViewById(R.id.adView);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();  // Create an ad request.
            AdRequest adRequest = new AdRequest(adRequestBuilder);
            adView.loadAd(adRequest);
        } else {
            setContentView(R.layout.activity_main_no_ads);
        }

        HashiView hashiView = findViewById(R.id.hashiView);
        UndoSliderView undoSliderView = findViewById(R.id.sliderUndo);
        hashiView.setUndoSlider(undoSliderView);
        undoSliderView.setHashiView(hashiView);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // remove broadcast listeners
        unregisterReceiver(gameEventReceiver);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // save current game state
        Board.getInstance().saveState();
    }
}
