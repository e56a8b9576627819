/*
 * Exposes wearable operations to scripts by dispatching on the method name, checking the
 * positional arguments, and then calling into the wearable layer. Path, capability, package and
 * node id arguments are converted to strings with conversion type 2. Callback slots must hold a
 * Function and table slots a LuaTable. Send, capability and store calls go to the WearableClient
 * singleton, foreground listeners go to the ForegroundWearableListener singleton, and background
 * listeners go to static setters on KonyWearableListenerService. Too few arguments raises LuaError
 * code 100, and a nil or wrongly typed required argument raises code 101. Only getConnectedNodes
 * produces a return value.
 */
package com.solvavo.js.api;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.wearable.ForegroundWearableListener;
import com.solvavo.api.wearable.KonyWearableListenerService;
import com.solvavo.api.wearable.WearableClient;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class WearableJsLibrary extends JSLibrary {
    @Override
    public Object[] execute(String name, Object[] arg) {
        // Interning lets the == comparisons against string literals below match by content,
        // because literals are interned too. Without it, a name built at runtime would match no
        // branch and the call would silently return null.
        String methodName = name.intern();
        Object[] retVal = null;


        // putDataItem needs three slots (path, payload, status callback), and a fourth options
        // slot is optional. The length check runs before any indexing, so reading arg[2] cannot go
        // out of bounds.
        if (methodName == "putDataItem") {
            Object temp;
            if ((arg == null) || (arg.length < 3)) {
                throw new LuaError(100, "Error","Insufficient number of arguments passed to "
                        + "kony.wearable.putDataItem()");
            }

            // Both Java null and the VM nil sentinel count as absent, and each argument check in
            // this method tests for both.
            if ((arg[0] == LuaNil.nil) || (arg[0] == null)) {
                throw new LuaError(101, "Error","path argument of kony.wearable.putDataItem() can't be null ");
            }

            // type 2 converts the argument to a string
            temp = CommonUtil.convertToType(arg[0], 2);
            // A null result means the value could not be converted. The cast on the next line
            // relies on every non-null result being a String.
            if (temp == null) {
                throw new LuaError(101, "Error","Invalid type of argument passed to path parameter of kony.wearable.putDataItem()");
            }
            String path=(String) temp;
            // Only the first character is tested. For example, "/sync" passes, while "sync" raises
            // error 101 before the payload is looked at.
            if (!path.startsWith("/")) {
                throw new LuaError(101, "Error","path argument of kony.wearable.putDataItem() must start with single \"/\" (forward slash)character ");
            }

            LuaTable payloadTable;
            // An absent payload is passed on as null, but a table whose map is empty is rejected.
            // So nil is accepted while {} raises 101.
            if ((arg[1] == LuaNil.nil) || (arg[1] == null)) {
                payloadTable = null;
            } else if (arg[1] instanceof LuaTable) {
                payloadTable = (LuaTable) arg[1];
              if (payloadTable.map.size()==0){
                  throw new LuaError(101, "Error","Invalid type of argument passed to payloadTable parameter of kony" +
                          ".wearable.putDataItem()" +
                          ": Expected type is object with key:value pair's");
              }
            } else {
                throw new LuaError(101, "Error","Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()");
            }

            Function statusCallback;
            // The callback is optional in value, but its slot must still exist because of the
            // length-3 check above.
            if ((arg[2] == LuaNil.nil) || (arg[2] == null)) {
                statusCallback = null;


            } else if (arg[2] instanceof Function) {
                statusCallback = (Function) arg[2];

            } else {
                throw new LuaError(101, "Error","Invalid type of argument passed to statusCallback " +
                        "parameter of kony.wearable.putDataItem()");

            }


            LuaTable optionsTable;
            // Options are read only when a fourth element exists and is not nil. A missing, null
            // or nil fourth element all give null, and any non-table value raises 101.
            if ((arg.length > 3) && !((arg[3] == LuaNil.nil) || (arg[3] == null))) {
                if (arg[3] instanceof LuaTable) {
                    optionsTable = (LuaTable) arg[3];
                } else {
                    throw new LuaError(101, "Error","Invalid type of argument passed to options parameter of kony.wearable.putDataItem()");

                }
            } else {
                optionsTable = null;
            }

            // The call is made only after every check has passed, so no partial request is issued
            // on bad input. This branch leaves retVal null.
            WearableClient.getInstance().putDataItem(path, payloadTable, statusCallback, optionsTable);


        } else if (methodName == "addForegroundDataItemListener") {

            // Two slots are required. The receiver must be a non-nil Function, while the error
            // callback may be nil and is then passed as null.
            if ((arg == null) || (arg.length < 2)) {
                throw new LuaError(100, "Error","Insufficient number of arguments passed to "
                        + "kony.wearable.addForegroundDataItemListener ()");
            }

            if ((arg[0] == LuaNil.nil) || (arg[0] == null)) {
                throw new LuaError(101, "Error","onDataItemReceiver " + "parameter of kony.wearable.addForegroundDataItemListener() can't be null ");
            }

            Function onDataItemReceiver;
            if (arg[0] instanceof Function) {
                onDataItemReceiver = (Function) arg[0];
            } else {
                throw new LuaError(101, "Error","Invalid type of argument passed to onDataItemReceiver of kony.wearable.addForegroundDataItemListener()");
            }

            Function errorCallback;
            if ((arg[1] == LuaNil.nil) || (arg[1] == null)) {
                errorCallback = null;


            } else if (arg[1] instanceof Function) {
                errorCallback = (Function) arg[1];

            } else {
                throw new LuaError(101, "Error","Invalid type of argument passed to errorCallback " + "parameter of kony.wearable.addForegroundDataItemListener()");
            }

            // The listener goes to the foreground listener singleton, unlike setDataItemListener,
            // which uses a static setter on the listener service.
            ForegroundWearableListener.getInstance().addDataItemListener( onDataItemReceiver, errorCallback);

        } else if (methodName == "setDataItemListener") {

            // One slot is required, but nil is allowed and is forwarded as null to the static
            // setter.
            if ((arg == null) || (arg.length <= 0)) {
                throw new LuaError(100, "Error","Insufficient number of arguments passed to "
                        + "kony.wearable.setDataItemListener ()");
            }

            Function onDataItemReceiver;
            if ((arg[0] == LuaNil.nil) || (arg[0] == null)) {
                onDataItemReceiver = null;


            } else if (arg[0] instanceof Function) {
                onDataItemReceiver = (Function) arg[0];

            } else {
                throw new LuaError(101, "Error","Invalid type of parameter passed to  kony.wearable.setDataItemListener()");
            }

            // This is a static call, so no client instance is obtained for this branch.
            KonyWearableListenerService.setDataItemListener(onDataItemReceiver);


        } else if (methodName == "removeForegroundDataItemListener") {


            // No arguments are read here, so arg may be null or empty without raising an error.
            ForegroundWearableListener.getInstance().removeDataItemListener();
        } else if (methodName == "sendMessage") {

            // sendMessage repeats putDataItem's three-slot, path and options checks. The
            // difference is the payload slot, which accepts a String or RawBytes instead of a
            // table.
            Object temp;
            if ((arg == null) || (arg.length < 3)) {
                throw new LuaError(100, "Error","Insufficient number of arguments passed to "
                        + "kony.wearable.sendMessage()");
            }

            if ((arg[0] == LuaNil.nil) || (arg[0] == null)) {
                throw new LuaError(101, "Error","path parameter of kony.wearable.sendMessage() can't be null ");
            }

            temp = CommonUtil.convertToType(arg[0], 2);
            if (temp == null) {
                throw new LuaError(101, "Error","Invalid type of argument passed to path parameter of kony.wearable.sendMessage()");
            }
            String path=(String) temp;
            if (!path.startsWith("/")) {
                throw new LuaError(101, "Error","path argument of kony.wearable.sendMessage() must start with single \"/\" (forward slash)character ");
            }
            Object payload;
            // The payload is passed through unchanged as an Object. Nil gives null, and any other
            // type, including a LuaTable, raises 101.
            if ((arg[1] == LuaNil.nil) || (arg[1] == null)) {
                payload = null;
            } else if ((arg[1] instanceof String) || (arg[1] instanceof RawBytes)) {
                payload = arg[1];
            } else {
                throw new LuaError(101, "Error","Invalid type of argument passed to payload parameter of kony.wearable.sendMessage()");
            }

            Function statusCallback;
            if ((arg[2] == LuaNil.nil) || (arg[2] == null)) {
                statusCallback = null;


            } else if (arg[2] instanceof Function) {
                statusCallback = (Function) arg[2];

            } else {
                throw new LuaError(101, "Error","Invalid type of argument passed to statusCallback parameter of kony.wearable.sendMessage()");
            }


            LuaTable optionsTable;
            if ((arg.length > 3) && !((arg[3] == LuaNil.nil) || (arg[3] == null))) {
                if (arg[3] instanceof LuaTable) {
                    optionsTable = (LuaTable) arg[3];
                } else {
                    throw new LuaError(101, "Error","Invalid type of argument passed to options parameter of kony.wearable.sendMessage()");

                }
            } else {
                optionsTable = null;
            }

            // The client receives the raw String or RawBytes payload without any conversion in
            // this method.
            WearableClient.getInstance().sendMessage(path, payload, statusCallback, optionsTable);


        } else if (methodName == "addForegroundMessageListener") {


            // This has the same shape as addForegroundDataItemListener: the listener is required
            // and must be a Function, and the error callback is optional.
            if ((arg == null) || (arg.length < 2)) {
                throw new LuaError(100, "Error","Insufficient number of arguments passed to "
                        + "kony.wearable.addForegroundMessageListener ()");
            }

            if ((arg[0] == LuaNil.nil) || (arg[0] == null)) {
                throw new LuaError(101, "Error","MessageListener " + "parameter of kony.wearable.addForegroundMessageListener() can't be null ");
            }

            Function MessageListener;
            if (arg[0] instanceof Function) {
                MessageListener = (Function) arg[0];
            } else {
                throw new LuaError(101, "Error","Invalid type of argument passed to MessageListener of kony.wearable.addForegroundMessageListener()");
            }

            Function errorCallback;
            if ((arg[1] == LuaNil.nil) || (arg[1] == null)) {
                errorCallback = null;


            } else if (arg[1] instanceof Function) {
                errorCallback = (Function) arg[1];

            } else {
                throw new LuaError(101, "Error","Invalid type of argument passed to errorCallback " + "parameter of kony.wearable.addForegroundMessageListener()");
            }


            // The listener is registered on the foreground listener singleton alongside any
            // data-item listener held there.
            ForegroundWearableListener.getInstance().addMessageListener(MessageListener, errorCallback);


        } else if (methodName == "setMessageListener") {
            // This mirrors setDataItemListener: one slot is required, and nil clears to null.
            if ((arg == null) || (arg.length <= 0)) {
                throw new LuaError(100, "Error","Insufficient number of arguments passed to "
                        + "kony.wearable.setMessageListener()");
            }
            Function onMessageReceived;
            if ((arg[0] == LuaNil.nil) || (arg[0] == null)) {
                onMessageReceived = null;


            } else if (arg[0] instanceof Function) {
                onMessageReceived = (Function) arg[0];

            } else {
                throw new LuaError(101, "Error","Invalid type of parameter passed to  kony.wearable.setMessageListener()");
            }
            KonyWearableListenerService.setMessageListener(onMessageReceived);


        } else if (methodName == "removeForegroundMessageListener") {


            // Like the data-item removal, this reads no arguments.
            ForegroundWearableListener.getInstance().removeMessageListener();

        } else if (methodName == "getConnectedNodes") {

            // The instance returned here is discarded, and only the result of the static
            // getConnectedNodes call becomes retVal.
            WearableClient.getInstance();
            retVal = WearableClient.getConnectedNodes();


        } else if (methodName == "addCapabilityChangeListener") {

            Object temp;
            // Three slots are required. The capability and onCapabilityChanged must be present,
            // while errorCallback may be nil.
            if ((arg == null) || (arg.length < 3)) {
                throw new LuaError(100, "Error","Insufficient number of arguments passed to "
                        + "kony.wearable.addCapabilityChangeListener()");
            }

            if ((arg[0] == LuaNil.nil) || (arg[0] == null)) {
                throw new LuaError(101, "Error","capability argument of kony.wearable.addCapabilityChangeListener() can't be null ");
            }
            // The capability name goes through the same string conversion as the paths above, but
            // no leading-slash rule is applied to it.
            temp = CommonUtil.convertToType(arg[0], 2);
            if (temp == null) {
                throw new LuaError(101, "Error","Invalid type of argument passed to path parameter of kony.wearable.addCapabilityChangeListener()");
            }
            String capability=(String) temp;

            if ((arg[1] == LuaNil.nil) || (arg[1] == null)) {
                throw new LuaError(101, "Error","onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener() can't be null ");
            }

            Function onCapabilityChanged;
            if (arg[1] instanceof Function) {
                onCapabilityChanged = (Function) arg[1];
            } else {
                throw new LuaError(101, "Error","Invalid type of argument passed to onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener()");
            }

            Function errorCallback;
            if ((arg[2] == LuaNil.nil) || (arg[2] == null)) {
                errorCallback = null;


            } else if (arg[2] instanceof Function) {
                errorCallback = (Function) arg[2];

            } else {
                throw new LuaError(101, "Error","Invalid type of argument passed to errorCallback parameter of kony.wearable.addCapabilityChangeListener()");
            }
            // The capability string, change callback and optional error callback are forwarded to
            // the client singleton.
            WearableClient.getInstance().addCapabilityChangeListener(capability, onCapabilityChanged, errorCallback);


        } else if (methodName == "removeCapabilityChangeListener") {

            Object temp;
            // Only the capability is needed, so a one-element array is enough.
            if ((arg == null) || (arg.length <= 0)) {
                throw new LuaError(100, "Error","Insufficient number of arguments passed to "
                        + "kony.wearable.removeCapabilityChangeListener()");
            }
            if ((arg[0] == LuaNil.nil) || (arg[0] == null)) {
                throw new LuaError(101, "Error","capability argument of kony.wearable.removeCapabilityChangeListener() can't be null ");
            }
            temp = CommonUtil.convertToType(arg[0], 2);
            if (temp == null) {
                throw new LuaError(101, "Error","Invalid type of argument passed to path parameter of kony.wearable.removeCapabilityChangeListener()");
            }
            String capability=(String) temp;
            // The capability string converted above is the only value passed on to the client.
            WearableClient.getInstance().removeCapabilityChangeListener(capability);


        } else if (methodName == "getCapabilityAsync") {

            Object temp;
            // Both slots are mandatory here: neither the capability nor the callback may be nil.
            if ((arg == null) || (arg.length < 2)) {
                throw new LuaError(100, "Error","Insufficient number of parameters passed to kony.wearable.getCapabilityAsync()");
            }
            if ((arg[0] == LuaNil.nil) || (arg[0] == null)) {
                throw new LuaError(101, "Error","capability argument of kony.wearable.getCapabilityAsync() can't be null ");
            }
            temp = CommonUtil.convertToType(arg[0], 2);
            if (temp == null) {
                throw new LuaError(101, "Error","Invalid type of argument passed to path parameter of kony.wearable.getCapabilityAsync()");
            }
            String capability=(String) temp;

            Function capabilityCallback;
            // Unlike the status callbacks elsewhere in this method, a nil callback is an error
            // here, because this branch has no other way to deliver its result.
            if ((arg[1] == LuaNil.nil) || (arg[1] == null)) {
                throw new LuaError(101, "Error","capabilityCallback parameter of getCapabilityAsync can't be null ");
            }

            if (arg[1] instanceof Function) {
                capabilityCallback = (Function) arg[1];
            } else {
                throw new LuaError(101, "Error","Invalid type of argument passed to capabilityCallback parameter of getCapabilityAsync()");
            }
            // The call returns nothing to the script, and the result arrives through
            // capabilityCallback.
            WearableClient.getInstance().getCapabilityAsync(capability, capabilityCallback);


        } else if (methodName == "openAppListingInPlayStoreOnRemoteDevice") {
            Object temp;
            // Three slots are required. The package name and node id are both converted with type
            // 2 and must be non-nil, while the status callback is optional.
            if ((arg == null) || (arg.length < 3)) {
                throw new LuaError(100, "Error","Insufficient number of arguments passed to "
                        + "kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
            }

            if ((arg[0] == LuaNil.nil) || (arg[0] == null)) {
                throw new LuaError(101, "Error", "appPackageName argument of kony" +
                        ".wearable.openAppListingInPlayStoreOnRemoteDevice() can't be null ");
            }

            temp = CommonUtil.convertToType(arg[0], 2);
            if (temp == null) {
                throw new LuaError(101, "Error", "Invalid type of argument passed to appPackageName parameter of kony" +
                        ".wearable.openAppListingInPlayStoreOnRemoteDevice()");
            }
            String appPackageName = (String) temp;

            if ((arg[1] == LuaNil.nil) || (arg[1] == null)) {
                throw new LuaError(101, "Error", "nodeId argument of kony" +
                        ".wearable.openAppInPlayStoreOnRemoteDevice() can't be null ");
            }

            temp = CommonUtil.convertToType(arg[1], 2);
            if (temp == null) {
                throw new LuaError(101, "Error", "Invalid type of argument passed to nodeId parameter of kony" +
                        ".wearable.openAppListingInPlayStoreOnRemoteDevice()");
            }
            String nodeId = (String) temp;

            Function statusCallback;
            if ((arg[2] == LuaNil.nil) || (arg[2] == null)) {
                statusCallback = null;


            } else if (arg[2] instanceof Function) {
                statusCallback = (Function) arg[2];

            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback " +
                        "parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
            }

            // All three values have been checked by this point, and the status callback may be
            // null.
            WearableClient.getInstance().openAppListingInPlayStoreOnRemoteDevice(appPackageName, nodeId, statusCallback);
        }
        // The result is null for every branch except getConnectedNodes, and also for any name that
        // matches no branch.
        return retVal;
    }

    /**
     * This class reports null as its namespace, whereas WebWidgetJsLibrary reports a fixed string.
     */
    @Override
    public String getNameSpace() {
        return null;
    }
}
