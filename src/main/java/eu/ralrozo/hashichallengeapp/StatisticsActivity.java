/*
 * Shows gameplay statistics held in the StatsTracker's settings store and lets the user reset
 * them. onCreate sets the title and layout; onStart then fills each label by replacing
 * placeholders in the text the layout gives it with stored counters, timing minimums and maximums,
 * and averages from StatsTracker. The reset button writes zeros to the stored keys and closes the
 * screen.
 */
package eu.ralrozo.hashichallengeapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import app.puzzle.StatsTracker;

public class StatisticsActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle $bundle) {
        super.onCreate($bundle);

        // set custom title
        String $titleString = getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.activityStatisticsTitle);
        // requireNonNull throws NullPointerException here when getSupportActionBar() returns null.
        Objects.requireNonNull(getSupportActionBar()).setTitle($titleString);

        // set layout
        setContentView(R.layout.activity_statistics);
    }

    /**
     * Runs after onCreate, so the layout views exist; StatsTracker.getInstance() is the only data
     * source here.
     */
    @Override
    public final void onStart() {
        super.onStart();

        // data source
        StatsTracker $statsTracker = StatsTracker.getInstance();

        // get references
        TextView $labelWorldsStarted = (TextView) findViewById(R.id.statisticsLabelWorldsStarted);
        TextView $labelWorldsSolved = (TextView) findViewById(R.id.statisticsLabelWorldsSolved);
        TextView $labelCoinsEarned = (TextView) findViewById(R.id.statisticsLabelCoinsEarned);
        TextView $labelCoinsEarnedByAds = (TextView) findViewById(R.id.statisticsLabelCoinsEarnedByAds);
        TextView $labelCoinsSpent = (TextView) findViewById(R.id.statisticsLabelCoinsSpent);
        TextView $labelUnifying = (TextView) findViewById(R.id.statisticsLabelUnifying);
        TextView $labelUnifyingMilliseconds = (TextView) findViewById(R.id.statisticsLabelUnifyingMilliseconds);

        // assign stored info
        $labelWorldsStarted.setText(((String) $labelWorldsStarted.getText()).replace("[VALUE]", Integer.toString($statsTracker.getSettings().getSetting("counterWorldsStarted", 0))));
        $labelWorldsStarted.invalidate();

        $labelWorldsSolved.setText(((String) $labelWorldsSolved.getText()).replace("[VALUE]", Integer.toString($statsTracker.getSettings().getSetting("counterWorldsSolved", 0))));
        $labelWorldsSolved.invalidate();

        $labelCoinsEarned.setText(((String) $labelCoinsEarned.getText()).replace("[VALUE]", Integer.toString($statsTracker.getSettings().getSetting("counterCoinsEarned", 0))));
        $labelCoinsEarned.invalidate();
        $labelCoinsEarnedByAds.setText(((String) $labelCoinsEarnedByAds.getText()).replace("[VALUE]", Integer.toString($statsTracker.getSettings().getSetting("counterCoinsEarnedByAds", 0))));
        $labelCoinsEarnedByAds.invalidate();
        $labelCoinsSpent.setText(((String) $labelCoinsSpent.getText()).replace("[VALUE]", Integer.toString($statsTracker.getSettings().getSetting("counterCoinsSpent", 0))));
        $labelCoinsSpent.invalidate();

        // Three placeholders are replaced in turn: min and max come straight from stored keys,
        // while the average comes from StatsTracker.getAverage under the shared key prefix.
        $labelUnifying.setText(((String) $labelUnifying.getText()).replace("[MIN]", Integer.toString($statsTracker.getSettings().getSetting("statisticSecondsUnifyingMin", 0))).replace("[MAX]", Integer.toString($statsTracker.getSettings().getSetting("statisticSecondsUnifyingMax", 0))).replace("[AVERAGE]", Integer.toString($statsTracker.getAverage("statisticSecondsUnifying"))));
        $labelUnifying.invalidate();

        // Same pattern as the seconds label, using the millisecond keys.
        $labelUnifyingMilliseconds.setText(((String) $labelUnifyingMilliseconds.getText()).replace("[MIN]", Integer.toString($statsTracker.getSettings().getSetting("statisticMillisecondsUnifyingMin", 0))).replace("[MAX]", Integer.toString($statsTracker.getSettings().getSetting("statisticMillisecondsUnifyingMax", 0))).replace("[AVERAGE]", Integer.toString($statsTracker.getAverage("statisticMillisecondsUnifying"))));
        $labelUnifyingMilliseconds.invalidate();
    }

    /**
     * Zeroes four counters and, for both timing statistics, the min, max, count and sum keys, then
     * closes without refreshing the labels.
     */
    public void buttonClickResetStatistics(View $view) {
        StatsTracker $statsTracker = StatsTracker.getInstance();

        $statsTracker.getSettings().putSetting("counterCoinsEarned", 0);
        $statsTracker.getSettings().putSetting("counterCoinsSpent", 0);
        $statsTracker.getSettings().putSetting("counterWorldsSolved", 0);
        $statsTracker.getSettings().putSetting("counterWorldsStarted", 0);

        $statsTracker.getSettings().putSetting("statisticMillisecondsUnifyingMin", 0);
        $statsTracker.getSettings().putSetting("statisticMillisecondsUnifyingMax", 0);
        $statsTracker.getSettings().putSetting("statisticMillisecondsUnifyingCount", 0);
        $statsTracker.getSettings().putSetting("statisticMillisecondsUnifyingSum", 0);

        $statsTracker.getSettings().putSetting("statisticSecondsUnifyingMin", 0);
        $statsTracker.getSettings().putSetting("statisticSecondsUnifyingMax", 0);
        $statsTracker.getSettings().putSetting("statisticSecondsUnifyingCount", 0);
        $statsTracker.getSettings().putSetting("statisticSecondsUnifyingSum", 0);

        this.finish();
    }
}
