/*
 * Stand-in for Unity's UnityPlayerActivity (the engine is not part of this project): a plain Activity
 * in place of the one that hosts the engine's view.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
