/*
 * Settings screen that turns the screen capture service on and off, together with its floating
 * button, shake and corner-swipe triggers and its sound setting. Each switch change is saved to
 * preferences and mirrored in a boolean field. While the service is on, the change is also
 * forwarded to FloatingCaptureService as an intent action after a half-second delay. Turning the
 * service on first asks the system for screen-capture permission, and the service is started only
 * from the permission result. On launch the saved states are restored before the listeners are
 * attached.
 */
package com.rallevan.screencapture;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.rallevan.screencapture.service.FloatingCaptureService;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.RateAppDialog;

public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @Bind(R.id.sb_service)
    SwitchButton mSBService;
    @Bind(R.id.sb_float_button)
    SwitchButton mSBFloat;
    @Bind(R.id.sb_shake)
    SwitchButton mSBShake;
    @Bind(R.id.sb_swipe)
    SwitchButton mSBSwipe;
    @Bind(R.id.sb_sound)
    SwitchButton mSBSound;
    @Bind(R.id.tv_swipe)
    TextView mTVSwipe;
    @Bind(R.id.tv_swipe_content)
    TextView mTVSwipeContent;
    @Bind(R.id.tv_shake_content)
    TextView mTVShakeContent;

    /**
     * Posts the delayed service actions and the delayed permission request on the thread that
     * created the activity.
     */
    private Handler uiHandler;
    /**
     * Mirrors of the switch states. onCheckedChanged and the swipe dialog read them to decide
     * whether the service should be told of a change.
     */
    private boolean serviceEnabled = false;
    private boolean floatEnabled = true;
    private boolean shakeEnabled = false;
    private boolean swipeEnabled = false;
    private boolean soundEnabled = true;

    private AppPreferences preferences;
    /**
     * Display names indexed by the stored pref_swipe_mode and pref_shake_mode values; a stored
     * index outside the array would throw when it is looked up.
     */
    private String[] cornerNames;
    private String[] sensitivityNames;

    private void requestScreenCapture() {
        // onActivityResult does not check request code 1 and treats any result as the answer to
        // this request.
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent intent = manager.createScreenCaptureIntent();
        startActivityForResult(intent, 1);
    }

    @Override
    protected void setupToolbar() {

    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On approval the permission data goes to the service to start capturing. On refusal or
        // cancel the service switch is unchecked, which goes through onCheckedChanged to save
        // false and send the stop action.
        if (resultCode == RESULT_OK) {
            FloatingCaptureService.startCapture(this, data);
        } else {
            mSBService.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The preference is written before any action, so the stored state follows the switch even
        // when nothing is sent to the service.
        switch (compoundButton.getId()) {
            case R.id.sb_service:
                preferences.putBoolean("pref_service_state", isChecked);
                serviceEnabled = isChecked;
                // Switching on only asks for permission; the service itself starts in
                // onActivityResult once the user approves.
                if (isChecked) {
                    requestScreenCapture();
                } else {
                    sendServiceAction("action_stop_service");
                }
                break;
            case R.id.sb_float_button:
                preferences.putBoolean("pref_float_state", isChecked);
                floatEnabled = isChecked;
                // With the service off, the float, shake and swipe choices are only saved; nothing
                // is sent until the service is on.
                if (serviceEnabled) {
                    if (floatEnabled) {
                        sendServiceAction("action_start_floating");
                    } else {
                        sendServiceAction("action_stop_floating");
                    }
                }
                break;
            case R.id.sb_shake:
                preferences.putBoolean("pref_shake_state", isChecked);
                shakeEnabled = isChecked;
                if (serviceEnabled) {
                    if (shakeEnabled) {
                        sendServiceAction("action_start_shake");
                    } else {
                        sendServiceAction("action_stop_shake");
                    }
                }
                break;
            case R.id.sb_swipe:
                preferences.putBoolean("pref_swipe_state", isChecked);
                swipeEnabled = isChecked;
                if (serviceEnabled) {
                    if (swipeEnabled) {
                        sendServiceAction("action_start_swipe");
                    } else {
                        sendServiceAction("action_stop_swipe");
                    }
                }
                break;
            case R.id.sb_sound:
                preferences.putBoolean("pref_sound_state", isChecked);
                soundEnabled = isChecked;
                if (serviceEnabled) {
                    // Sound sends one change action for both directions, unlike the other toggles,
                    // which have separate start and stop actions.
                    sendServiceAction("action_sound_change");
                }
                break;
        }
    }

    // Sends the action to the capture service after a short delay
    private void sendServiceAction(final String action) {
        // Each call posts its own intent 500 ms later; calls are not merged, so quick toggles send
        // one action each.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(new Intent(MainActivity.this, FloatingCaptureService.class).setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = AppPreferences.getInstance(this);
        uiHandler = new Handler();
        serviceEnabled = preferences.getBoolean("pref_service_state", false);
        shakeEnabled = preferences.getBoolean("pref_shake_state", false);
        swipeEnabled = preferences.getBoolean("pref_swipe_state", false);
        // These defaults match the field initialisers: service, shake and swipe off, sound on.
        // Float is read further down, also defaulting to on.
        soundEnabled = preferences.getBoolean("pref_sound_state", true);

        sensitivityNames = getResources().getStringArray(R.array.sensitivity_settings);
        cornerNames = getResources().getStringArray(R.array.corners);
        // Swipe mode defaults to index 0 and shake mode to index 1, the same defaults the choice
        // dialogs preselect.
        mTVSwipeContent.setText(cornerNames[preferences.getInt("pref_swipe_mode", 0)]);
        mTVShakeContent.setText(sensitivityNames[preferences.getInt("pref_shake_mode", 1)]);

        mSBService.setChecked(serviceEnabled);
        mSBShake.setChecked(shakeEnabled);
        mSBSwipe.setChecked(swipeEnabled);
        mSBSound.setChecked(soundEnabled);
        floatEnabled = preferences.getBoolean("pref_float_state", true);
        mSBFloat.setChecked(floatEnabled);

        // Listeners are attached only after the restoring setChecked calls above. As a result,
        // restoring writes no preferences, sends no actions and asks for no permission.
        mSBFloat.setOnCheckedChangeListener(this);
        mSBService.setOnCheckedChangeListener(this);
        mSBShake.setOnCheckedChangeListener(this);
        mSBSound.setOnCheckedChangeListener(this);
        mSBSwipe.setOnCheckedChangeListener(this);

        // Service was enabled but is no longer running: ask for capture permission again
        boolean serviceRunning = AppUtils.isServiceRunning(this, FloatingCaptureService.class.getName());
        // The request waits 500 ms while the service switch stays checked; a refusal then unchecks
        // it through onActivityResult.
        if (serviceEnabled && !serviceRunning) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestScreenCapture();
                }
            }, 500);
        }
    }

    @OnClick({R.id.iv_vote, R.id.iv_share, R.id.iv_open_gallery, R.id.view_service, R.id.view_float, R.id.view_shake, R.id.view_swipe, R.id.view_sound, R.id.layout_sb_swipe, R.id.layout_sb_shake})
    public void switchButton(View view) {
        // Row taps only flip switches through setChecked, so their effects go through
        // onCheckedChanged just like a direct switch tap.
        switch (view.getId()) {
            case R.id.iv_vote:
                new RateAppDialog(this).show(false);
                break;
            case R.id.iv_share:
                AppUtils.shareApp(this, getPackageName());
                break;
            case R.id.iv_open_gallery:
                startActivity(GalleryActivity.createIntent(this));
                break;
            case R.id.view_service:
                mSBService.setChecked(!mSBService.isChecked());
                break;
            case R.id.view_float:
                mSBFloat.setChecked(!mSBFloat.isChecked());
                break;
            case R.id.view_shake:
                // The dialog preselects the stored sensitivity and cannot be dismissed with back
                // or an outside tap. Choosing saves the new index and label but sends nothing to
                // the service.
                int mode = preferences.getInt("pref_shake_mode", 1);
                new MaterialDialog.Builder(MainActivity.this)
                        .title(getString(R.string.sensitivity_settings))
                        .items(R.array.sensitivity_settings)
                        .itemsCallbackSingleChoice(mode, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                AppPreferences.getInstance(getApplicationContext()).putInt("pref_shake_mode", position);
                                mTVShakeContent.setText(sensitivityNames[position]);
                                return true;
                            }
                        })
                        .negativeText(R.string.cancel)
                        .cancelable(false)
                        .show();
                break;
            case R.id.layout_sb_shake:
                mSBShake.setChecked(!mSBShake.isChecked());
                break;
            case R.id.view_swipe:
                // A new corner is saved and shown like a sensitivity change.
                int swipeMode = preferences.getInt("pref_swipe_mode", 0);
                new MaterialDialog.Builder(MainActivity.this)
                        .title(R.string.swipe_corners)
                        .items(R.array.corners)
                        .itemsCallbackSingleChoice(swipeMode, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                AppPreferences.getInstance(getApplicationContext()).putInt("pref_swipe_mode", position);
                                mTVSwipeContent.setText(cornerNames[position]);
                                // Unlike a sensitivity change, a new corner is forwarded to the
                                // service, but only while both the service and swipe are on.
                                if (serviceEnabled && swipeEnabled) {
                                    sendServiceAction("action_swipe_select_change");
                                }
                                return true;
                            }
                        })
                        .negativeText(R.string.cancel)
                        .cancelable(false)
                        .show();
                break;
            case R.id.layout_sb_swipe:
                mSBSwipe.setChecked(!mSBSwipe.isChecked());
                break;
            case R.id.view_sound:
                mSBSound.setChecked(!mSBSound.isChecked());
                break;
        }
    }
}
