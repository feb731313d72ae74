/*
 * Holds two static helpers: one checks whether a service class is among the running services, and
 * one shares the app's store link through the system chooser.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

public class AppUtils {
    /**
     * The package name is appended to this prefix to form the shared link.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

    /**
     * True while the app's service with this class name runs.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list; on recent Android versions it holds only the
        // caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches the fully qualified class name exactly.
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the user share the app's store link through an app of their choice.
     */
    public static void shareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_LINK + packageName);
        // A null title leaves the chooser with its default heading.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
