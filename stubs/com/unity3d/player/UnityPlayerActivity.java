package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the Unity engine's player activity: this plain
 * Activity lets the game shell (MainActivity) run on Android or Robolectric.
 */
public class UnityPlayerActivity extends Activity {

    /** The engine draws the game into one view filling the activity. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
    }
}
