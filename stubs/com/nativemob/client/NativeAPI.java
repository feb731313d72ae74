/*
 * Offers a launch ad hook whose empty body does nothing when called.
 */
package com.nativemob.client;

import android.app.Activity;

/**
 * Stand-in for the NativeMob ad SDK's entry point. The ad service is not rebuilt here: this plain
 * stand-in shows no ad.
 */
public class NativeAPI {
    public static void showInterstitialAdOnLaunch(Activity activity) {
    }
}
