/*
 * Wires GalleryActivity's toolbar, empty-state layout and photo grid from the view hierarchy into
 * its fields, and clears those fields again on unbind.
 */
package com.rallevan.screencapture;

import butterknife.ButterKnife;

public class GalleryActivity$$ViewBinder<T extends GalleryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field name when the id is absent, and castView
        // converts the view to the field's declared type.
        target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
        target.mViewNoImage = finder.castView(finder.findRequiredView(source, R.id.view_no_image, "field 'mViewNoImage'"), R.id.view_no_image, "field 'mViewNoImage'");
        target.mRecyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.mToolbar = null;
        target.mViewNoImage = null;
        target.mRecyclerView = null;
    }
}
