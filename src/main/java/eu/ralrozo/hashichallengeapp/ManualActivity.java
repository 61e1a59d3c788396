package eu.ralrozo.hashichallengeapp;

import android.os.Bundle;

import e.g_2;

import java.util.Objects;

public class ManualActivity extends g_2 {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String newTitle = getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.activityManualTitle);
        ((e.a_2) Objects.requireNonNull(s())).b(newTitle);

        setContentView(R.layout.activity_manual);
    }
}
