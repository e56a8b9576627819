/*
 * Forwards setImageClassifier, startDetection and stopDetection to the MLCameraWidget in args[0].
 * The result is null, or a LuaError is thrown.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import app.pullrefresh.ImageClassifier;
import app.pullrefresh.MLCameraWidget;

public final class MLCameraLib extends JSLibrary {
    private String TAG;
    private String[] methodNames;

    public MLCameraLib() {
        super();
        this.TAG = "JSMLCameraLib";
        this.methodNames = new String[]{"setImageClassifier", "startDetection", "stopDetection"};
    }

    public final Object[] execute(String methodName, Object[] args) {
        methodName = methodName.intern();
        if(methodName ==  "setImageClassifier") {
            // A second argument is required and must be an ImageClassifier, otherwise error 101 is
            // raised.
            if(args.length <= 1 || !(args[1] instanceof ImageClassifier)) {
                throw new LuaError(101, "Error", "Invalid type of value  passed to ImageClassifier param");
            }

            ((MLCameraWidget)args[0]).setImageClassifier(((ImageClassifier)args[1]));
            return null;
        }

        if(methodName ==  "startDetection") {
            ((MLCameraWidget)args[0]).startDetection();
            return null;
        }

        // Unlike the other libraries here, an unknown method name throws error 108 instead of
        // returning null.
        if(methodName !=  "stopDetection") {
            throw new LuaError("MLCamera widget has no such method", 108);
        }

        ((MLCameraWidget)args[0]).stopDetection();
        return null;
    }

    public final String[] getMethods() {
        return this.methodNames;
    }

    public final String getNameSpace() {
        return "kony.ui.ml.MLCamera";
    }
}
