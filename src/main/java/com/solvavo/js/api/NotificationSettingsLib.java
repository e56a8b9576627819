/*
 * Routes script calls for notification settings by method name to the matching static dispatcher
 * method, returning the dispatcher's result for the two create calls and null otherwise.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.notification.NotificationSettingsDispatcher;

public final class NotificationSettingsLib extends JSLibrary
{
	  @Override
	  public final Object[] execute(String methodName, Object[] args)
	  {
	    Object[] retValInTableLib = null;
	    // Interning lets the == checks below match the literal names, since string literals are
	    // interned; a null name throws here.
	    methodName = methodName.intern();
	    KonyApplication.getLogger().log(1, "JSNotificaitonSetingsLib", " EXIT kony.notificationSettings." + methodName);
	    if (methodName == "createAction") {
	    	retValInTableLib = NotificationSettingsDispatcher.createAction(args);
	    } else if (methodName == "createCategory") {
	    	retValInTableLib = NotificationSettingsDispatcher.createCategory(args);
	    } else if (methodName == "registerCategory") {
	    	 NotificationSettingsDispatcher.registerCategory(args);
	    } else if (methodName == "setProperties") {
	    	 NotificationSettingsDispatcher.setProperties(args);
	    } else if (methodName == "setShowBadge") {
	    	 NotificationSettingsDispatcher.setShowBadge(args);
	    } else if (methodName == "pickTitleAndDescriptionFromPushPayload") {
	    	NotificationSettingsDispatcher.pickTitleAndDescriptionFromPushPayload(args);
	    }

	    // Null for the register, set and pick calls and for any unrecognized name, which is
	    // otherwise ignored.
	    return retValInTableLib;
	  }

	  @Override
	  public final String getNameSpace()
	  {
	    return "kony.notificationsettings";
	  }
}
