package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in of the Unity engine's player activity: a plain Activity with no engine, scene or
 * view of its own, so that the game's Java side runs without Unity.
 */
public class UnityPlayerActivity extends Activity {
}
