/*
 * Exposes an image classifier to scripts. createInstance validates a non-empty config table, reads
 * an optional modelType and returns either a type-0 or a type-1 classifier. Scripts then pass that
 * classifier as args[0] to execute, which forwards recognizeImage and releaseResource to it. Bad
 * config or parameters raise LuaError 100 or 101. A missing classifier is only logged.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import app.pullrefresh.ImageClassifier;
import app.pullrefresh.ImageClassifierType0;
import app.pullrefresh.ImageClassifierType1;

import java.util.Hashtable;

public final class ImageClassifierLib extends JSLibrary {
    /**
     * Per-instance list of the method names that getMethods reports.
     */
    private String[] methodNames;

    public ImageClassifierLib() {
        super();
        this.methodNames = new String[]{"recognizeImage", "releaseResource"};
    }

    public final String[] getMethods() {
        return this.methodNames;
    }

    public final Object[] execute(String methodName, Object[] args) {
        ImageClassifier classifier;
        Object[] result = null;
        // Null or empty arguments leave the classifier null, so the call is logged and returns
        // null rather than throwing.
        if(args == null || args.length == 0) {
            classifier = null;
        }
        else {
            classifier = (ImageClassifier)args[0];
        }

        if(classifier == null) {
            KonyApplication.getLogger().log(1, "JSImageClassifierLib", "KonyImageClassifier object is null ");
            return result;
        }

        String method = methodName.intern();
        if(method ==  "recognizeImage") {
            // The second argument must be RawBytes; anything else, including a missing argument,
            // raises error 100.
            if(args.length > 1 && args[1] != null && (args[1] instanceof RawBytes)) {
                classifier.recognizeImage(((RawBytes)args[1]));
            }
            else {
                throw new LuaError(100, "Error", "insufficient/null/invalid param is passed to recognizeImage api");
            }

            return result;
        }

        if(method ==  "releaseResource") {
            classifier.releaseResource();
            return result;
        }

        return result;
    }

    public final Object createInstance(Object[] args, long jsObject) {
        // createInstance rejects a null or empty argument array with error 100 before looking at
        // the config.
        if(args == null || args.length == 0) {
            throw new LuaError(100, "Error", "Null/Empty parameters passed to kony.ml.ImageClassifier()");
        }

        Object config = null;
        Object value = args[0];
        String configParam = "config";
        int modelType = 0;
        // A null first argument skips this block and reaches the final throw with error 101.
        if(value != null) {
            if(value instanceof LuaTable) {
                config = value;
            }

            // A non-table value and an empty table both end here with error 101.
            if(config == null || ((LuaTable)config).map.size() <= 0) {
                throw new LuaError(101, "Error", "Invalid type of argument passed to \"" + configParam + "\" param ,expected JSON object");
            }

            config = ((LuaTable)config).map;
            value = ((Hashtable)config).get("modelType");
            if(value != null) {
                // The value is converted through CommonUtil, and a null result is rejected. The
                // result is then treated as a Double whose integer part selects the model, so 1.0
                // gives 1.
                value = CommonUtil.convertToType(value, 1);
                if(value == null) {
                    throw new LuaError(101, "Error", "Invalid type of value passed to \"" + "modelType" + "\" key ,expected Constant value");
                }

                modelType = ((Double)value).intValue();
            }

            // modelType stays 0 when the key is absent, which selects ImageClassifierType0. A
            // value of 1 selects ImageClassifierType1, and any other value, such as 2, raises
            // error 101.
            if(modelType != 0) {
                if(modelType != 1) {
                    throw new LuaError(101, "Error", "Invalid value passed to \"" + "modelType" + "\" key");
                }

                return new ImageClassifierType1(((Hashtable)config), jsObject);
            }

            return new ImageClassifierType0(((Hashtable)config), jsObject);
        }

        throw new LuaError(101, "Error", "config param of kony.ai.ImageClassifier() can\'t be null ");
    }

    public final String getNameSpace() {
        return null;
    }
}
