/*
 * Connects MainActivity's five switches and three text views to their fields, and routes clicks on
 * ten views to its single switchButton method. Each click listener is ButterKnife's debouncing
 * listener, so rapid repeated taps are collapsed before switchButton runs. unbind nulls only the
 * eight fields and leaves the listeners in place.
 */
package com.rallevan.screencapture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup names its field in the description, so a missing id or a wrong view type
        // fails at bind time with that name rather than later as a null or cast error.
        target.mSBService = finder.castView(finder.findRequiredView(source, R.id.sb_service, "field 'mSBService'"), R.id.sb_service, "field 'mSBService'");
        target.mSBFloat = finder.castView(finder.findRequiredView(source, R.id.sb_float_button, "field 'mSBFloat'"), R.id.sb_float_button, "field 'mSBFloat'");
        target.mSBShake = finder.castView(finder.findRequiredView(source, R.id.sb_shake, "field 'mSBShake'"), R.id.sb_shake, "field 'mSBShake'");
        target.mSBSwipe = finder.castView(finder.findRequiredView(source, R.id.sb_swipe, "field 'mSBSwipe'"), R.id.sb_swipe, "field 'mSBSwipe'");
        target.mSBSound = finder.castView(finder.findRequiredView(source, R.id.sb_sound, "field 'mSBSound'"), R.id.sb_sound, "field 'mSBSound'");
        // The swipe title and the two value labels are TextViews; MainActivity writes the chosen
        // corner and sensitivity names into the two content labels.
        target.mTVSwipe = finder.castView(finder.findRequiredView(source, R.id.tv_swipe, "field 'mTVSwipe'"), R.id.tv_swipe, "field 'mTVSwipe'");
        target.mTVSwipeContent = finder.castView(finder.findRequiredView(source, R.id.tv_swipe_content, "field 'mTVSwipeContent'"), R.id.tv_swipe_content, "field 'mTVSwipeContent'");
        target.mTVShakeContent = finder.castView(finder.findRequiredView(source, R.id.tv_shake_content, "field 'mTVShakeContent'"), R.id.tv_shake_content, "field 'mTVShakeContent'");
        // One local is reused for every click target; it only carries each view until its listener
        // is attached.
        View view;
        // The three icons rate the app, share it and open the gallery. All three go through the
        // one method, which tells them apart by view id.
        view = finder.findRequiredView(source, R.id.iv_vote, "method 'switchButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // clickedView is the view that was tapped, and its id is what switchButton
                // switches on.
                target.switchButton(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_share, "method 'switchButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.switchButton(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_open_gallery, "method 'switchButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.switchButton(clickedView);
            }
        });
        // Tapping the service, float or sound row flips the matching switch, while the plain shake
        // and swipe rows open choice dialogs.
        view = finder.findRequiredView(source, R.id.view_service, "method 'switchButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.switchButton(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.view_float, "method 'switchButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.switchButton(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.view_shake, "method 'switchButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.switchButton(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.view_swipe, "method 'switchButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.switchButton(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.view_sound, "method 'switchButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.switchButton(clickedView);
            }
        });
        // The layout_sb views wrap the swipe and shake switches, so tapping them toggles the
        // switch rather than opening the mode dialog.
        view = finder.findRequiredView(source, R.id.layout_sb_swipe, "method 'switchButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.switchButton(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.layout_sb_shake, "method 'switchButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.switchButton(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the activity's references to its views.
        target.mSBService = null;
        target.mSBFloat = null;
        target.mSBShake = null;
        target.mSBSwipe = null;
        target.mSBSound = null;
        target.mTVSwipe = null;
        target.mTVSwipeContent = null;
        target.mTVShakeContent = null;
    }
}
