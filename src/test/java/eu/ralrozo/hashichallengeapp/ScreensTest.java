/*
 * Robolectric tests for the app's screens: the new-game form, the challenge picker, the main menu,
 * settings, statistics and the feature shop. Most tests call Host.startFirstGame to get a
 * generated board and then build the other activity directly. Each test then drives that
 * activity's sliders, buttons or menu items and checks what reached GameSettings, SettingsDatabase
 * or Board. A @Before step resets the static singletons, so every test starts from defaults, such
 * as 500 coins and 8 columns. Looper idling after a slider change lets posted listeners update
 * labels and derived values before the assertions.
 */
package eu.ralrozo.hashichallengeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.puzzle.Board;
import app.puzzle.GameSettings;
import app.puzzle.Island;
import app.puzzle.StandardRule;
import app.puzzle.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void newProcess() {
        // Without this, GameSettings, Board and the other singletons would carry coins, columns
        // and a board over from an earlier test.
        Host.newProcess();
    }

    /**
     * Unlike Host.answerForm, this leaves MainActivity running and presses nothing, so a test can
     * inspect the form first. It needs MainActivity to have a pending start-for-result.
     */
    static NewGameActivity openForm(ActivityController<MainActivity> main) {
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        NewGameActivity form = Robolectric.buildActivity(NewGameActivity.class, started.intent).setup().get();
        Host.idle();
        return form;
    }

    @Test
    public void theNewGameFormLinksItsControlsAndReturnsTheSettings() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // These values are set before the form is built, so anything the form reads from
        // GameSettings at setup already holds 12 and 3.
        GameSettings.getInstance().columns = 12;
        GameSettings.getInstance().bridgesPerCoast = 3;
        NewGameActivity form = openForm(main);
        // No board exists yet, so the form offers no cancel. Compare
        // cancelReturnsToTheRunningGame, where the button is visible.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.buttonCancel).getVisibility());

        ((SliderView) form.findViewById(R.id.sliderGridWidth)).setValue(12);
        ((SliderView) form.findViewById(R.id.sliderMaxBridgesPerCoast)).setValue(3);
        // The idle lets the slider listeners run. From width 12 and 3 bridges per coast, the form
        // derives a maximum bridge length of 6 and a probabilities slider with 3 values.
        Host.idle();
        assertEquals(6, ((SliderView) form.findViewById(R.id.sliderMaxBridgeLength)).getValue());
        MultiSliderView probabilities = form.findViewById(R.id.sliderBridgesPerCoastProbabilities);
        assertEquals(3, probabilities.getNumValues());

        ChallengePickerView picker = form.findViewById(R.id.pickerChallenge);
        // Tapping option 0 shows the last-tapped label and description, which were hidden before.
        tapFirstOption(picker);
        Host.idle();
        TextView label = form.findViewById(R.id.labelChallengeLastTapped);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Challenge: Standard", label.getText().toString());
        assertEquals("Build the bridges in any order.", ((TextView) form.findViewById(R.id.descriptionChallengeLastTapped)).getText().toString());

        ((TextView) form.findViewById(R.id.randomSeed)).setText("");
        // With the seed field empty, the result carries 0 rather than the -1 default, so the extra
        // is always written.
        form.buttonClickNewGame(null);
        assertEquals(0, shadowOf(form).getResultIntent().getIntExtra("randomSeed", -1));
        ((TextView) form.findViewById(R.id.randomSeed)).setText("1,234");
        // The seed text carries a grouping comma: "1,234" comes back as 1234. Each press
        // overwrites the previous result intent.
        form.buttonClickNewGame(null);
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(12, result.getIntExtra("numColumns", 0));
        assertEquals(3, result.getIntExtra("maxBridgesPerCoast", 0));
        assertEquals(6, result.getIntExtra("maxBridgeLength", 0));
        assertEquals(3, result.getIntArrayExtra("bridgesPerCoastProbabilities").length);
        assertEquals(1234, result.getIntExtra("randomSeed", 0));
        assertTrue(form.isFinishing());
    }

    @Test
    public void severalPickedChallengesComeBackInTheFormAndItsPreviewShowsOnlyThem() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The active list includes 2, but the intent's selection of {0, 1, 9999} is what the
        // picker takes, as the assertion shows.
        GameSettings.getInstance().activeChallenges = new int[] {0, 1, 2, 9999};
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        intent.putExtra("selectedChallenges", new int[] {0, 1, 9999});
        ActivityController<NewGameActivity> form = Robolectric.buildActivity(NewGameActivity.class, intent).setup();
        ChallengePickerView picker = form.get().findViewById(R.id.pickerChallenge);
        assertArrayEquals(new int[] {0, 1, 9999}, picker.getChallengesPicked());

        // the placeholder shows a picked challenge, each time another one
        picker.random = new java.util.Random(1);
        // With Random seeded at 1, the run is repeatable. Each of the 20 draws must pick 0 or 1,
        // never 9999, and never the one picked by the draw before.
        for (int i = 0; i < 20; i++) {
            int last = picker.lastRandomChallenge;
            GameTest.draw(picker);
            assertTrue(picker.lastRandomChallenge == 0 || picker.lastRandomChallenge == 1);
            assertTrue(i == 0 || picker.lastRandomChallenge != last);
        }

        // measured for a width that the previews just fill, the view holds the wrapped last row
        int last = picker.challenges.length - 1;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // A first pass at a very wide exact width lays the options out. The last option's right
        // edge then gives the width that the options exactly fill.
        picker.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY), unspecified);
        GameTest.draw(picker);
        int width = picker.optionX[last] + picker.optionWidths[last];
        // Measured again at exactly that width, the last option has to sit below the first row.
        // The measured height must still reach its bottom.
        picker.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), unspecified);
        GameTest.draw(picker);
        assertTrue(picker.optionY[last] > picker.optionY[0]);
        assertTrue(picker.optionY[last] + picker.optionHeights[last] <= picker.getMeasuredHeight());

        // leaving the form stops the redraws
        assertTrue(picker.handler.hasCallbacks(picker));
        form.pause().stop().destroy();
        assertFalse(picker.handler.hasCallbacks(picker));
    }

    @Test
    public void cancelReturnsToTheRunningGame() {
        // startFirstGame leaves a generated board, so the form opened from the menu shows its
        // cancel button.
        ActivityController<MainActivity> main = Host.startFirstGame();
        shadowOf(main.get()).clickMenuItem(R.id.action_new_game);
        NewGameActivity form = openForm(main);
        assertEquals(View.VISIBLE, form.findViewById(R.id.buttonCancel).getVisibility());
        form.buttonClickCancel(null);
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        int seed = Board.getInstance().randomSeed;
        // The result is passed straight in with request code 1 and no data. On RESULT_CANCELED,
        // MainActivity must neither reopen the form nor replace the board, so the seed is
        // unchanged.
        main.get().onActivityResult(1, android.app.Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
        assertTrue(Board.initialized);
        assertEquals(seed, Board.getInstance().randomSeed);
    }

    @Test
    public void theMenuActsOnTheBoardAndOpensTheScreens() {
        MainActivity activity = Host.startFirstGame().get();
        Board board = Board.getInstance();
        HashiView view = activity.findViewById(R.id.hashiView);
        shadowOf(activity).clickMenuItem(R.id.action_needed_on);
        assertEquals(3, ((HashiView) activity.findViewById(R.id.hashiView)).viewMode);
        shadowOf(activity).clickMenuItem(R.id.action_needed_off);
        assertEquals(1, ((HashiView) activity.findViewById(R.id.hashiView)).viewMode);

        // Setting challenge 1 first gives the give-up item something to undo. Afterwards the board
        // is back at challenge 0 with a StandardRule.
        board.setChallenge(1, -1);
        shadowOf(activity).clickMenuItem(R.id.action_give_up_on_challenge);
        assertEquals(0, board.challenge);
        assertTrue(board.challengeRules instanceof StandardRule);

        Island island = board.iterator().next();
        // The last two arguments are (1, 0) when getBuilt(2) is positive and (0, 1) otherwise.
        // Either way one bridge is attempted, and reset must then clear wantedTotal and empty the
        // undo log.
        board.tryAddBridge(island.posX, island.posY, island.getBuilt(2) > 0 ? 1 : 0, island.getBuilt(2) > 0 ? 0 : 1);
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        assertEquals(0, island.wantedTotal);
        assertEquals("", board.undoLog);

        // The two arrays pair up by index: clicking items[i] must start exactly screens[i].
        int[] items = {R.id.action_manual, R.id.action_features, R.id.action_settings, R.id.action_statistics};
        Class<?>[] screens = {ManualActivity.class, FeatureActivationActivity.class, SettingsActivity.class, StatisticsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // ManualActivity is built on its own, because the intent it was started with is only
        // checked, not run.
        assertEquals("Hashi Challenge - Manual", Robolectric.buildActivity(ManualActivity.class).setup().get().getTitle().toString());
    }

    /**
     * The picker is drawn before optionX and the other arrays are read. Then the centre of option
     * 0 is tapped with a down and an up at the same point; for example, left 10 and width 100 give
     * x = 60.
     */
    static void tapFirstOption(ChallengePickerView picker) {
        GameTest.draw(picker);
        int x = picker.optionX[0] + picker.optionWidths[0] / 2;
        int y = picker.optionY[0] + picker.optionHeights[0] / 2;
        GameTest.touch(picker, MotionEvent.ACTION_DOWN, x, y);
        GameTest.touch(picker, MotionEvent.ACTION_UP, x, y);
    }

    static Menu optionsMenu(MainActivity activity) {
        // A PopupMenu supplies an empty Menu, so each call rebuilds the options menu from the
        // current settings instead of reusing the one the activity already holds.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void theDebugMenuGainsDumpsCoinsAndResetsFeatures() {
        MainActivity activity = Host.startFirstGame().get();
        assertNull(optionsMenu(activity).findItem(R.id.action_gain_coins));
        // The debug items appear only once settingsShowDebugMenuItems is 1 in the database. The
        // next menu build picks this up.
        new SettingsDatabase(activity).putSetting("settingsShowDebugMenuItems", 1);
        assertNotNull(optionsMenu(activity).findItem(R.id.action_reset_features));

        GameSettings settings = GameSettings.getInstance();
        shadowOf(activity).clickMenuItem(R.id.action_gain_coins);
        assertEquals(1000, settings.coins);
        shadowOf(activity).clickMenuItem(R.id.action_dump_coins);
        assertEquals(500, settings.coins);

        // These in-memory changes are thrown away by the reset. A GameSettings read fresh from the
        // activity then shows the defaults: 8 columns, density 0, challenge 2 off and 500 coins.
        settings.columns = 20;
        settings.netDensity = 1;
        settings.challengeActivated[2] = 1;
        settings.coins = 9000;
        shadowOf(activity).clickMenuItem(R.id.action_reset_features);
        GameSettings stored = new GameSettings(activity);
        assertEquals(8, stored.columns);
        assertEquals(0, stored.netDensity);
        assertEquals(0, stored.challengeActivated[2]);
        assertEquals(500, stored.coins);
    }

    @Test
    public void settingsSaveStoresTheSlidersAndCancelStoresNothing() {
        Host.startFirstGame();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Host.idle();
        assertEquals("Hashi Challenge - Settings", settings.getTitle().toString());
        // The debug slider stays hidden because settingsShowDebugMenuItems was never set in this
        // test.
        assertEquals(View.GONE, settings.findViewById(R.id.sliderShowDebugMenuItems).getVisibility());
        TextView label = settings.findViewById(R.id.labelColorScheme);
        assertEquals("Colour scheme: Grey", label.getText().toString());
        ((SliderView) settings.findViewById(R.id.sliderColorScheme)).setValue(3);
        ((SliderView) settings.findViewById(R.id.sliderProtectSatisfiedIslands)).setValue(1);
        ((SliderView) settings.findViewById(R.id.sliderPadding)).setValue(10);
        Host.idle();
        assertEquals("Colour scheme: Night", label.getText().toString());
        // Cancel stores nothing: the label already showed Night, yet the stored scheme is still 0.
        settings.buttonClickCancelSettings(null);
        SettingsDatabase db = new SettingsDatabase(settings);
        assertEquals(0, db.getSetting("settingsColorScheme", 0));

        // The save path needs a fresh SettingsActivity, because the first one was cancelled.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SliderView) settings.findViewById(R.id.sliderColorScheme)).setValue(3);
        ((SliderView) settings.findViewById(R.id.sliderProtectSatisfiedIslands)).setValue(1);
        ((SliderView) settings.findViewById(R.id.sliderPadding)).setValue(10);
        settings.buttonClickSaveSettings(null);
        assertEquals(3, db.getSetting("settingsColorScheme", 0));
        assertEquals(1, db.getSetting("settingsProtectSatisfiedIslands", 0));
        assertEquals(10, db.getSetting("settingsPadding", 0));
        // Saving also reaches the running board: noCrossing is true afterwards.
        assertTrue(Board.getInstance().noCrossing);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void statisticsShowTheCountersAndResetZeroesThem() {
        MainActivity activity = Host.startFirstGame().get();
        // Solving the board and idling counts one solved game on top of the one started by
        // startFirstGame.
        GameTest.solve(Board.getInstance());
        Host.idle();
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        assertEquals("Games started: 1", ((TextView) statistics.findViewById(R.id.statisticsLabelWorldsStarted)).getText().toString());
        assertEquals("Games solved: 1", ((TextView) statistics.findViewById(R.id.statisticsLabelWorldsSolved)).getText().toString());
        SettingsDatabase db = new SettingsDatabase(activity);
        String millis = ((TextView) statistics.findViewById(R.id.statisticsLabelUnifyingMilliseconds)).getText().toString();
        // The expected text is built from the stored values, so it holds for any generation time.
        assertEquals("Generation time in milliseconds: min " + db.getSetting("statisticMillisecondsUnifyingMin", -1)
                + ", max " + db.getSetting("statisticMillisecondsUnifyingMax", -1)
                + ", average " + db.getSetting("statisticMillisecondsUnifyingSum", -1), millis);
        statistics.buttonClickResetStatistics(null);
        // The -1 default would show if reset removed the entries. The assertions check that the
        // counters are stored as 0.
        assertEquals(0, db.getSetting("counterWorldsSolved", -1));
        assertEquals(0, db.getSetting("counterWorldsStarted", -1));
        assertEquals(0, db.getSetting("statisticMillisecondsUnifyingCount", -1));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theShopPricesASelectionAndRefusesAPurchaseOverBudget() {
        Host.startFirstGame();
        GameSettings.getInstance().coins = 1000;
        FeatureActivationActivity shop = Robolectric.buildActivity(FeatureActivationActivity.class).setup().get();
        ((SliderView) shop.findViewById(R.id.featureActivationSliderColumns)).setValue(10);
        Host.idle();
        // steps 9 and 10 above the 8 columns cost 100 + 200
        assertEquals("300", text(shop, R.id.featureActivationCosts));
        // Budget minus cost: 1000 - 300 = 700.
        assertEquals("700", text(shop, R.id.featureActivationBudgetLeft));
        ((SliderView) shop.findViewById(R.id.featureActivationSliderAdFreeTime)).setValue(1);
        Host.idle();
        assertEquals("Ad-free time: 1 hour", text(shop, R.id.featureActivationLabelAdFreeTime));
        // One ad-free hour raises the cost from 300 to 5,300, that is 5000 for the hour, well over
        // the 1000 coins.
        assertEquals("5,300", text(shop, R.id.featureActivationCosts));
        shop.buttonClickPurchaseFeatures(null);
        // An over-budget purchase is refused: the shop stays open, and coins, columns and the
        // spent counter are unchanged.
        assertFalse(shop.isFinishing());
        assertEquals(1000, GameSettings.getInstance().coins);
        assertEquals(8, GameSettings.getInstance().columns);
        assertEquals(0, new SettingsDatabase(shop).getSetting("counterCoinsSpent", 0));
        // out of budget, density is recommended at 0; a minimum raised to the maximum above that
        // still draws
        SliderView density = shop.findViewById(R.id.featureActivationSliderNetDensity);
        assertEquals(0, density.maxRecommendedValue);
        density.setMinValue(1);
        GameTest.draw(density);
    }

    @Test
    public void aPurchaseStoresTheFeaturesSpendsTheCoinsAndRemovesTheBanner() {
        ActivityController<MainActivity> main = Host.startFirstGame();
        AdView banner = main.get().findViewById(R.id.adView);
        // Before any purchase, the banner has a request and the placeholder uses the default grey
        // of 0xFFAAAAAA.
        assertNotNull(banner.request);
        assertEquals(0xFFAAAAAA, ((ColorDrawable) main.get().findViewById(R.id.adPlaceHolder).getBackground()).getColor());
        GameSettings.getInstance().coins = 9000;
        FeatureActivationActivity shop = Robolectric.buildActivity(FeatureActivationActivity.class).setup().get();
        assertEquals("Hashi Challenge - Features", shop.getTitle().toString());
        ((SliderView) shop.findViewById(R.id.featureActivationSliderColumns)).setValue(10);
        ((SliderView) shop.findViewById(R.id.featureActivationSliderAdFreeTime)).setValue(1);
        ChallengePickerView picker = shop.findViewById(R.id.featureActivationChallengePicker);
        tapFirstOption(picker);
        Host.idle();
        assertEquals("Challenge: Lowest first", text(shop, R.id.featureActivationLabelChallengeLastTapped));
        // 300 for the columns plus 5000 for the hour leaves 2000 for the tapped challenge, making
        // 7,300 in all.
        assertEquals("7,300", text(shop, R.id.featureActivationCosts));
        shop.buttonClickPurchaseFeatures(null);
        assertTrue(shop.isFinishing());

        GameSettings stored = new GameSettings(shop);
        // 9000 - 7300 = 1700 left. The new GameSettings reads these values back from storage.
        assertEquals(1700, stored.coins);
        assertEquals(10, stored.columns);
        assertArrayEquals(new int[] {0, 1, 9999}, stored.activeChallenges);
        assertFalse(stored.hasAdsDisabledExpired());
        assertEquals(7300, new SettingsDatabase(shop).getSetting("counterCoinsSpent", 0));

        main.pause().stop();
        // After a stop and restart cycle, MainActivity shows no AdView while the ad-free time
        // runs, but still shows the board.
        main.restart().resume();
        assertNull(main.get().findViewById(R.id.adView));
        assertNotNull(main.get().findViewById(R.id.hashiView));
    }

    @Test
    public void earnCoinsShowsTheRewardedAdAndAddsAThousandCoins() {
        Host.startFirstGame();
        FeatureActivationActivity shop = Robolectric.buildActivity(FeatureActivationActivity.class).setup().get();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.buttonEarnCoins).getVisibility());
        shop.buttonClickEarnCoins(null);
        Host.idle();
        // The reward adds 1000 to the starting 500 coins.
        assertEquals(1500, GameSettings.getInstance().coins);
        assertEquals("1,500", text(shop, R.id.featureActivationBudget));
        assertEquals(1000, new SettingsDatabase(shop).getSetting("counterCoinsEarnedByAds", 0));
        shop.buttonClickCancelPurchase(null);
        assertTrue(shop.isFinishing());
        // Cancelling the shop keeps the earned coins: a fresh GameSettings still reads 1500.
        assertEquals(1500, new GameSettings(shop).coins);
    }

    @Test
    public void theBannerPlaceholderTakesTheColourOfTheScheme() {
        // This test skips startFirstGame; only the placeholder's colour matters here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new SettingsDatabase(activity).putSetting("settingsColorScheme", 4);
        // setupContentView is called again, so the scheme stored just before, 4, is applied and
        // the placeholder takes 0xFF1DC7CE.
        activity.setupContentView();
        assertEquals(0xFF1DC7CE, ((ColorDrawable) activity.findViewById(R.id.adPlaceHolder).getBackground()).getColor());
    }
}
