package com.bellenix.rtv.gui.activity;

import android.view.animation.Animation;

final class TakePhotoAnimationListener implements Animation.AnimationListener {
    final TakePhotoActivity activity;

    TakePhotoAnimationListener(TakePhotoActivity a) {
        activity = a;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.captureButton.clearAnimation();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
