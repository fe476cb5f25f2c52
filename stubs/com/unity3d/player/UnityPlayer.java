package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in of the Unity engine's player: no scripts run here, so a message for a game object
 * is only logged (tag "Unity") for a user or a test to see.
 */
public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
