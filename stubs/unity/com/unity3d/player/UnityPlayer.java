package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's engine class (not rebuilt here): the SDK reads only the Activity that
 * Unity sets as current. The host sets it; it is compiled with the SDK and kept out of its jar.
 */
public class UnityPlayer {

    public static Activity currentActivity;
}
