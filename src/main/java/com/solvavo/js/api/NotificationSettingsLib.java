package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.notification.NotificationSettingsDispatcher;

/**
 * Routes script calls in this namespace to NotificationSettingsDispatcher by method name.
 */
public final class NotificationSettingsLib extends JSLibrary
{
	  @Override
	  public final Object[] execute(String paramString, Object[] paramArrayOfObject)
	  {
	    Object[] retValInTableLib = null;
	    // Interning lets the branches below compare with == against string literals, which are
	    // always interned; a null method name throws here.
	    paramString = paramString.intern();
	    KonyApplication.getLogger().log(1, "JSNotificaitonSetingsLib", " EXIT kony.notificationSettings." + paramString);
	    if (paramString == "createAction") {
	    	retValInTableLib = NotificationSettingsDispatcher.createAction(paramArrayOfObject);
	    } else if (paramString == "createCategory") {
	    	retValInTableLib = NotificationSettingsDispatcher.createCategory(paramArrayOfObject);
	    } else if (paramString == "registerCategory") {
	    	 NotificationSettingsDispatcher.registerCategory(paramArrayOfObject);
	    } else if (paramString == "setProperties") {
	    	 NotificationSettingsDispatcher.setProperties(paramArrayOfObject);
	    } else if (paramString == "setShowBadge") {
	    	 NotificationSettingsDispatcher.setShowBadge(paramArrayOfObject);
	    } else if (paramString == "pickTitleAndDescriptionFromPushPayload") {
	    	NotificationSettingsDispatcher.pickTitleAndDescriptionFromPushPayload(paramArrayOfObject);
	    }

	    // Stays null for the four dispatch methods that return nothing and for any unrecognised
	    // name.
	    return retValInTableLib;
	  }

	  @Override
	  public final String getNameSpace()
	  {
	    return "kony.notificationsettings";
	  }
}
