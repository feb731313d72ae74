/*
 * Runs GalleryActivity under Robolectric on real files in the capture folder. It covers the
 * listing's filter and order, the empty placeholder, opening the viewer, long-press selection with
 * the contextual bar, deletion through the dialog, back and close handling, and rows without an
 * adapter position.
 */
package com.rallevan.screencapture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rallevan.screencapture.adapter.PhotoListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * Bytes used as the content of every test image file.
     */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJ"
            + "AAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private GalleryActivity activity;

    @Before
    public void clearFolder() {
        // Emptied before each test, so files from earlier tests do not change counts or order.
        for (File f : ImageUtils.getPhotoDirectory().listFiles()) f.delete();
    }

    private static void write(String name, long modified) throws Exception {
        File f = new File(ImageUtils.getPhotoDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(PNG); }
        // The gallery orders by modification time, so each test sets it explicitly.
        f.setLastModified(modified);
    }

    private PhotoListAdapter start() {
        // setup() takes the activity to resumed, and idling the main looper runs work it posted.
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View rv = activity.mRecyclerView;
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create child views that
        // tap and longPress reach by index.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return (PhotoListAdapter) activity.mRecyclerView.getAdapter();
    }

    private PhotoListAdapter startWith(int count) throws Exception {
        // With count 3: p0 at 3000, p1 at 2000, p2 at 1000, so list order and child index both
        // match the file number.
        for (int i = 0; i < count; i++) write("p" + i + ".png", 1000L * (count - i)); // p0 newest
        return start();
    }

    /**
     * With the list at its top, child index i is adapter position i.
     */
    private void tap(int i) { activity.mRecyclerView.getChildAt(i).performClick(); }

    private void longPress(int i) {
        activity.mRecyclerView.getChildAt(i).performLongClick();
        // the finger lifts, which ends the drag as on a device
        activity.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The toolbar used as the contextual bar.
     */
    private Toolbar cab() { return activity.findViewById(R.id.cab_stub); }

    private void assertOpened(int position, int size) {
        // The viewer is expected to be started for a result, with the tapped position and the list
        // size as extras.
        Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(position, i.getIntExtra("position", -1));
        assertEquals(size, i.getIntExtra("size", -1));
    }

    @Test
    public void listsOnlyImagesNewestFirstThreeARow() throws Exception {
        write("old.png", 1000);
        write("new.jpg", 3000);
        write("mid.png", 2000);
        write("notes.txt", 4000);
        PhotoListAdapter adapter = start();
        assertEquals(3, adapter.getItemCount());
        assertEquals("new.jpg", adapter.getPhoto(0).getName());
        assertEquals("mid.png", adapter.getPhoto(1).getName());
        assertEquals("old.png", adapter.getPhoto(2).getName());
        assertEquals(3, ((GridLayoutManager) activity.mRecyclerView.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, activity.mRecyclerView.getVisibility());
        assertEquals(View.GONE, activity.mViewNoImage.getVisibility());
    }

    @Test
    public void emptyFolderShowsPlaceholder() throws Exception {
        write("notes.txt", 1000);
        start();
        assertEquals(View.VISIBLE, activity.mViewNoImage.getVisibility());
        assertEquals(View.GONE, activity.mRecyclerView.getVisibility());
    }

    @Test
    public void tapOpensViewerAtTappedPosition() throws Exception {
        startWith(3);
        tap(1);
        assertOpened(1, 3);
    }

    @Test
    public void selectToggleAndDeleteRemovesExactlySelected() throws Exception {
        PhotoListAdapter adapter = startWith(4);
        longPress(0);
        assertTrue(adapter.isIndexSelected(0));
        assertEquals(View.VISIBLE, cab().getVisibility());
        assertEquals("1 selected", cab().getTitle().toString());
        tap(3);
        assertEquals("2 selected", cab().getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        cab().getMenu().performIdentifierAction(R.id.done, 0);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(d.isShowing());
        assertFalse(new File(ImageUtils.getPhotoDirectory(), "p0.png").exists());
        assertFalse(new File(ImageUtils.getPhotoDirectory(), "p3.png").exists());
        assertEquals(2, adapter.getItemCount());
        assertEquals("p1.png", adapter.getPhoto(0).getName());
        assertEquals("p2.png", adapter.getPhoto(1).getName());
        assertEquals(View.GONE, cab().getVisibility());
        assertEquals(0, adapter.getSelectedCount());
    }

    @Test
    public void backClearsSelectionThenLeaves() throws Exception {
        PhotoListAdapter adapter = startWith(2);
        longPress(1);
        activity.onBackPressed();
        assertEquals(0, adapter.getSelectedCount());
        assertEquals(View.GONE, cab().getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeIconEndsSelectionAndLongPressStartsItAgain() throws Exception {
        PhotoListAdapter adapter = startWith(3);
        longPress(0);
        for (int i = 0; i < cab().getChildCount(); i++) {
            if (cab().getChildAt(i) instanceof ImageButton) cab().getChildAt(i).performClick();
        }
        assertEquals(0, adapter.getSelectedCount());
        assertEquals(View.GONE, cab().getVisibility());
        tap(2);
        assertOpened(2, 3);

        longPress(1);
        assertEquals(View.VISIBLE, cab().getVisibility());
        assertEquals("1 selected", cab().getTitle().toString());
    }

    @Test
    public void tapAndLongPressOnRowWithoutPositionDoNothing() throws Exception {
        PhotoListAdapter adapter = startWith(2);
        adapter.notifyDataSetChanged(); // rows have no adapter position until the next layout
        tap(0);
        longPress(0);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, adapter.getSelectedCount());
    }
}
