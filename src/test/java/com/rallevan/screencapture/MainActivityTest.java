/*
 * Drives the settings screen under Robolectric and checks that its switches and pickers read and
 * write the default shared preferences. It also checks that capture-service actions go out only
 * when the service is both stored as on and listed as running by the shadowed ActivityManager.
 * Each test stores state and fakes the running service before calling start(), so the freshly
 * built activity opens with them. Taps go through click(), which drains the main looper after each
 * one. The intents sent to the service are then collected by sentActions(), which first moves the
 * clock on 500 ms.
 */
package com.rallevan.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rallevan.screencapture.service.FloatingCaptureService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new test instance is made for each test, so both fields are fetched again each time from
     * the same application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write keys through this object that the activity later reads, and read back through it
     * what the activity stored, so it must address the same preference keys as the screen.
     */
    private final AppPreferences preferences = AppPreferences.getInstance(app);

    /**
     * setup() takes the activity through create, start and resume, so its views are bound and show
     * the stored state. Each call builds a new activity, which is how the second half of a test
     * picks up newly stored state.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Plays the system: the capture service runs. */
    private void serviceRunning() {
        // setServices replaces the whole list the shadowed ActivityManager reports, so
        // FloatingCaptureService is the only running service the activity can see.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, FloatingCaptureService.class);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /**
     * Each call is one user tap followed by a drained looper, so consecutive calls in a test act
     * as separate taps rather than one swallowed double tap.
     */
    private void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // the click debounce resets on the next loop
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The actions sent to the capture service, after their delay. */
    private List<String> sentActions() {
        // Moving the clock 500 ms runs any delayed posts that start the service.
        // getNextStartedService then pops started intents in order until none is left, so a second
        // call returns only what was started since the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> actions = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Any started service other than FloatingCaptureService fails the test here.
            assertEquals(FloatingCaptureService.class.getName(), intent.getComponent().getClassName());
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void opensShowingStoredState() {
        // commit() writes synchronously, so the values are in place before start(). Mode 3 must
        // show "Bottom right" and mode 2 "High".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_float_state", false)
                .putBoolean("pref_shake_state", true).putBoolean("pref_swipe_state", true)
                .putBoolean("pref_sound_state", false).putInt("pref_swipe_mode", 3).putInt("pref_shake_mode", 2).commit();
        MainActivity activity = start();
        // pref_service_state was never stored, so the service switch opens unchecked.
        assertFalse(activity.mSBService.isChecked());
        assertFalse(activity.mSBFloat.isChecked());
        assertTrue(activity.mSBShake.isChecked());
        assertTrue(activity.mSBSwipe.isChecked());
        assertFalse(activity.mSBSound.isChecked());
        assertEquals("Bottom right", activity.mTVSwipeContent.getText().toString());
        assertEquals("High", activity.mTVShakeContent.getText().toString());
        // nothing is stored or sent by opening
        assertEquals(Collections.emptyList(), sentActions());
        // With the service off, opening starts no activity at all, not even a grant prompt.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void switchesStoreStateAndSendActionsOnlyWhileServiceOn() {
        // With the service off, the first clicks turn float off and shake on. Both values are
        // stored, but no action is sent.
        MainActivity activity = start();
        click(activity, R.id.view_float);
        click(activity, R.id.layout_sb_shake);
        assertFalse(preferences.getBoolean("pref_float_state", true));
        assertTrue(preferences.getBoolean("pref_shake_state", false));
        assertEquals(Collections.emptyList(), sentActions());

        // The second activity opens with float off and shake on from the first half. Its clicks
        // then flip float to true, shake to false, swipe to true and sound to false. Each flip
        // sends one action, in click order.
        preferences.putBoolean("pref_service_state", true);
        serviceRunning();
        activity = start();
        click(activity, R.id.view_float);
        click(activity, R.id.layout_sb_shake);
        click(activity, R.id.layout_sb_swipe);
        click(activity, R.id.view_sound);
        // Setting the switch in code, with no click, still stores false and sends
        // action_stop_swipe, so storing and sending follow the checked state itself.
        activity.mSBSwipe.setChecked(false);
        assertTrue(preferences.getBoolean("pref_float_state", false));
        assertFalse(preferences.getBoolean("pref_shake_state", true));
        assertFalse(preferences.getBoolean("pref_swipe_state", true));
        assertFalse(preferences.getBoolean("pref_sound_state", true));
        assertEquals(List.of("action_start_floating", "action_stop_shake", "action_start_swipe",
                "action_sound_change", "action_stop_swipe"), sentActions());
        // the service runs, so opening asked for no grant
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void serviceSwitchAsksForGrantAndStartsOrStops() {
        // A tap on the service switch stores true at once and starts an activity for result, the
        // grant prompt. Feeding back RESULT_OK with an intent whose action is "grant" makes the
        // service start intent carry that same intent under the "grant" extra.
        MainActivity activity = start();
        click(activity, R.id.view_service);
        assertTrue(preferences.getBoolean("pref_service_state", false));
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent grant = new Intent("grant");
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, grant);
        // This start intent is popped here, so the later sentActions() sees only the stop actions.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingCaptureService.class.getName(), started.getComponent().getClassName());
        assertEquals("grant", ((Intent) started.getParcelableExtra("grant")).getAction());

        // Unchecking sends one action_stop_service and checking again prompts anew. The cancelled
        // result then unchecks the switch, clears the stored state and accounts for the second
        // action_stop_service.
        activity.mSBService.setChecked(false);
        activity.mSBService.setChecked(true);
        prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        assertFalse(activity.mSBService.isChecked());
        assertFalse(preferences.getBoolean("pref_service_state", true));
        assertEquals(List.of("action_stop_service", "action_stop_service"), sentActions());
    }

    @Test
    public void storedServiceNotRunningAsksForGrantAgain() {
        // The state is stored as on, but serviceRunning() is not called, so no running service is
        // listed. After 500 ms the activity must have started a grant prompt with an explicit
        // component.
        preferences.putBoolean("pref_service_state", true);
        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getComponent() != null);
    }

    /**
     * Opens the picker dialog for the given row. It drains the looper before looking up the list
     * item so that pending work on the list runs, then taps the item at that adapter position. The
     * dialog must close after the choice.
     */
    private void pick(MainActivity activity, int row, int index) {
        click(activity, row);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickersStoreIndexAndShowName() {
        // The stored value is the picked position: shake index 0 shows "Low" and swipe index 1
        // shows "Top right". Together with the first test, index 2 is "High" and index 3 is
        // "Bottom right".
        MainActivity activity = start();
        pick(activity, R.id.view_shake, 0);
        assertEquals(0, preferences.getInt("pref_shake_mode", 1));
        assertEquals("Low", activity.mTVShakeContent.getText().toString());
        pick(activity, R.id.view_swipe, 1);
        assertEquals(1, preferences.getInt("pref_swipe_mode", 0));
        assertEquals("Top right", activity.mTVSwipeContent.getText().toString());
        assertEquals(Collections.emptyList(), sentActions());

        // with the service and swipe on, a new corner is sent; a new sensitivity never is
        preferences.putBoolean("pref_service_state", true);
        preferences.putBoolean("pref_swipe_state", true);
        serviceRunning();
        activity = start();
        // Shake index 2 sends nothing and swipe index 2 sends exactly one
        // action_swipe_select_change.
        pick(activity, R.id.view_shake, 2);
        pick(activity, R.id.view_swipe, 2);
        assertEquals(List.of("action_swipe_select_change"), sentActions());
    }

    @Test
    public void rateShareAndGallery() {
        // The positive button of the rate dialog opens the store page for this package through a
        // market URI. The share tap starts an intent that holds the real send intent under
        // EXTRA_INTENT, the shape of a chooser intent. The gallery tap opens GalleryActivity
        // directly.
        MainActivity activity = start();
        click(activity, R.id.iv_vote);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.rallevan.screencapture", store.getDataString());

        click(activity, R.id.iv_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.rallevan.screencapture"));

        click(activity, R.id.iv_open_gallery);
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
