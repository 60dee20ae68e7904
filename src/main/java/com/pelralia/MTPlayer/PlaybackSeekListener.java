/*
 * Connects the playback seek bar to a MediaPlayerFragment: dragging sets progressLocked and stops
 * the hide timer, and releasing seeks the engine, clears the lock and restarts the timer.
 */
package com.pelralia.MTPlayer;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MediaPlayerFragment player;

    PlaybackSeekListener(MediaPlayerFragment fragment) {
        this.player = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar progressBar, int progress, boolean fromUser) {
        // Programmatic progress updates are ignored, so only user drags reach updateSeekPosition.
        if (fromUser) {
            this.player.updateSeekPosition(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.player.progressLocked = true;
        this.player.cancelHide();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The seek is issued once, on release, from the bar's final progress; with no engine it is
        // skipped, but the lock is still cleared and the timer restarted.
        if (this.player.playbackEngine != null) {
            this.player.playbackEngine.seekTo(seekBar.getProgress());
        }
        this.player.progressLocked = false;
        this.player.scheduleHide();
    }
}
