package com.solvavo.android;

import android.content.Context;
import android.net.Uri;

import com.solvavo.api.io.RawBytes;
import com.solvavo.js.api.FingerPrintLib;
import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.GlobalLib;
import com.solvavo.js.api.ImageOverlayLib;
import com.solvavo.js.api.LanguageLib;
import com.solvavo.js.api.MvcLib;
import com.solvavo.js.api.PickerViewLibrary;
import com.solvavo.js.api.WearableJsLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJSVM;

/**
 * Every JS API library and where scripts find it. A library's own getNameSpace() is used where it
 * gives one; constructors and the libraries with no namespace are named here.
 */
final class JSLibraryRegistry {
    private JSLibraryRegistry() {
    }

    static void registerAll(KonyJSVM vm, Context appContext) {
        vm.registerGlobals(new GlobalLib(), "alert", "importScripts");
        vm.registerLibrary(new LanguageLib());
        vm.registerLibrary(new FormLib());
        vm.registerLibrary(new FlexContainerLib());
        vm.registerLibrary(new MvcLib());
        vm.registerLibrary(new PickerViewLibrary());
        vm.registerLibrary(new ImageOverlayLib());
        vm.registerLibrary(new FingerPrintLib());
        vm.registerLibrary(new WearableJsLibrary(), "kony.wearable");
        vm.registerConstructor("kony.types.RawBytes", new JSLibrary() {
            @Override
            public String getNameSpace() {
                return "kony.types";
            }

            @Override
            public Object[] execute(String name, Object[] args) {
                return null;
            }

            @Override
            public Object createInstance(Object[] args, long jsObject) {
                return args.length > 0 && args[0] instanceof Uri ? new RawBytes((Uri) args[0]) : null;
            }
        });
    }
}
