/*
 * Runnable that calls the fragment's updatePlayer hook; onConfigurationChanged posts it with a 300
 * ms delay.
 */
package com.pelralia.MTPlayer;

final class PlayerUpdateRunnable implements Runnable {
    final BasePlayerFragment player;

    PlayerUpdateRunnable(BasePlayerFragment fragment) {
        this.player = fragment;
    }

    @Override
    public final void run() {
        this.player.updatePlayer();
    }
}
