/*
 * Shows the saved screenshots as a three-column grid and lets the user open one or select several
 * for deletion. loadPhotos reads the photo directory and hands the newest-first list to the
 * adapter, and updateEmptyView then swaps between the grid and a placeholder; each reload path
 * calls them in that order. A long press starts drag selection, and the adapter reports selection
 * counts back through onSelectionCountChanged, which opens or closes a contextual action bar. The
 * selectionActive flag decides whether a tap toggles a selection or opens the photo viewer.
 */
package com.rallevan.screencapture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nativemob.client.NativeAPI;
import com.rallevan.screencapture.adapter.PhotoListAdapter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import unnamed.BaseActivity;
import unnamed.ContextualActionBar;
import unnamed.ImageUtils;
import unnamed.PhotoStorage;
import unnamed.ScreenUtils;
import unnamed.SelectableAdapter;

public class GalleryActivity extends BaseActivity implements SelectableAdapter.SelectionCountListener,
        ContextualActionBar.Callback, PhotoListAdapter.OnItemActionListener {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.view_no_image)
    LinearLayout mViewNoImage;
    @Bind(R.id.recycler_view)
    DragSelectRecyclerView mRecyclerView;

    private PhotoListAdapter photoAdapter;
    /**
     * Created lazily on the first selection and set back to null when the count returns to zero,
     * so the next selection builds a fresh bar.
     */
    private ContextualActionBar actionMode;
    /**
     * True while taps should toggle selection instead of opening a photo; it is set from the
     * drag-select start result and cleared wherever the selection is cleared.
     */
    private boolean selectionActive = false;

    /**
     * The gallery needs no extras, because it reads the photo directory itself.
     */
    public static Intent createIntent(Activity activity) {
        return new Intent(activity, GalleryActivity.class);
    }

    /**
     * Uses the adapter's current count, so it must run after loadPhotos has pushed the new list; a
     * count of zero hides the grid and shows the placeholder.
     */
    private void updateEmptyView() {
        if (photoAdapter.getItemCount() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mViewNoImage.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mViewNoImage.setVisibility(View.GONE);
        }
    }

    private void loadPhotos() {
        // The suffix match is case-sensitive, so a file ending in .PNG or .jpeg is left out.
        File[] files = ImageUtils.getPhotoDirectory().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".png") || file.getName().endsWith(".jpg");
            }
        });

        // listFiles returns null when the directory is missing or cannot be read; an empty array
        // lets the sort and the adapter run on an empty gallery.
        if (files == null) {
            files = new File[0];
        }

        // Newest first
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                // The arguments are swapped to give descending order: with file1 at 100 and file2
                // at 200 the result is positive, so the 200 file sorts first. Long.compare avoids
                // the overflow that subtracting the timestamps and casting to int could cause.
                return Long.compare(file2.lastModified(), file1.lastModified());
            }
        });

        photoAdapter.setPhotos(files);
        // A full refresh is used because the whole array is replaced.
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setupToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up arrow is handled in onOptionsItemSelected, which routes it to onBackPressed.
            actionBar.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_18));

        }
    }

    @Override
    public void onSelectionCountChanged(int selectionCount) {
        // Any positive count shows the bar with the count in its title. Zero ends an active bar
        // and leaves selection mode; a bar that exists but is not active is left untouched at
        // zero.
        if (selectionCount > 0) {
            if (actionMode == null) {
                actionMode = new ContextualActionBar(this, R.id.cab_stub)
                        .setMenu(R.menu.cab)
                        .setCloseDrawable(R.drawable.ic_close_white_24_p30)
                        .start(this);
            }

            actionMode.setTitle(R.string.cab_title_x, selectionCount);
        } else if (actionMode != null && actionMode.isActive()) {
            actionMode.reset().finish();
            selectionActive = false;
            actionMode = null;
        }
    }

    @Override
    public void onItemClick(PhotoListAdapter adapter, int position, int itemCount, File file) {
        // In selection mode a tap toggles that item. Otherwise it opens the viewer at this
        // position with request code 1, and onActivityResult reloads on return whatever the
        // result.
        if (selectionActive && photoAdapter.getItemCount() > 0) {
            photoAdapter.toggleSelection(position);
        } else {
            startActivityForResult(PhotoActivity.createIntentWithSizeAndPosition(this, position, itemCount), 1);
        }
    }

    @Override
    public boolean onDeleteSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            new MaterialDialog.Builder(this)
                    .content(R.string.delete_confirm_dialog_content_2)
                    .positiveText(R.string.delete_confirm_dialog_positive_button)
                    .positiveColor(getResources().getColor(R.color.colorBlack))
                    .negativeText(R.string.delete_confirm_dialog_negative_button)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Positions are resolved against the list as loaded before deletion,
                            // because the reload comes only after the loop. A failed delete shows
                            // a toast, and the loop goes on with the remaining files.
                            for (Integer i : photoAdapter.getSelectedPositions()) {
                                File file = photoAdapter.getPhoto(i);
                                try {
                                    PhotoStorage.delete(ImageUtils.getFile(getApplicationContext(), Uri.fromFile(file)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), R.string.failed_to_delete_image, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // The order is reload, then the empty-view check, then dropping the
                            // selection, so no stale positions point into the new list.
                            loadPhotos();
                            updateEmptyView();
                            photoAdapter.clearSelection();
                            selectionActive = false;
                        }
                    })
                    .show();
        }

        // Returns true for every menu item, not only the delete item.
        return true;
    }

    @Override
    public boolean onActionModeDestroyed(ContextualActionBar actionMode) {
        // When the contextual bar reports it is destroyed, the selection and the mode flag are
        // dropped, so taps open photos again.
        photoAdapter.clearSelection();
        selectionActive = false;
        return true;
    }

    @Override
    public boolean onActionModeCreated(ContextualActionBar actionMode, Menu menu) {
        return true;
    }

    @Override
    public void onItemLongClick(int position) {
        if (selectionActive) {
            photoAdapter.toggleSelection(position);
        } else {
            // The first long press does not use toggleSelection. It hands the position to drag
            // selection and keeps whether that started as the mode flag.
            selectionActive = mRecyclerView.setDragSelectActive(true, position);
        }
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_gallery;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code and result are not checked: any return reloads the list and refreshes
        // the empty view.
        super.onActivityResult(requestCode, resultCode, data);
        loadPhotos();
        updateEmptyView();
    }

    @Override
    public void onBackPressed() {
        // Back first clears a selection and stays on the screen; only a press with nothing
        // selected leaves.
        if (photoAdapter.getSelectedCount() > 0) {
            photoAdapter.clearSelection();
            selectionActive = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NativeAPI.showInterstitialAdOnLaunch(this);
        // Window setup is applied here and again in onResume.
        ScreenUtils.updateWindow(this);

        // mRecyclerView must already be bound by the time the superclass's onCreate returns, since
        // the adapter receives it here.
        photoAdapter = new PhotoListAdapter(this, mRecyclerView);
        photoAdapter.setSelectionCountListener(this);
        photoAdapter.setItemListener(this);
        // This activity is the adapter's count, item and selection listener, so all three callback
        // paths land in the methods above.
        photoAdapter.setSelectionListener(this);
        // Three columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(photoAdapter);

        loadPhotos();
        updateEmptyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button behaves like back, including the clear-selection step; the item is
            // still passed on to the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.updateWindow(this);
    }
}
