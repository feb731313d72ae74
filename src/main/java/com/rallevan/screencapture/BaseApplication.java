/*
 * Application class that only defers startup to its library superclass's onCreate.
 */
package com.rallevan.screencapture;

import com.nativemob.client.NativeMobApplication;

public class BaseApplication extends NativeMobApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
