package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer: messages meant for the game's C# objects are
 * logged under the tag "Unity" as "object.method(message)", so a run or a test can read them.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
