/*
 * Binds a PhotoListAdapter.ViewHolder's photo image and check-mark layout by id through
 * ButterKnife's Finder, casting each to its field type, and nulls both fields again on unbind so
 * the holder drops its view references.
 */
package com.rallevan.screencapture.adapter;

import butterknife.ButterKnife;

import com.rallevan.screencapture.R;

/**
 * Use an ViewBinder for help of ButterKnife lib, to make the less usage of findViewById function.
 */
public class PhotoListAdapter$ViewHolder$$ViewBinder<T extends PhotoListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mPhotoImageView = finder.castView(finder.findRequiredView(source, R.id.photo_image_view, "field 'mPhotoImageView'"), R.id.photo_image_view, "field 'mPhotoImageView'");
        target.mViewChecked = finder.castView(finder.findRequiredView(source, R.id.view_checked, "field 'mViewChecked'"), R.id.view_checked, "field 'mViewChecked'");
    }

    @Override
    public void unbind(T target) {
        target.mPhotoImageView = null;
        target.mViewChecked = null;
    }
}
