/*
 * Runs FloatingCaptureService under Robolectric with a fake media-projection grant. The tests
 * check which overlay windows, sensor listeners, virtual displays and shutter sounds it produces.
 * start() obtains the start intent from the service's own startCapture, then builds the service
 * with it. send() delivers later action intents to the same instance with rising start ids.
 * Preferences are stored before start() to set the initial state, or before send() when the action
 * re-reads them, and all effects are read back from Robolectric shadows.
 */
package com.rallevan.screencapture.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.media.MediaActionSound;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import java.lang.reflect.Proxy;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingCaptureServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = app.getSystemService(SensorManager.class);
    private Sensor accelerometer;
    private ServiceController<FloatingCaptureService> controller;
    private FloatingCaptureService service;
    private int startId = 1;

    @Before
    public void addAccelerometer() {
        // Adding the accelerometer to the shadowed SensorManager gives the service a sensor to
        // register against.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    @Test
    public void defaultsShowOnlyTheFloatingButton() {
        // By default only the floating button shows, anchored CENTER_VERTICAL | RIGHT, and no
        // sensor listener is registered.
        start();
        assertOnlyWindow(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        assertFalse(listening());
    }

    @Test
    public void storedShakeAndSwipeApplyWithoutFloatingButton() {
        store("pref_float_state", false).store("pref_shake_state", true).store("pref_swipe_state", true);
        start();
        // With float off, the one window is the swipe area in its default TOP | LEFT corner, and
        // shake mode registers a listener.
        assertOnlyWindow(Gravity.TOP | Gravity.LEFT);
        assertTrue(listening());
    }

    @Test
    public void floatingActionsRemoveAndAddTheButton() {
        start();
        send("action_stop_floating");
        assertEquals(0, windows().size());
        send("action_start_floating");
        assertOnlyWindow(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }

    @Test
    public void shakeActionsRegisterAndUnregisterTheListener() {
        start();
        send("action_start_shake");
        // The listener registered on the accelerometer is the service itself.
        assertTrue(shadowOf(sensors).hasListener(service, accelerometer));
        send("action_stop_shake");
        assertFalse(listening());
    }

    @Test
    public void swipeActionsAddAndRemoveTheArea() {
        // Float is off, so the swipe area is the only window the test can see.
        store("pref_float_state", false);
        start();
        send("action_start_swipe");
        assertOnlyWindow(Gravity.TOP | Gravity.LEFT);
        send("action_stop_swipe");
        assertEquals(0, windows().size());
    }

    @Test
    public void swipeSelectChangeMovesTheAreaToTheStoredCorner() {
        store("pref_float_state", false).store("pref_swipe_state", true);
        start();
        // The mode is stored after start, so the action must re-read it. Mode 3 moves the area to
        // BOTTOM | RIGHT.
        store("pref_swipe_mode", 3);
        send("action_swipe_select_change");
        assertOnlyWindow(Gravity.BOTTOM | Gravity.RIGHT);
    }

    @Test
    public void tapCapturesWithShutterAndReleasesThePreviousDisplay() {
        // Each tap plays one shutter. The first tap adds a virtual display, and the second leaves
        // the count at before + 1, so the previous display is released before a new one is made.
        start();
        int before = displays();
        windows().get(0).performClick();
        assertEquals(before + 1, displays());
        assertEquals(1, shutters());
        windows().get(0).performClick();
        assertEquals(before + 1, displays());
        assertEquals(2, shutters());
    }

    @Test
    public void shakeCapturesOnlyAboveTheStoredSensitivity() {
        // A push of 3 g along x, about 29.4 m/s², does not capture at mode 0 but does at mode 2.
        // Only the preference changes between the two shakes, with no action sent, so the
        // sensitivity is read at event time.
        store("pref_float_state", false).store("pref_shake_state", true).store("pref_shake_mode", 0);
        start();
        int before = displays();
        shake(3);
        assertEquals(before, displays());
        store("pref_shake_mode", 2);
        shake(3);
        assertEquals(before + 1, displays());
    }

    @Test
    public void swipeOutOfTheCornerCaptures() {
        store("pref_float_state", false).store("pref_swipe_state", true);
        start();
        int before = displays();
        View area = windows().get(0);
        // Down at (0, 0), then a move to (100, 100) 10 ms later. The arguments are downTime,
        // eventTime, action, x, y and metaState. A drag out of the corner captures at once.
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        assertEquals(before + 1, displays());
    }

    @Test
    public void soundChangeToOffSilencesTheShutter() {
        start();
        // The sound state is stored after start, so action_sound_change must re-read it. With
        // sound off, a tap plays no shutter.
        store("pref_sound_state", false);
        send("action_sound_change");
        windows().get(0).performClick();
        assertEquals(0, shutters());
    }

    @Test
    public void stopServiceReleasesEverythingAndStops() {
        // Stopping removes every window, unregisters the listener, releases the capture's virtual
        // display so the count returns to before, and calls stopSelf.
        store("pref_shake_state", true).store("pref_swipe_state", true);
        start();
        int before = displays();
        windows().get(0).performClick();
        assertEquals(before + 1, displays());
        send("action_stop_service");
        assertEquals(0, windows().size());
        assertFalse(listening());
        assertEquals(before, displays());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The grant the system's permission dialog returns to the settings screen. */
    private static Intent grant() {
        // Builds an intent carrying a binder under the media-projection extra key. The binder's
        // local interface is a dynamic proxy of IMediaProjection. The proxy answers asBinder with
        // the binder, returns true for boolean methods, returns the first argument or 0 for int
        // methods, and returns null otherwise.
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class},
                (p, m, a) -> m.getName().equals("asBinder") ? binder
                        : m.getReturnType() == boolean.class ? (Object) true
                        : m.getReturnType() == int.class ? (Object) (a != null ? a[0] : 0) : null);
        // attachInterface makes queryLocalInterface return the proxy for this descriptor, so code
        // that turns the binder back into an IMediaProjection gets it in-process.
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    private void start() {
        FloatingCaptureService.startCapture(app, grant());
        Intent started = shadowOf(app).getNextStartedService();
        // The first command uses start id 1 with flags 0, and send() raises the id for each later
        // command.
        controller = Robolectric.buildService(FloatingCaptureService.class, started).create().startCommand(0, startId);
        service = controller.get();
    }

    private void send(String action) {
        controller.withIntent(new Intent(app, FloatingCaptureService.class).setAction(action)).startCommand(0, ++startId);
    }

    private FloatingCaptureServiceTest store(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        (value instanceof Integer ? editor.putInt(key, (Integer) value) : editor.putBoolean(key, (Boolean) value)).commit();
        return this;
    }

    private void shake(float g) {
        // Only the x axis carries the load, at g times 9.81 m/s².
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {g * 9.81f, 0, 0}).build());
    }

    private List<View> windows() {
        // Lists the views added through the shadowed window manager that are still present.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private void assertOnlyWindow(int gravity) {
        assertEquals(1, windows().size());
        assertEquals(gravity, ((WindowManager.LayoutParams) windows().get(0).getLayoutParams()).gravity);
    }

    private boolean listening() {
        // Asks about any sensor, so it is false only when the service listens to nothing.
        return shadowOf(sensors).hasListener(service);
    }

    private static int shutters() {
        return ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK);
    }

    private int displays() {
        // The count includes displays that exist before capture, which is why tests compare
        // against a before value.
        return app.getSystemService(DisplayManager.class).getDisplays().length;
    }
}
