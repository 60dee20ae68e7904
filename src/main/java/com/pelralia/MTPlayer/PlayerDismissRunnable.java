/*
 * When run, pops one entry off the activity's back stack; loadCurrentItem posts it half a second
 * after handing an item over.
 */
package com.pelralia.MTPlayer;

import com.pelralia.camera.BaseActivity;

final class PlayerDismissRunnable implements Runnable {
    final BasePlayerFragment player;

    PlayerDismissRunnable(BasePlayerFragment fragment) {
        this.player = fragment;
    }

    @Override
    public final void run() {
        BaseActivity.instance.popBackStack(1);
    }
}
