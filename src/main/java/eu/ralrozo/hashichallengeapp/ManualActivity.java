package eu.ralrozo.hashichallengeapp;

import android.os.Bundle;

import base.BaseActivity;

import java.util.Objects;

public class ManualActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String newTitle = getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.activityManualTitle);
        Objects.requireNonNull(getTitleBar()).setTitle(newTitle);

        setContentView(R.layout.activity_manual);
    }
}
