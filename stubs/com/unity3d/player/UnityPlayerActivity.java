package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's host activity, which this project cannot rebuild: a plain
 * Activity, so that the game screen that extends it runs without the engine.
 */
public class UnityPlayerActivity extends Activity {
}
