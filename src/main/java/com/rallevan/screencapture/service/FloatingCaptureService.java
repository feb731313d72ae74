/*
 * Takes screenshots with a media-projection grant, triggered by a floating button, a shake, or a
 * swipe out of a corner overlay. The grant arrives in a start intent. start() takes the projection
 * and turns on the triggers stored in the preferences, and later action intents switch single
 * triggers on and off. Each capture builds a fresh ImageReader and a mirroring virtual display.
 * The first frame that reaches onImageAvailable is cropped, saved as a PNG in the photo folder,
 * and the display is then released. release() tears down overlays, the sensor listener, the
 * display and the projection, and it runs on a new grant, on stop and on destroy.
 */
package com.rallevan.screencapture.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallevan.screencapture.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AppPreferences;
import unnamed.ImageUtils;
import unnamed.ScreenUtils;

/**
 * Takes screenshots through the screen-capture grant: on a tap of the floating button, a shake or
 * a swipe from the chosen corner, as the settings screen switches them.
 */
public class FloatingCaptureService extends Service implements SensorEventListener, ImageReader.OnImageAvailableListener {
    /**
     * Key under which startCapture stores the prompt's result intent; onStartCommand checks for it
     * before looking at the action.
     */
    private static final String EXTRA_GRANT = "grant";
    /**
     * The g-force a shake must pass, by index of the sensitivity_settings array (low, medium,
     * high).
     */
    private static final float[] SHAKE_THRESHOLDS = {3.5f, 2.7f, 2.0f};
    /**
     * Minimum gap between two shake captures, compared against lastShake in onSensorChanged.
     */
    private static final long SHAKE_INTERVAL_MS = 1000;
    /**
     * Window gravity of the swipe area, by index of the corners array.
     */
    private static final int[] CORNERS = {
            Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT};

    /**
     * Built once in onCreate; every preference read in this service goes through it.
     */
    private AppPreferences preferences;
    private WindowManager windowManager;
    private SensorManager sensorManager;
    private Handler handler;
    /**
     * Loaded in onCreate and released in onDestroy, so play() may be called anywhere in between.
     */
    private final MediaActionSound shutter = new MediaActionSound();
    /**
     * Cached from pref_sound_state in start() and refreshed only by action_sound_change.
     */
    private boolean soundEnabled;
    /**
     * Starts one interval in the past: elapsedRealtime is positive, so now - lastShake exceeds
     * 1000 on the very first strong shake.
     */
    private long lastShake = -SHAKE_INTERVAL_MS;

    /**
     * Null before a grant and after release(); capture() does nothing while it is null.
     */
    private MediaProjection projection;
    /**
     * reader and display exist only from capture() until its first frame is handled, or until the
     * next capture or release replaces them.
     */
    private ImageReader reader;
    private VirtualDisplay display;
    /**
     * Each overlay field holds the view while it is attached to the window manager and null
     * otherwise, which is how show and remove avoid doing their work twice.
     */
    private View floatingButton;
    private View swipeArea;

    /**
     * Starts the service with the grant that the screen-capture prompt returned.
     */
    public static void startCapture(Context context, Intent data) {
        // The grant travels as a parcelable extra; the service is started plainly, not in the
        // foreground.
        context.startService(new Intent(context, FloatingCaptureService.class).putExtra(EXTRA_GRANT, data));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = AppPreferences.getInstance(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Created on the main thread in onCreate, so the projection callback, the image listener
        // and the virtual display all deliver on the main looper.
        handler = new Handler();
        shutter.load(MediaActionSound.SHUTTER_CLICK);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries neither a grant nor an action, so nothing is changed.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // A grant wins over any action on the same intent; the action is then ignored.
        Intent grant = intent.getParcelableExtra(EXTRA_GRANT);
        if (grant != null) {
            start(grant);
            return START_NOT_STICKY;
        }
        // String.valueOf turns a missing action into "null", which matches no case, so the switch
        // never sees a null string.
        switch (String.valueOf(intent.getAction())) {
            case "action_start_floating":
                showFloatingButton();
                break;
            case "action_stop_floating":
                // removeOverlay always returns null, which clears the field so a later start adds
                // a new button.
                floatingButton = removeOverlay(floatingButton);
                break;
            case "action_start_shake":
                startShake();
                break;
            case "action_stop_shake":
                // Removes this listener from every sensor, which stops shake detection.
                sensorManager.unregisterListener(this);
                break;
            case "action_start_swipe":
                showSwipeArea();
                break;
            case "action_stop_swipe":
                swipeArea = removeOverlay(swipeArea);
                break;
            case "action_swipe_select_change":
                // Rebuilt only if the area is showing, so a corner change while swipe is off does
                // not turn it on; the new corner is read in showSwipeArea.
                if (swipeArea != null) {
                    swipeArea = removeOverlay(swipeArea);
                    showSwipeArea();
                }
                break;
            case "action_sound_change":
                // Re-read here because soundEnabled is otherwise set only when a grant arrives.
                soundEnabled = preferences.getBoolean("pref_sound_state", true);
                break;
            case "action_stop_service":
                stop();
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Takes the projection from the grant, then applies what was stored while the service was off.
     */
    private void start(Intent grant) {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Any earlier projection and its overlays are dropped first, so a second grant never
        // leaves two projections or duplicate overlays.
        release();
        // The projection is requested with RESULT_OK together with the grant intent.
        final MediaProjection granted = manager.getMediaProjection(Activity.RESULT_OK, grant);
        projection = granted;
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // The grant was revoked: nothing can be captured any more. A projection that the
                // service stopped itself is no longer the current one.
                if (projection == granted) {
                    stop();
                }
            }
        }, handler);

        // Defaults when nothing is stored: sound and floating button on, shake and swipe off.
        soundEnabled = preferences.getBoolean("pref_sound_state", true);
        if (preferences.getBoolean("pref_float_state", true)) {
            showFloatingButton();
        }
        if (preferences.getBoolean("pref_shake_state", false)) {
            startShake();
        }
        if (preferences.getBoolean("pref_swipe_state", false)) {
            showSwipeArea();
        }
    }

