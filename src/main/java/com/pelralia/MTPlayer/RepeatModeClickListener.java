package com.pelralia.MTPlayer;

import android.annotation.SuppressLint;
import android.view.View;

final class RepeatModeClickListener implements View.OnClickListener{
	final BasePlayerFragment owner;
	RepeatModeClickListener(BasePlayerFragment owner){super(); this.owner = owner;}
	@SuppressLint("NewApi")
	public final void onClick(View view){
		float	iconAlpha;
		int		iconId = 0;
		owner.scheduleHide();
		// Cycles 0 to 1 to 2 to 3 and back to 0, showing the repeat-all, repeat-one, shuffle and
		// repeat-off icons. Only mode 0 is drawn at 45% alpha.
		switch(owner.repeatMode){
			case 0:
				iconAlpha = 1.0f;
				owner.repeatMode = 1;
				iconId = owner.repeatAllIconId;
				break;
			case 1:
				iconAlpha = 1.0f;
				owner.repeatMode = 2;
				iconId = owner.repeatOneIconId;
				break;
			case 2:
				iconAlpha = 1.0f;
				owner.repeatMode = 3;
				iconId = owner.shuffleIconId;
				break;

			default:	// Any other value turns repeat off
				iconAlpha = 0.45f;
				owner.repeatMode = 0;
				iconId = owner.repeatOffIconId;
				break;
		}
		owner.repeatButton.setAlpha(iconAlpha);
		owner.repeatButton.setImageResource(iconId);
		owner.applyRepeatMode();
	}
}
