package com.nativemob.client;

import android.app.Application;

/**
 * Stand-in for the NativeMob ad SDK's application class. The ad service is not rebuilt here: this
 * plain stand-in only lets the app's own code run.
 */
public class NativeMobApplication extends Application {
}
