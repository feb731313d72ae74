/*
 * Reports the real screen size in pixels and switches an activity's window to full screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * The whole screen's size in pixels, system bars included.
     */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize includes the system bars, unlike getSize, so captures cover the whole
        // screen.
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * Puts the screen's window in full screen.
     */
    public static void updateWindow(Activity activity) {
        // FLAG_FULLSCREEN hides the status bar while this window is shown.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
