package com.pelralia.MTPlayer;

// Jumps to the next item (or stops) when the timer fires
final class AutoAdvanceRunnable implements Runnable {
	final SleepTimerFragment owner;
	
	AutoAdvanceRunnable( SleepTimerFragment owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		SleepTimerFragment fragment = owner;
		// Repeat mode 2 stops instead of advancing; a negative next index also stops, as a user
		// pause.
		int nextItem = fragment.repeatMode == 2 ? -1 : fragment.getNextIndex();
		if ( nextItem < 0 ) {
			fragment.showPlayButton( true );
		} else {
			fragment.viewPager.setCurrentItem( nextItem );
		}
	}
}
