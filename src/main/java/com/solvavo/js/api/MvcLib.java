/*
 * Maps the script calls showForm and destroyForm onto "show" and "destroy" of the form library
 * from LibraryFactory and returns its result.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class MvcLib extends JSLibrary {
    /**
     * Static, and overwritten with a fresh LibraryFactory result by every constructor call.
     */
    private static Library mvcLib;

    public MvcLib() {
        super();
        MvcLib.mvcLib = LibraryFactory.getFormLibrary();
    }

    public final Object[] execute(String methodName, Object[] args) {
        Object[] result = null;
        methodName = methodName.intern();
        if(methodName ==  "showForm") {
            args = MvcLib.mvcLib.execute("show", args);
        }
        else if(methodName ==  "destroyForm") {
            args = MvcLib.mvcLib.execute("destroy", args);
        }
        else {
            // Any other method name returns null without calling the form library.
            return result;
        }

        return args;
    }

    public final String getNameSpace() {
        return "_kony.mvc";
    }
}
