/*
 * Forwards every kony.ui.form script call, with its name interned, to the Library implementation
 * obtained from CommonLibraries.
 */
package com.solvavo.js.api;

import com.solvavo.api.CommonLibraries;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class FormLib extends JSLibrary {

    /**
     * Static and fetched only by the first constructor call; later instances reuse it.
     */
    private static Library formLibrary;

    public FormLib() {
        // get implementation from common library
        if (formLibrary != null) {
            return;
        }
        formLibrary = CommonLibraries.getFormLibrary();
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.form";
    }

    @Override
    public final Object[] execute(String name, Object[] params) {
        name = name.intern();
        return formLibrary.execute(name, params);
    }

}
