/*
 * Ties a volume seek bar to the music stream. Each user drag sets STREAM_MUSIC to the bar's
 * progress, stores the value in volumeLevel and lets updateVolume refresh the fragment, while
 * touch down and release stop and restart the hide timer.
 */
package com.pelralia.MTPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MediaPlayerFragment player;

    VolumeSeekListener(MediaPlayerFragment fragment) {
        this.player = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar progressBar, int progress, boolean fromUser) {
        if (fromUser && this.player.context != null) {
            AudioManager audioManager = (AudioManager) this.player.context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                this.player.volumeLevel = progress;
                // Flag 0 changes the volume without showing the system volume panel or playing a
                // sound; progress is passed as the raw stream volume index.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.player.volumeLevel, 0);
                this.player.updateVolume(audioManager);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.player.cancelHide();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.player.scheduleHide();
    }
}
