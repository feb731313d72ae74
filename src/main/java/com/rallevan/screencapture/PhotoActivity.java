/*
 * Shows the stored screenshots in a swipeable pager, opening at a requested position, with share,
 * crop, delete and info actions on the photo in view. onCreate counts photos, loads the .png and
 * .jpg files newest first into a PhotoPagerAdapter, and moves the ViewPager to the requested page.
 * currentUri is the shared state: it is set from the starting position and reset on every page
 * change, and every button action reads it. Tapping a photo shows or hides the toolbar and footer
 * together.
 */
package com.rallevan.screencapture;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nativemob.client.NativeAPI;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.ImageUtils;
import unnamed.PhotoPagerAdapter;
import unnamed.PhotoStorage;
import unnamed.ScreenUtils;

public class PhotoActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.tv_title_toolbar)
    TextView mTVTitleToolbar;

    @Bind(R.id.footer)
    View mFooter;

    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Holds the sorted file array that getPageUri resolves positions against.
     */
    PhotoPagerAdapter pagerAdapter;

    /**
     * Comes from PhotoStorage.count(), not from the loaded array, and is used only as the total in
     * the "n/total" title.
     */
    private int photoCount = 0;
    Uri currentUri;

    /**
     * No extras are set, so onCreate falls back to position 0.
     */
    public static Intent createIntent(Context context) {
        return createIntentWithExtras(context, null, null);
    }

    /**
     * The parameters arrive as (position, size) but are passed on as (size, position), matching
     * createIntentWithExtras.
     */
    public static Intent createIntentWithSizeAndPosition(Context context, int position, int size) {
        return createIntentWithExtras(context, size, position);
    }

    /**
     * Builds an explicit ACTION_VIEW intent aimed at this class in the caller's package, and omits
     * each null extra so the reader's default applies.
     */
    public static Intent createIntentWithExtras(Context context, Integer imageSize, Integer position) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setComponent(
                new ComponentName(context.getPackageName(), PhotoActivity.class.getName()));
        // NEW_TASK lets the intent be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (imageSize != null) {
            intent.putExtra("size", imageSize);
        }

        if (position != null) {
            intent.putExtra("position", position);
        }

        return intent;
    }


    /**
     * Builds "label:\nvalue" blocks separated by blank lines, and trim drops the trailing blank
     * line, giving for example "Name:\nshot.png\n\nSize:\n2048 Byte". When the URI cannot be
     * resolved to a file, it returns "N/A".
     */
    private String getFileInfo(Context activity, Uri uri) {
        System.out.println(uri);
        File file = ImageUtils.getFile(activity, uri);
        if (file == null) {
            return "N/A";
        }

        String name = file.getName();
        String size = String.format("%s Byte", String.valueOf(file.length()));

        Rect rect = ImageUtils.getImageSize(file);

        // Date.toString uses its fixed default format in the device's time zone.
        String lastModified = new Date(file.lastModified()).toString();
        String path = file.getAbsolutePath();

        String info = String.format(
                "%s:\n%s\n\n",
                getString(R.string.file_name),
                name
        );

        info += String.format("%s:\n%s\n\n", getString(R.string.file_size), size);

        info += String.format(
                "%s:\n%s x %s\n\n",
                getString(R.string.resolution),
                String.valueOf(rect.width()),
                String.valueOf(rect.height())
        );

        info += String.format("%s:\n%s\n\n", getString(R.string.last_modified_at), lastModified);
        info += String.format("%s:\n%s\n\n", getString(R.string.file_path), path);
        return info.trim();
    }

    /**
     * Sends currentUri both as data and as EXTRA_STREAM, and shows a message instead of crashing
     * when no app handles the intent.
     */
    @OnClick(R.id.share_button)
    public void onClickShareButton() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setDataAndType(currentUri, ImageUtils.getMimeType());
            shareIntent.putExtra(Intent.EXTRA_STREAM, currentUri);
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            showMessage(getString(R.string.corresponding_app_is_not_installed));
        }
    }

    @OnClick(R.id.crop_button)
    public void onClickCropButton() {
        try {
            // Uses the same URI handling as sharing, and shows the same message when no activity
            // answers this crop action.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(currentUri, ImageUtils.getMimeType());
            cropIntent.putExtra(Intent.EXTRA_STREAM, currentUri);
            startActivity(cropIntent);
        } catch (ActivityNotFoundException e) {
            showMessage(getString(R.string.corresponding_app_is_not_installed));
        }
    }

    /**
     * Asks for confirmation before deleting; because the dialog cannot be cancelled, the user must
     * choose a button, and only the positive one deletes.
     */
    @OnClick(R.id.delete_button)
    public void onClickDeleteButton() {
        new MaterialDialog.Builder(this)
                .content(R.string.delete_confirm_dialog_content)
                .positiveText(R.string.delete_confirm_dialog_positive_button)
                .positiveColor(getResources().getColor(R.color.colorBlack))
                .negativeText(R.string.delete_confirm_dialog_negative_button)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction dialogAction) {
                        deleteCurrentPhoto();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * The info text is computed once from currentUri when the dialog opens; dismissing it
     * reapplies the window settings before closing.
     */
    @OnClick(R.id.information_button)
    public void onClickInformationButton() {
        new MaterialDialog.Builder(this)
                .content(getFileInfo(this, currentUri))
                .positiveText(R.string.dismiss)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction dialogAction) {
                        ScreenUtils.updateWindow(PhotoActivity.this);
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    @Override
    protected void setupToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because mTVTitleToolbar shows the position text
            // instead.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_18));
        }
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NativeAPI.showInterstitialAdOnLaunch(this);

        ScreenUtils.updateWindow(this);
        photoCount = PhotoStorage.count();
        // Defaults to the first photo when the intent carries no position.
        int currentPhotoPosition = getIntent().getIntExtra("position", 0);
        // The title is 1-based, so position 2 of 5 photos reads "3/5"; with no photos it is left
        // unset here.
        if (photoCount != 0) {
            mTVTitleToolbar.setText(currentPhotoPosition + 1 + "/" + photoCount);
        }

        pagerAdapter = new PhotoPagerAdapter();
        pagerAdapter.setOnTapListener(new PhotoPagerAdapter.OnTapListener() {
            @Override
            public void onTap() {
                // Both bars are hidden only when both are visible; any other state makes both
                // visible again.
                if (mToolbar.getVisibility() == View.VISIBLE && mFooter.getVisibility() == View.VISIBLE) {
                    mToolbar.setVisibility(View.INVISIBLE);
                    mFooter.setVisibility(View.INVISIBLE);
                } else {
                    mToolbar.setVisibility(View.VISIBLE);
                    mFooter.setVisibility(View.VISIBLE);
                }
            }
        });
        // Must run before getPageUri, which reads files from the adapter.
        loadPhotos();
        currentUri = getPageUri(currentPhotoPosition);
        mViewPager.setAdapter(pagerAdapter);
        // Keeps three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(currentPhotoPosition);
        // The page listener is attached only after this, so the initial page fires no callback.
        // For position 0, the title is set here even when photoCount is zero; other positions keep
        // the title set above.
        if (currentPhotoPosition == 0) {
            updatePageIndicator(0);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title and currentUri in step with the page now shown.
                updatePageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updatePageIndicator(int position) {
        mTVTitleToolbar.setText(position + 1 + "/" + photoCount);
        currentUri = getPageUri(position);
    }

    private Uri getPageUri(int position) {
        // The position must fall within the adapter's file array.
        return Uri.fromFile(pagerAdapter.getFile(position));
    }

    private void loadPhotos() {
        File[] photos = ImageUtils.getPhotoDirectory().listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".png")
                        || pathname.getName().endsWith(".jpg");
            }
        });

        // listFiles returns null when the directory cannot be listed, so an empty array stands in
        // and the pager simply shows nothing.
        if (photos == null) {
            photos = new File[0];
        }
        // Newest photos first
        Arrays.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File file, File file2) {
                // A larger lastModified sorts first. For example, times 200 and 100 give the order
                // 200, 100; equal times compare equal.
                return Long.compare(file2.lastModified(), file.lastModified());
            }
        });

        pagerAdapter.setFiles(photos);
    }

    /**
     * Delete current photo and close activity
     */
    private void deleteCurrentPhoto() {
        try {
            // On success the activity closes; on IOException a toast is shown and the viewer stays
            // open.
            PhotoStorage.delete(ImageUtils.getFile(this, currentUri));
            finish();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), R.string.failed_to_delete_image, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's back arrow acts like the back key, and the superclass still handles the
        // item afterward.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the window settings every time the activity comes back to the foreground.
        ScreenUtils.updateWindow(this);
    }

}
