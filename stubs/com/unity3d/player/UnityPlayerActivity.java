package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity: the engine is not rebuilt here; this plain
 * Activity lets the game shell (MainActivity) run on Android or Robolectric.
 */
public class UnityPlayerActivity extends Activity {
}
