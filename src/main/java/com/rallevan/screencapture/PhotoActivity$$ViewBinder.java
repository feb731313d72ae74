/*
 * Binds PhotoActivity's toolbar, title text, footer and pager fields from a layout source through
 * ButterKnife's Finder, and wires four buttons to the activity's click methods. Each
 * findRequiredView call looks a view up by id, and its description string names the field or
 * method the view is for. Each button gets a DebouncingOnClickListener, which drops rapid repeat
 * clicks and forwards the rest to the matching method on the target. unbind clears only the four
 * fields and leaves the listeners attached to their views.
 */
package com.rallevan.screencapture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Use an ViewBinder for help of ButterKnife lib, to make the less usage of
 * findViewById function
 * and to handle listener automatically.
 */

public class PhotoActivity$$ViewBinder<T extends PhotoActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // castView converts the found view to the field's declared type, reusing the id and
        // description for its error report.
        target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
        target.mTVTitleToolbar = finder.castView(finder.findRequiredView(source, R.id.tv_title_toolbar, "field 'mTVTitleToolbar'"), R.id.tv_title_toolbar, "field 'mTVTitleToolbar'");
        // The footer is kept as a plain View, so no cast is needed.
        target.mFooter = finder.findRequiredView(source, R.id.footer, "field 'mFooter'");
        target.mViewPager = finder.castView(finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'"), R.id.view_pager, "field 'mViewPager'");
        ((View) finder.findRequiredView(source, R.id.share_button, "method 'onClickShareButton'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickShareButton();
            }
        });
        ((View) finder.findRequiredView(source, R.id.crop_button, "method 'onClickCropButton'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickCropButton();
            }
        });
        ((View) finder.findRequiredView(source, R.id.delete_button, "method 'onClickDeleteButton'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickDeleteButton();
            }
        });
        ((View) finder.findRequiredView(source, R.id.information_button, "method 'onClickInformationButton'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickInformationButton();
            }
        });
    }

    /**
     * Nulls the view fields so the target stops referencing views after unbinding.
     */
    @Override
    public void unbind(T target) {
        target.mToolbar = null;
        target.mTVTitleToolbar = null;
        target.mFooter = null;
        target.mViewPager = null;
    }
}
