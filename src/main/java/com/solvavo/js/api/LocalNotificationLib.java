/*
 * Routes create, cancel, setCallbacks and getNotifications to static LocalNotificationManager
 * methods, passing the raw script arguments. Only setCallbacks reports a status code, which is
 * turned into a LuaError.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.notification.LocalNotificationManager;
import com.solvavo.vm.LuaError;

public final class LocalNotificationLib extends JSLibrary {
    public LocalNotificationLib() {
        super();
    }

    public final Object[] execute(String methodName, Object[] args) {
        Object[] result = null;
        // Only the setCallbacks branch assigns status. It stays 0 for the other methods, so the
        // checks below can throw only after setCallbacks.
        int status = 0;
        methodName = methodName.intern();
        KonyApplication.getLogger().log(1, "JSLocalNotificationLib", " ENTER kony.localnotifications." + methodName);
        if(methodName ==  "create") {
            LocalNotificationManager.create(args);
        }
        else if(methodName ==  "cancel") {
            LocalNotificationManager.cancel(args);
        }
        else if(methodName ==  "setCallbacks") {
            status = LocalNotificationManager.setCallbacks(args);
            KonyApplication.getLogger().log(1, "JSLocalNotificationLib", " EXIT kony.localnotifications.setCallbacks ");
        }
        else if(methodName ==  "getNotifications") {
            result = LocalNotificationManager.getNotifications();
            KonyApplication.getLogger().log(1, "JSLocalNotificationLib", " EXIT kony.localnotifications.getNotifications ");
        }

        // Status 1400 becomes error 101 and status 1401 becomes error 102; any other status passes
        // through.
        if(status == 1400) {
            throw new LuaError("Invalid number of arguments for kony.localnotifications API\'s", 101);
        }
        else if(status == 1401) {
            throw new LuaError("Illegal arguments for kony.push API\'s", 102);
        }

        // Non-null only for getNotifications; every other branch returns null.
        return result;
    }

    public final String getNameSpace() {
        return "kony.localnotifications";
    }
}
