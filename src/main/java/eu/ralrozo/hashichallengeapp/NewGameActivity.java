/*
 * Form for choosing the settings of a new puzzle, returned to the caller as result extras.
 * onCreate registers a broadcast receiver that keeps controls consistent during editing. Grid size
 * drives the max bridge length range, the max bridges per coast value sets how many values the
 * probability multi-slider holds, and tapping a challenge shows its label and description. onStart
 * fills every control from the launching intent when it carries numColumns, and from the Board
 * singleton otherwise, with limits read from GameSettings. buttonClickNewGame packs the current
 * control values into the result, and onDestroy unregisters the receiver.
 */
package eu.ralrozo.hashichallengeapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.Objects;

import app.puzzle.Board;
import app.puzzle.DensityHelper;
import app.puzzle.GameSettings;

public class NewGameActivity extends AppCompatActivity {
  /**
   * The "id" extra names the control that changed; ids not listed fall through both inner switches
   * and do nothing.
   */
  public final BroadcastReceiver inputEventReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(final Context context, Intent intent) {
      GameSettings gameSettings = GameSettings.getInstance();
      int id = intent.getIntExtra("id", 0);

      switch (intent.getAction()) {
        case "eu.ralrozo.hashichallengeapp.inputEvent.valueChanged":
          switch (id) {
            case R.id.sliderGridWidth:
            case R.id.sliderGridHeight:
              final Activity activity = NewGameActivity.this;
              final SliderView sliderGridWidth = (SliderView) activity
                  .findViewById(R.id.sliderGridWidth);
              final SliderView sliderGridHeight = (SliderView) activity
                  .findViewById(R.id.sliderGridHeight);
              final SliderView sliderMaxBridgeLength = (SliderView) activity
                  .findViewById(R.id.sliderMaxBridgeLength);
              // With the bridge length challenge active, the longest bridge may reach the larger
              // grid side. Otherwise the slider is pinned to half the larger side but at least 4,
              // e.g. 12 by 9 gives 6 and 7 by 5 gives 4.
              if (gameSettings.isChallengeActivated("maxBridgeLengthActivated")) {
                sliderMaxBridgeLength
                    .setMaxValue(Math.max(sliderGridWidth.getValue(), sliderGridHeight.getValue()));
              } else {
                int max = Math.max(4, Math.max(sliderGridWidth.getValue(), sliderGridHeight.getValue()) / 2);

                sliderMaxBridgeLength.setMinValue(max);
                sliderMaxBridgeLength.setMaxValue(max);
                sliderMaxBridgeLength.setValue(max);
              }
              break;
            case R.id.sliderMaxBridgesPerCoast:
              final MultiSliderView sliderBridgesPerCoastProbabilities = (MultiSliderView) NewGameActivity.this
                  .findViewById(R.id.sliderBridgesPerCoastProbabilities);
              // The new count applies only up to the limit from GameSettings; a broadcast without
              // a value extra counts as 3.
              int numValues = intent.getIntExtra("value", 3);
              if (numValues <= gameSettings.getValue("bridgesPerCoastActivated")) {
                sliderBridgesPerCoastProbabilities.setNumValues(numValues);
              }
              break;
          }
          break;
        case "eu.ralrozo.hashichallengeapp.inputEvent.optionTapped":
          switch (id) {
            case R.id.pickerChallenge:
              Activity activity = NewGameActivity.this;
              TextView labelChallengeLastTapped = (TextView) activity
                  .findViewById(R.id.labelChallengeLastTapped);
              TextView descriptionChallengeLastTapped = (TextView) activity
                  .findViewById(R.id.descriptionChallengeLastTapped);
              // Resource names are built from the tapped value, e.g. value 2 looks up challenge_2
              // and description_challenge_2, so every value the picker sends needs both strings in
              // the package.
              String valueString = String
                  .format(Locale.getDefault(), "%s %s",
                      getResources().getString(R.string.form_new_game_label_challenge),
                      getResources().getString(
                          getResources().getIdentifier("challenge_" + String.valueOf(intent.getIntExtra("value", 0)),
                              "string", "eu.ralrozo.hashichallengeapp")));
              String descriptionString = getResources().getString(
                  getResources().getIdentifier("description_challenge_" + String.valueOf(intent.getIntExtra("value", 0)),
                      "string", "eu.ralrozo.hashichallengeapp"));
              labelChallengeLastTapped.setText(valueString);
              descriptionChallengeLastTapped.setText(descriptionString);
              // Both views start GONE in onStart and are shown from the first tap on.
              labelChallengeLastTapped.setVisibility(View.VISIBLE);
              descriptionChallengeLastTapped.setVisibility(View.VISIBLE);
              break;
          }
          break;
      }
    }
  };

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String title = String
        .format("%s - %s", getResources().getString(R.string.app_name),
            getResources().getString(R.string.activityNewGameTitle));

    ActionBar actionBar = getSupportActionBar();

    Objects.requireNonNull(actionBar);
    actionBar.setTitle(title);

    IntentFilter intentFilter = new IntentFilter();

    intentFilter.addAction("eu.ralrozo.hashichallengeapp.inputEvent.valueChanged");
    intentFilter.addAction("eu.ralrozo.hashichallengeapp.inputEvent.optionTapped");
    // On TIRAMISU and later the receiver is registered as not exported, so only broadcasts from
    // within the app reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(inputEventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(inputEventReceiver, intentFilter);
    }

    setContentView(R.layout.activity_new_game_form);
  }

  @Override
  public final void onStart() {
    super.onStart();

    DensityHelper densityHelper = DensityHelper.instance;
    GameSettings gameSettings = GameSettings.getInstance();
    SliderView sliderGridWidth = (SliderView) findViewById(R.id.sliderGridWidth);
    SliderView sliderGridHeight = (SliderView) findViewById(R.id.sliderGridHeight);
    SliderView sliderMaxBridgesPerCoast = (SliderView) findViewById(R.id.sliderMaxBridgesPerCoast);
    MultiSliderView sliderBridgesPerCoastProbabilities = (MultiSliderView) findViewById(R.id.sliderBridgesPerCoastProbabilities);
    SliderView sliderNetDensity = (SliderView) findViewById(R.id.sliderNetDensity);
    SliderView sliderMaxBridgeLength = (SliderView) findViewById(R.id.sliderMaxBridgeLength);
    ChallengePickerView pickerChallenge = (ChallengePickerView) findViewById(R.id.pickerChallenge);
    TextView labelChallengeLastTapped = (TextView) findViewById(R.id.labelChallengeLastTapped);
    TextView descriptionChallengeLastTapped = (TextView) findViewById(R.id.descriptionChallengeLastTapped);
    EditText randomSeed = (EditText) findViewById(R.id.randomSeed);

    int columns;
    int rows;
    int maxBridgesPerCoast;
    int netDensity;
    int maxBridgeLength;
    int[] selectedChallenges;
    Intent intent = getIntent();
    Board board = Board.getInstance();

    // Extras from the launching intent take priority; their presence is judged by numColumns
    // alone, and any other missing extra falls back to the default shown.
    if (intent.hasExtra("numColumns")) {
      columns = intent.getIntExtra("numColumns", 5);
      rows = intent.getIntExtra("numRows", 5);
      maxBridgesPerCoast = intent.getIntExtra("maxBridgesPerCoast", 3);
      netDensity = intent.getIntExtra("netDensity", 95);
      maxBridgeLength = intent.getIntExtra("maxBridgeLength", 5);
      selectedChallenges = intent.getIntArrayExtra("selectedChallenges");
    } else {
      columns = board.columns;
      rows = board.rows;
      maxBridgesPerCoast = board.maxBridgesPerCoast;
      netDensity = board.netDensity;
      maxBridgeLength = board.maxBridgeLength;
      selectedChallenges = board.challenges;
    }

    // With no challenge array supplied, a single 0 entry is used instead.
    if (selectedChallenges == null) {
      selectedChallenges = new int[]{0};
    }

    sliderGridWidth.setMinValue(5);
    sliderGridWidth.setMaxValue(gameSettings.getValue("columnsActivated"));
    // The recommended width is the smaller screen side minus toPixels(62), divided by
    // toPixels(20): if those are 186 and 60, a 1080 by 1920 screen gives 894 / 60 = 14.
    sliderGridWidth.setMaxRecommendedValue(
        (Math.min(densityHelper.metrics.widthPixels, densityHelper.metrics.heightPixels) - densityHelper
            .toPixels(62)) / densityHelper.toPixels(20));
    sliderGridWidth.setValue(columns);
    sliderGridHeight.setMinValue(5);
    sliderGridHeight.setMaxValue(gameSettings.getValue("rowsActivated"));
    // The height uses the larger side, so the same screen gives 1734 / 60 = 28.
    sliderGridHeight.setMaxRecommendedValue(
        (Math.max(densityHelper.metrics.widthPixels, densityHelper.metrics.heightPixels) - densityHelper
            .toPixels(62)) / densityHelper.toPixels(20));
    sliderGridHeight.setValue(rows);
    sliderMaxBridgesPerCoast.setMinValue(1);
    sliderMaxBridgesPerCoast.setMaxValue(gameSettings.getValue("bridgesPerCoastActivated"));
    sliderMaxBridgesPerCoast.setValue(maxBridgesPerCoast);
    // With the challenge active the range runs from 4 up to one less than the larger allowed side.
    // Otherwise min and max are both max(4, larger grid side / 2), and that value replaces the
    // stored maxBridgeLength.
    if (gameSettings.isChallengeActivated("maxBridgeLengthActivated")) {
      sliderMaxBridgeLength.setMinValue(4);
      sliderMaxBridgeLength.setMaxValue((gameSettings.getValue("columnsActivated") > gameSettings.getValue("rowsActivated") ?
          gameSettings.getValue("columnsActivated") :
          gameSettings.getValue("rowsActivated")) - 1);
    } else {
      maxBridgeLength = Math.max(4, Math.max(columns, rows) / 2);
      sliderMaxBridgeLength.setMinValue(maxBridgeLength);
      sliderMaxBridgeLength.setMaxValue(maxBridgeLength);
    }
    sliderMaxBridgeLength.setValue(maxBridgeLength);
    boolean netDensityActivated = gameSettings.isChallengeActivated("netDensityActivated");
    sliderNetDensity.setMinValue(75);
    // Without the net density challenge the range collapses to 75, so the slider can only hold 75.
    if (netDensityActivated) {
      sliderNetDensity.setMaxValue(100);
    } else {
      sliderNetDensity.setMaxValue(75);
    }
    sliderNetDensity.setValue(netDensity);
    // These match MultiSliderView's own defaults, so neither setter changes anything or calls
    // clampValues, which needs the values array that only setValue further down supplies.
    sliderBridgesPerCoastProbabilities.setMinValue(5);
    sliderBridgesPerCoastProbabilities.setMaxValue(100);
    // Without the probabilities challenge, every clamp splits the values evenly.
    sliderBridgesPerCoastProbabilities.setEditable(gameSettings.isChallengeActivated("bridgesPerCoastProbabilitiesActivated"));
    pickerChallenge.setNewGameChallengePickerMode(true);
    pickerChallenge.setChallengesToPick(gameSettings.activeChallenges);
    pickerChallenge.initChallenges(selectedChallenges, false);
    pickerChallenge.setShow3DLine(false);
    labelChallengeLastTapped.setVisibility(View.GONE);
    descriptionChallengeLastTapped.setVisibility(View.GONE);
    // INVISIBLE hides the button while keeping its space in the layout.
    if (!Board.initialized) {
      ((Button) findViewById(R.id.buttonCancel)).setVisibility(View.INVISIBLE);
    }
    // Probabilities and seed come from the same source as the other settings. The seed is shown
    // with locale grouping separators, e.g. 1234567 as 1,234,567 in an English locale.
    if (intent.hasExtra("numColumns")) {
      sliderBridgesPerCoastProbabilities.setValue(intent.getIntArrayExtra("bridgesPerCoastProbabilities"));
      randomSeed.setText(String.format(Locale.getDefault(), "%,d", intent.getIntExtra("randomSeed", 0)));
    } else {
      sliderBridgesPerCoastProbabilities.setValue(board.coastProbabilities);
      randomSeed.setText(String.format(Locale.getDefault(), "%,d", board.randomSeed));
    }
    // Runs after setValue so the stored probabilities are kept, then cut or padded to the current
    // max bridges per coast.
    sliderBridgesPerCoastProbabilities.setNumValues(sliderMaxBridgesPerCoast.getValue());
  }

  public void buttonClickCancel(View view) {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void buttonClickNewGame(View view) {
    SliderView sliderGridWidth = (SliderView) findViewById(R.id.sliderGridWidth);
    SliderView sliderGridHeight = (SliderView) findViewById(R.id.sliderGridHeight);
    SliderView sliderMaxBridgesPerCoast = (SliderView) findViewById(R.id.sliderMaxBridgesPerCoast);
    MultiSliderView sliderBridgesPerCoastProbabilities = (MultiSliderView) findViewById(R.id.sliderBridgesPerCoastProbabilities);
    SliderView sliderNetDensity = (SliderView) findViewById(R.id.sliderNetDensity);
    SliderView sliderMaxBridgeLength = (SliderView) findViewById(R.id.sliderMaxBridgeLength);
    ChallengePickerView pickerChallenge = (ChallengePickerView) findViewById(R.id.pickerChallenge);
    EditText randomSeed = (EditText) findViewById(R.id.randomSeed);
    Intent intent = new Intent();

    // The keys are the same ones onStart reads, so an intent built from this result restores these
    // settings in the form.
    intent.putExtra("numColumns", sliderGridWidth.getValue());
    intent.putExtra("numRows", sliderGridHeight.getValue());
    intent.putExtra("numCoasts", 4);
    intent.putExtra("maxBridgesPerCoast", sliderMaxBridgesPerCoast.getValue());
    // The multi-slider's own array is passed, not a copy.
    intent.putExtra("bridgesPerCoastProbabilities", sliderBridgesPerCoastProbabilities.getValue());
    intent.putExtra("netDensity", sliderNetDensity.getValue());
    intent.putExtra("maxBridgeLength", sliderMaxBridgeLength.getValue());
    intent.putExtra("selectedChallenges", pickerChallenge.getChallengesPicked());
    // Strips everything but digits, which removes the grouping separators added in onStart, and
    // prefixes 0 so empty text parses as 0; e.g. "1,234,567" becomes "01234567", that is 1234567.
    intent.putExtra("randomSeed", Integer.parseInt("0" + randomSeed.getText().toString().replaceAll("[^0-9]+", "")));
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate.
    unregisterReceiver(inputEventReceiver);
  }
}
