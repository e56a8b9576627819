/*
 * Forwards addOverlayWidgets and removeOverlayWidgets unchanged to the image library from
 * LibraryFactory and returns that library's result. Other method names return null.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class ImageOverlayLib extends JSLibrary {
    /**
     * Static and shared. The first constructor fills it and later instances reuse the same
     * library.
     */
    private static Library apiLib = null;

    public ImageOverlayLib() {
        if (ImageOverlayLib.apiLib != null) {
            return;
        }

        ImageOverlayLib.apiLib = LibraryFactory.getImageLibrary();
    }

    public final Object[] execute(String methodName, Object[] args) {
        Object[] result = null;
        String method = methodName.intern();
        if(method ==  "addOverlayWidgets") {
            // args is reused to hold the forwarded call's result, which execute returns below.
            args = ImageOverlayLib.apiLib.execute("addOverlayWidgets", args);
        }
        else if(method ==  "removeOverlayWidgets") {
            args = ImageOverlayLib.apiLib.execute("removeOverlayWidgets", args);
        }
        else {
            return result;
        }

        return args;
    }

    public final String getNameSpace() {
        return "kony.ui.Image2";
    }
}
