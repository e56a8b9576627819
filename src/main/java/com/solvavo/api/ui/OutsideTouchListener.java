/*
 * Touch listener that updateWindowLayout puts on the container window around the popup's root.
 * Every event reports user interaction. A down event beyond the popup's width or height, or an
 * ACTION_OUTSIDE event, notifies the activity and dismisses the owner unless dismissal is
 * disabled, and the event is consumed. Other events pass on.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;

final class OutsideTouchListener implements View.OnTouchListener {
	private KonyPopupWindow owner;
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        
        final int x = (int)event.getX();
        final int y = (int)event.getY();

        KonyMain.notifyUserInteraction();
 
        // The bounds are the popup's configured width and height, not the container view's size.
        if((event.getAction() == MotionEvent.ACTION_DOWN)
            && ((x < 0) || (x >= owner.getWidth()) || (y < 0) || (y >= owner.getHeight()))){
        	if(!owner.dismissDisabled) {
                KonyMain.getActContext().notifyPopupDismiss();
                owner.dismiss();
        	}
            return true; // eat the touch
            
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) { 
        	if(!owner.dismissDisabled) {
                KonyMain.getActContext().notifyPopupDismiss();
                owner.dismiss();
        	}
            return true; // eat the touch

        } else {
            return false; // event not handled
        }
    }
    
    OutsideTouchListener(KonyPopupWindow target) {
    	owner = target;
    }
}
