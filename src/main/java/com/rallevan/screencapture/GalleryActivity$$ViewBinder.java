package com.rallevan.screencapture;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;

/**
 * Binds the three views GalleryActivity uses. findRequiredView throws if any id is missing from
 * the layout, and unbind nulls the fields.
 */
public class GalleryActivity$$ViewBinder<T extends GalleryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mToolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
        target.mViewNoImage = finder.castView((View) finder.findRequiredView(source, R.id.view_no_image, "field 'mViewNoImage'"), R.id.view_no_image, "field 'mViewNoImage'");
        target.mRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.mToolbar = null;
        target.mViewNoImage = null;
        target.mRecyclerView = null;
    }
}
