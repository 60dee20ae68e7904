/*
 * Runnable bound to a MediaPlayerFragment that, when run, pops one entry off the activity's back
 * stack.
 */
package com.pelralia.MTPlayer;

import com.pelralia.camera.BaseActivity;

final class PlayerHideRunnable implements Runnable {
    final MediaPlayerFragment player;

    PlayerHideRunnable(MediaPlayerFragment fragment) {
        this.player = fragment;
    }

    @Override
    public final void run() {
        BaseActivity.instance.popBackStack(1);
    }
}
