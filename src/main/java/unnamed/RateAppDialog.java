/*
 * Shows a material dialog asking for a rating. The positive button opens the app's store page
 * through a market URI, and the cancel button only closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rallevan.screencapture.R;

/**
 * Asks the user to rate the app; yes opens the app's page in the store.
 */
public class RateAppDialog {
    private final Activity activity;

    public RateAppDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * cancelable decides whether back or a tap outside may dismiss the dialog.
     */
    public void show(boolean cancelable) {
        new MaterialDialog.Builder(activity)
                .title(R.string.rate)
                .content(R.string.rate_app_content)
                .positiveText(R.string.yes)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The market scheme hands the page to an installed store app, identified
                        // by this app's package name.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .cancelable(cancelable)
                .show();
    }
}
