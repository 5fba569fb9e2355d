package com.galsario.remote;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The permission screen: hosts ResultFragment with the PermissionType of the starting intent's
 * extras; the fragment asks and finishes this activity with its result.
 */
public class PermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ResultFragment fragment = new ResultFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(fragment, ResultFragment.class.getSimpleName()).commit();
        }
    }
}
