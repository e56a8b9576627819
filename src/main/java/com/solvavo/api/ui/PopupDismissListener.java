/*
 * Dismiss listener that clears focus from the popup content below Jelly Bean, then forwards the
 * dismissal to the popup's DismissCallback when one is set.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.widget.PopupWindow;

import com.solvavo.android.KonyMain;

final class PopupDismissListener implements PopupWindow.OnDismissListener {

private KonyPopupWindow owner;

	@Override
	public final void onDismiss() {
        if(KonyMain.mSDKVersion < Build.VERSION_CODES.JELLY_BEAN){
        	owner.getContentView().clearFocus();
        }
    	if(owner.dismissCallback != null) {
    		owner.dismissCallback.onDismiss();
    	}
    }
	
	PopupDismissListener(KonyPopupWindow target) {
		owner = target;
	}
}
