// Stand-in for Unity's player class, which is not served: the host puts its activity here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
