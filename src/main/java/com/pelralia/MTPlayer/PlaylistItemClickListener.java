/*
 * Click handler for the player's share button: it restarts the hide timer, then passes the Integer
 * item at currentIndex to listener.prefetch.
 */
package com.pelralia.MTPlayer;

import android.view.View;
import android.view.View.OnClickListener;

final class PlaylistItemClickListener implements OnClickListener {
    final BasePlayerFragment player;

    PlaylistItemClickListener(BasePlayerFragment fragment) {
        this.player = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.player.scheduleHide();
        try {
            Integer itemId = (Integer) this.player.items.get(this.player.currentIndex);
            if (itemId != null) {
                // Set before prefetch so that the next onPause keeps fullscreen. An index outside
                // the list, such as the initial -1, is caught and logged.
                this.player.resumeSuppressed = true;
                this.player.listener.prefetch(itemId);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
