/*
 * Before each draw, recomputes the popup's minimum width and layout, and queues at most one
 * IdleQueueHandler at a time using the popup's preDrawPending flag.
 */
package com.solvavo.api.ui;

import android.os.Looper;
import android.view.ViewTreeObserver;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    
final KonyPopupWindow owner;
	
	@Override
	public final boolean onPreDraw() {
		owner.updateMinWidth();
		owner.refreshLayout();
		
		if(!owner.preDrawPending) {
			IdleQueueHandler idleHandler = new IdleQueueHandler(this);
			Looper.myQueue().addIdleHandler(idleHandler);
			owner.preDrawPending = true;
		}
		
		return true;
	}
	
    PreDrawListener(KonyPopupWindow target)
    {
    	owner = target;
    }
}
