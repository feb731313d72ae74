/*
 * Fills the shared photo directory with three real images of known size and modification time,
 * plus a non-image file, then opens the photo viewer at position 1 of 3. The tests check paging,
 * bar toggling, the share and crop intents, deletion and the info dialog. Files are ordered newest
 * first by lastModified, so position 1 is a.png. The click() and press() helpers drain the main
 * looper after each tap, and dialog() reads whichever dialog was shown last.
 */
package com.rallevan.screencapture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    // Newest first: b (t=3000s), a (t=2000s), c (t=1000s); notes.txt is not a photo.
    private File a, b, c;
    private PhotoActivity activity;

    @Before
    public void setUp() throws Exception {
        // Emptying the directory means the viewer's count and order come only from the files made
        // below.
        File dir = ImageUtils.getPhotoDirectory();
        for (File f : dir.listFiles()) f.delete();
        // Sorted by time, newest first: b (3000 s) is index 0, a (2000 s) is index 1 and c (1000
        // s) is index 2. notes.txt must be left out, giving a count of 3.
        a = photo("a.png", 30, 20, 2000);
        b = photo("b.jpg", 40, 25, 3000);
        c = photo("c.png", 50, 35, 1000);
        new File(dir, "notes.txt").createNewFile();
        // Position 1 of size 3 opens on a, and the title shows it one-based as "2/3".
        activity = Robolectric.buildActivity(PhotoActivity.class, PhotoActivity
                .createIntentWithSizeAndPosition(RuntimeEnvironment.getApplication(), 1, 3)).setup().get();
    }

    private static File photo(String name, int w, int h, long seconds) throws Exception {
        File f = new File(ImageUtils.getPhotoDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Real PNG data of w by h pixels is written, so the info dialog can report "30 x 20"
            // for a, even though b.jpg also holds PNG data.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setLastModified takes milliseconds, hence the factor of 1000. The assertion stops the
        // test early if the time was not accepted, since every ordering check depends on it.
        assertTrue(f.setLastModified(seconds * 1000));
        return f;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(); // also re-enables ButterKnife's debounced click listener
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps one button of the latest dialog, then drains the looper so its handler runs before the
     * assertions.
     */
    private void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        idle();
    }

    @Test
    public void opensAtPositionNewestFirstFollowsPagesAndTapTogglesBars() {
        // The title and currentUri follow the current page: item 2 gives "3/3" with c, and item 0
        // gives "1/3" with b.
        assertEquals(a, activity.pagerAdapter.getFile(activity.mViewPager.getCurrentItem()));
        assertEquals("2/3", activity.mTVTitleToolbar.getText().toString());
        assertEquals(Uri.fromFile(a), activity.currentUri);

        activity.mViewPager.setCurrentItem(2);
        assertEquals("3/3", activity.mTVTitleToolbar.getText().toString());
        assertEquals(Uri.fromFile(c), activity.currentUri);
        activity.mViewPager.setCurrentItem(0);
        assertEquals("1/3", activity.mTVTitleToolbar.getText().toString());
        assertEquals(Uri.fromFile(b), activity.currentUri);

        // Keeps the last ImageView child the pager currently holds; any shown page serves for the
        // tap checks.
        View page = null;
        for (int i = 0; i < activity.mViewPager.getChildCount(); i++) {
            if (activity.mViewPager.getChildAt(i) instanceof ImageView) page = activity.mViewPager.getChildAt(i);
        }
        // One tap hides the toolbar and footer as INVISIBLE, not GONE, and the next tap shows them
        // again.
        page.performClick();
        assertEquals(View.INVISIBLE, activity.mToolbar.getVisibility());
        assertEquals(View.INVISIBLE, activity.mFooter.getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, activity.mToolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.mFooter.getVisibility());
        // Out of step (only the toolbar shown): a tap shows both.
        activity.mFooter.setVisibility(View.INVISIBLE);
        page.performClick();
        assertEquals(View.VISIBLE, activity.mToolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.mFooter.getVisibility());
    }

    @Test
    public void shareAndCropStartIntentsWithCurrentPhoto() {
        click(R.id.share_button);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(a), share.getData());
        assertEquals(Uri.fromFile(a), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", share.getType());

        click(R.id.crop_button);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(a), crop.getData());
        // Both intents resolve by default in Robolectric, so no not-installed toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndCropWithoutAppShowNotInstalled() {
        // With activity checking on, starting an intent that nothing resolves fails. Both buttons
        // must then show the not-installed toast and start nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        String msg = activity.getString(R.string.corresponding_app_is_not_installed);
        click(R.id.share_button);
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        // The reset makes the next assertion prove that the crop tap shows its own toast.
        ShadowToast.reset();
        click(R.id.crop_button);
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteConfirmedRemovesPhotoAndFinishes() {
        // The negative button keeps the file and the activity. Only the positive button deletes a,
        // leaves b and c in place and finishes the activity.
        click(R.id.delete_button);
        press(DialogAction.NEGATIVE);
        assertTrue(a.exists());
        assertFalse(activity.isFinishing());

        click(R.id.delete_button);
        press(DialogAction.POSITIVE);
        assertFalse(a.exists());
        assertTrue(b.exists() && c.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteFailureKeepsActivityOpenAndShowsToast() {
        click(R.id.delete_button);
        // The file is removed while the confirmation is open, so the confirmed delete fails. The
        // activity then stays open and shows the failure toast.
        assertTrue(a.delete());
        press(DialogAction.POSITIVE);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.failed_to_delete_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoShowsCurrentPhotoDetails() {
        click(R.id.information_button);
        // The expected text joins name, byte length with " Byte", the decoded resolution,
        // Date.toString of the modification time and the absolute path, with blank lines between
        // sections.
        assertEquals("Name:\na.png\n\nSize:\n" + a.length() + " Byte\n\nResolution:\n30 x 20\n\n"
                        + "Modified:\n" + new Date(a.lastModified()) + "\n\nPath:\n" + a.getAbsolutePath(),
                dialog().getContentView().getText().toString());
    }

    @Test
    public void photosSavedInTheSameSecondStillOpen() throws Exception {
        File dir = ImageUtils.getPhotoDirectory();
        for (File f : dir.listFiles()) f.delete();
        for (int i = 0; i < 128; i++) { // three times shared by many files, in any listing order
            File f = new File(dir, "s" + i + ".png");
            assertTrue(f.createNewFile());
            assertTrue(f.setLastModified((5000 + i % 3) * 1000L));
        }
        PhotoActivity same = Robolectric.buildActivity(PhotoActivity.class, PhotoActivity
                .createIntentWithSizeAndPosition(RuntimeEnvironment.getApplication(), 0, 128)).setup().get();
        assertEquals(128, same.pagerAdapter.getCount());
        assertEquals(5002000, same.pagerAdapter.getFile(0).lastModified());
        assertEquals(5000000, same.pagerAdapter.getFile(127).lastModified());
    }
}
