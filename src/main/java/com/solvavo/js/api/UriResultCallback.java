/*
 * Turns a finished image or URI request into a message for the main handler, carrying the stored
 * script callback and the result fields.
 */
package com.solvavo.js.api;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ImageResultListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

final class UriResultCallback implements ImageResultListener {
    /**
     * actual function to be invoked at the end
     */
    private Function callback = null;
    /**
     * the picker host that created this callback
     */
    private PickerHost owner = null;
    
    UriResultCallback(PickerHost pickerhost,Function callback)
    {
        this.owner = pickerhost;
        this.callback = callback;
    }
	
	@Override
	public void deliverResult(boolean success, Uri uri, String text, int code) {
		// With no callback, nothing is sent and the result is dropped.
		if (this.callback != null) 
        {
            // Posts to the handler instead of calling the callback directly; what is 1, obj holds
            // the callback, and the bundle carries keys key0 to key2.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = this.callback;
            Bundle b = new Bundle(3);
            // key0 wraps the URI in a RawBytes script object only on success with a non-null URI,
            // otherwise nil; code and text are always sent.
            if(success && uri != null) {
                b.putSerializable("key0", KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{uri}));
            }else{
                b.putSerializable("key0", LuaNil.nil);
            }
            b.putSerializable("key1", code);
            b.putSerializable("key2", text);
            msg.setData(b);
            KonyMain.getHandler().sendMessage(msg);
        }
        
    }
}