    private void stop() {
        release();
        // onDestroy will call release() again, but by then every field is null and each step
        // checks for that, so the second call does nothing.
        stopSelf();
    }

    private void release() {
        floatingButton = removeOverlay(floatingButton);
        swipeArea = removeOverlay(swipeArea);
        sensorManager.unregisterListener(this);
        releaseDisplay();
        if (projection != null) {
            // The field is cleared before stop() so the old projection's onStop callback sees a
            // different current projection and does not stop the service.
            MediaProjection stopped = projection;
            projection = null;
            stopped.stop();
        }
    }

    @Override
    public void onDestroy() {
        release();
        shutter.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Adds a square, non-focusable phone-type window of size pixels at the given gravity, so key
     * input still goes to the app underneath; the view is returned so callers can store it.
     */
    private View addOverlay(View view, int size, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        windowManager.addView(view, params);
        return view;
    }

    /**
     * Always returns null, so callers write field = removeOverlay(field) to detach and forget in
     * one step.
     */
    private View removeOverlay(View view) {
        if (view != null) {
            windowManager.removeView(view);
        }
        return null;
    }

    private int dp(int value) {
        // Converts dp to pixels, rounded; with density 2.0, dp(72) gives 144 and dp(32) gives 64.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void showFloatingButton() {
        // Guard against attaching a second button when the start action repeats.
        if (floatingButton == null) {
            TextView button = new TextView(this);
            button.setText(R.string.capture);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(0xCC3F51B5);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    capture();
                }
            });
            floatingButton = addOverlay(button, dp(72), Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    private void showSwipeArea() {
        if (swipeArea == null) {
            // The same pixel size sets both the window's side and the distance a finger must
            // travel to count as a swipe.
            final int size = dp(32);
            View area = new View(this);
            area.setBackgroundColor(0x55FF9800);
            area.setOnTouchListener(new View.OnTouchListener() {
                private float startX;
                private float startY;
                private boolean captured;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // The window keeps the gesture that starts in it, so a finger that has moved
                    // farther than the area's size has swiped out of the corner.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        startX = event.getRawX();
                        startY = event.getRawY();
                        captured = false;
                    } else if (!captured && Math.hypot(event.getRawX() - startX, event.getRawY() - startY) > size) {
                        captured = true;
                        capture();
                    }
                    // Every event is consumed, so the rest of the gesture keeps coming to this
                    // listener.
                    return true;
                }
            });
            // pref_swipe_mode indexes CORNERS, and its default 0 selects the top-left corner.
            swipeArea = addOverlay(area, size, CORNERS[preferences.getInt("pref_swipe_mode", 0)]);
        }
    }

    private void startShake() {
        // Unregistering first keeps a single registration when the start action repeats.
        sensorManager.unregisterListener(this);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by standard gravity turns the readings into g, so a phone at rest measures
        // about 1.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // The sensitivity is read on each event, since changing it sends the service no action.
        float threshold = SHAKE_THRESHOLDS[preferences.getInt("pref_shake_mode", 1)];
        long now = SystemClock.elapsedRealtime();
        // Example at medium (2.7): readings (20, 15, 9.81) give about (2.04, 1.53, 1.00), whose
        // magnitude is about 2.74, so a capture fires if the last one was more than 1000 ms ago.
        if (Math.sqrt(x * x + y * y + z * z) > threshold && now - lastShake > SHAKE_INTERVAL_MS) {
            lastShake = now;
            capture();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Mirrors the screen into a new reader; its first frame is saved in onImageAvailable. A reader
     * kept across captures would get no new frame while the screen stands still.
     */
    private void capture() {
        // Nothing can be captured before a grant or after stop.
        if (projection == null) {
            return;
        }
        // Drops a capture still waiting for its frame, so only one reader and display exist at a
        // time.
        releaseDisplay();
        if (soundEnabled) {
            shutter.play(MediaActionSound.SHUTTER_CLICK);
        }
        Point size = ScreenUtils.getScreenSize(this);
        // The RGBA_8888 rows are later copied byte for byte into an ARGB_8888 bitmap. The reader
        // holds up to two images.
        reader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(this, handler);
        // AUTO_MIRROR shows the default display at the real screen size and density, so frame
        // pixels match screen pixels.
        display = projection.createVirtualDisplay("capture", size.x, size.y,
                getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                reader.getSurface(), null, handler);
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        // Null when no image is ready; the listener simply waits for the next call.
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            return;
        }
        Image.Plane plane = image.getPlanes()[0];
        // A row may be longer than the image is wide: copy the padded rows, then cut the padding.
        Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), image.getHeight(),
                Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(plane.getBuffer());
        Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
        // The pixels now live in the bitmaps, so the image can go back to the reader.
        image.close();
        // Closing the reader right after the first frame keeps later frames from saving more files
        // for the same capture.
        releaseDisplay();
        save(bitmap);
    }

    private void save(Bitmap bitmap) {
        // Millisecond timestamps keep two captures in the same second from sharing a name.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".png";
        // A failed write is only logged; the service keeps running and the bitmap is not retried.
        try (FileOutputStream out = new FileOutputStream(new File(ImageUtils.getPhotoDirectory(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("FloatingCaptureService", "Could not save " + name, e);
        }
    }

    private void releaseDisplay() {
        // The display draws into the reader's surface, so it is released before the reader is
        // closed.
        if (display != null) {
            display.release();
            display = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}
