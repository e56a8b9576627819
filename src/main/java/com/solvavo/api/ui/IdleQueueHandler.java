/*
 * Idle callback that detaches the popup's pre-draw listener from the anchor view and clears the
 * pending flag.
 */
package com.solvavo.api.ui;

import android.os.MessageQueue;

final class IdleQueueHandler implements MessageQueue.IdleHandler {
    private PreDrawListener preDraw;
	@Override
	public final boolean queueIdle() {
		if(preDraw.owner.anchorView != null) {
			preDraw.owner.anchorView.getViewTreeObserver().removeOnPreDrawListener(preDraw.owner.preDrawListener);
		}
		
		preDraw.owner.preDrawPending = false;
		// Returning false unregisters the handler after this single run.
		return false;
		
	}
	
	IdleQueueHandler(PreDrawListener listener) {
		preDraw = listener;
	}
}
