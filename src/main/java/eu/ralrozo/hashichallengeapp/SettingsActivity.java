/*
 * Runs the settings screen: on start it sets each SliderView's range, loads stored values into the
 * sliders and fills the color-scheme label, and on save it writes every slider value back to the
 * settings store and closes. onCreate registers a receiver for the value-changed broadcast that
 * SliderView.setValue sends, so the color-scheme label follows the slider while it moves;
 * onDestroy unregisters that receiver. onStart runs after onCreate has called setContentView, so
 * every findViewById there finds its view. Saving also sets Board's noCrossing flag at once, while
 * the other values are only stored.
 */
package eu.ralrozo.hashichallengeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import app.puzzle.Board;
import app.puzzle.DensityHelper;
import app.puzzle.SettingsDatabase;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Each slider value is stored under a key that onStart reads back with a default of 0, so keys
     * here and there must match.
     */
    public void buttonClickSaveSettings(View $view) {
        SettingsDatabase $database = new SettingsDatabase(this);
        Board $game = Board.getInstance();

        // apply settings - general
        $database.putSetting("settingsPadding", ((SliderView) findViewById(R.id.sliderPadding)).getValue());
        // Read into a local because the same value both goes to the store and decides the live
        // Board flag.
        int $protectSatisfiedIslands = ((SliderView) findViewById(R.id.sliderProtectSatisfiedIslands)).getValue();
        $database.putSetting("settingsProtectSatisfiedIslands", $protectSatisfiedIslands);
        // The slider range is 0 to 1, so noCrossing is true only for 1.
        $game.noCrossing = $protectSatisfiedIslands == 1;
        $database.putSetting("settingsMarkIsolatedTerminatedNetworks", ((SliderView) findViewById(R.id.sliderMarkIsolatedTerminatedNetworks)).getValue());

        // apply settings - appearance
        $database.putSetting("settingsColorScheme", ((SliderView) findViewById(R.id.sliderColorScheme)).getValue());

        // apply settings - debug
        $database.putSetting("settingsShowDebugMenuItems", ((SliderView) findViewById(R.id.sliderShowDebugMenuItems)).getValue());

        // read the stored padding through the density helper's context
        DensityHelper $densityHelper = DensityHelper.instance;
        new SettingsDatabase($densityHelper.context).getSetting("padding", 0);
        this.finish();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // get custom dimensions
        DensityHelper $densityHelper = DensityHelper.instance;

        // data source
        SettingsDatabase $database = new SettingsDatabase(this);

        // get references

        // tab - general
        SliderView $sliderPadding = (SliderView) findViewById(R.id.sliderPadding);
        SliderView $sliderProtectSatisfiedIslands = (SliderView) findViewById(R.id.sliderProtectSatisfiedIslands);
        SliderView $sliderMarkIsolatedTerminatedNetworks = (SliderView) findViewById(R.id.sliderMarkIsolatedTerminatedNetworks);

        // tab - appearance
        SliderView $sliderColorScheme = (SliderView) findViewById(R.id.sliderColorScheme);
        TextView $labelColorScheme = (TextView) findViewById(R.id.labelColorScheme);

        // tab - debug
        SliderView $sliderShowDebugMenuItems = (SliderView) findViewById(R.id.sliderShowDebugMenuItems);
        TextView $labelShowDebugMenuItems = (TextView) findViewById(R.id.settingsLabelShowDebugMenuItems);

        // assign stored settings
        // tab - general
        $sliderPadding.setMinValue(0);
        // Range is set before value because setValue ignores values outside the range: the padding
        // maximum is a tenth of the shorter screen side, e.g. 1080 by 1920 pixels gives 108.
        $sliderPadding.setMaxValue(Math.min($densityHelper.metrics.widthPixels, $densityHelper.metrics.heightPixels) / 10);
        $sliderPadding.setValue($database.getSetting("settingsPadding", 0));
        $sliderProtectSatisfiedIslands.setMinValue(0);
        $sliderProtectSatisfiedIslands.setMaxValue(1);
        // For 0-to-1 sliders, setMaxValue(1) first clamps the default value 2 down to 1; setValue
        // then changes it only if the stored value differs, so a stored 1 sends no broadcast.
        $sliderProtectSatisfiedIslands.setValue($database.getSetting("settingsProtectSatisfiedIslands", 0));
        $sliderMarkIsolatedTerminatedNetworks.setMinValue(0);
        $sliderMarkIsolatedTerminatedNetworks.setMaxValue(1);
        $sliderMarkIsolatedTerminatedNetworks.setValue($database.getSetting("settingsMarkIsolatedTerminatedNetworks", 0));

        // tab - appearance
        $sliderColorScheme.setMinValue(0);
        $sliderColorScheme.setMaxValue(4);
        $sliderColorScheme.setValue($database.getSetting("settingsColorScheme", 0));
        // The scheme name comes from a string resource looked up by the name "color_scheme_" plus
        // the slider value, so names color_scheme_0 to color_scheme_4 must exist for the range 0
        // to 4, or getString throws Resources.NotFoundException.
        $labelColorScheme.setText(getResources().getString(R.string.form_settings_label_color_scheme, getResources().getString(getResources().getIdentifier("color_scheme_" + $sliderColorScheme.getValue(), "string", "eu.ralrozo.hashichallengeapp"))));

        // tab - debug
        $sliderShowDebugMenuItems.setMinValue(0);
        $sliderShowDebugMenuItems.setMaxValue(1);
        // The debug slider and its label show only when the stored value is 1; otherwise both are
        // hidden and the value is forced to 0, which save then writes back.
        if ($database.getSetting("settingsShowDebugMenuItems", 0) == 1) {
            $sliderShowDebugMenuItems.setValue($database.getSetting("settingsShowDebugMenuItems", 0));
            $labelShowDebugMenuItems.setVisibility(View.VISIBLE);
            $sliderShowDebugMenuItems.setVisibility(View.VISIBLE);
        } else {
            $sliderShowDebugMenuItems.setValue(0);
            $labelShowDebugMenuItems.setVisibility(View.GONE);
            $sliderShowDebugMenuItems.setVisibility(View.GONE);
        }
    }

    // receivers

    public final BroadcastReceiver valueChangedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context $context, Intent $intent) {
            // Every slider broadcasts the same action, so the view id extra picks out the
            // color-scheme slider; a missing id reads as 0.
            if ($intent.getIntExtra("id", 0) == R.id.sliderColorScheme) {
                // apply settings
                TextView $label = SettingsActivity.this.findViewById(R.id.labelColorScheme);
                // Uses the value carried in the broadcast, so the label changes during a drag
                // without reading the slider.
                $label.setText(getResources().getString(R.string.form_settings_label_color_scheme, getResources().getString(getResources().getIdentifier("color_scheme_" + $intent.getIntExtra("value", 0), "string", "eu.ralrozo.hashichallengeapp"))));
            }
        }
    };

    @Override
    public final void onCreate(Bundle $savedInstanceState) {
        super.onCreate($savedInstanceState);

        // set custom title
        String $titleString = getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.activitySettingsTitle);
        // requireNonNull throws NullPointerException here when getSupportActionBar() returns null, so
        // the failure shows at once.
        Objects.requireNonNull(getSupportActionBar()).setTitle($titleString);

        // register receivers
        IntentFilter $valueChangedFilter = new IntentFilter();
        $valueChangedFilter.addAction("eu.ralrozo.hashichallengeapp.inputEvent.valueChanged");
        // From API 33 a receiver registered at runtime must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps it from receiving broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(valueChangedReceiver, $valueChangedFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(valueChangedReceiver, $valueChangedFilter);
        }

        // set layout
        setContentView(R.layout.activity_settings);
    }

    @Override
    public final void onDestroy() {
        // Unregisters the receiver registered in onCreate, so it does not outlive the activity.
        super.onDestroy();

        // unregister receivers
        unregisterReceiver(valueChangedReceiver);
    }

    /**
     * Closes without writing, so slider changes made since onStart are dropped and noCrossing
     * stays as it was.
     */
    public void buttonClickCancelSettings(View $view) {
        this.finish();
    }
}
