/*
 * Shows the manual layout, with the action bar title set to the app name joined to the manual's
 * title.
 */
package eu.ralrozo.hashichallengeapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class ManualActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String newTitle = getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.activityManualTitle);
        Objects.requireNonNull(getSupportActionBar()).setTitle(newTitle);

        setContentView(R.layout.activity_manual);
    }
}
